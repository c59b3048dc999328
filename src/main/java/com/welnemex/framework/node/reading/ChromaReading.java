package com.welnemex.framework.node.reading;

import android.support.annotation.NonNull;

import com.welnemex.framework.chroma.proto.InternalChromaDeviceMessage;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.chroma.service.util.ChromaUtils;
import com.welnemex.math.Matrix;

import java.util.Date;

/**
 * Each subclass turns one raw sense into XYZ using the module's calibration. The stored XYZ is
 * tagged with the illuminant that chroma2newLight targeted.
 */
abstract class ChromaReading {

    public static final class Chroma11Reading extends VTRGBCReading {

        /**
         * @param timestamp   {@link java.util.Date} the time of the reading.
         * @param timeSource  the source of the timestamp.
         * @param sense       {@link com.welnemex.framework.node.reading.ColorSense} the color sense of the reading.
         * @param chromaDevice {@link ChromaModuleInfo} the chromaDevice this reading came from.
         */
        public Chroma11Reading(Date timestamp, int timeSource, @NonNull ColorSense sense, @NonNull ChromaModuleInfo chromaDevice) {

            super(timestamp, timeSource, sense, chromaDevice);

            // Throws ClassCastException if the device's calibration is of another type;
            // toRGBInternal catches this and returns null.
            InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration calibration = (InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration) chromaDevice.internalCCD();

            double mb_t[][] = ChromaUtils.getColorReferenceMatrixTranspose(calibration);

            // Step 0 update TriStimulas
            double referenceXYZiterator[][] = updateTriStimulas2ChromaLight(mb_t);


            // Step 1A create nonLinear SenseValues
            // Step 1B create nonLinear reference matrix
            // Step 1C create the awbnl_T;
            double sense_value_matrix_transpose[][] = Matrix.toMatrix(chromaDevice.getCalibrationItems(),getColorSetSize());
            // The fit uses all 51 reference colors.
            double awbnl_T[][] = nonLinearSenseToXYZ(sense_value_matrix_transpose, referenceXYZiterator);

            // Step 2 create nl_sense2xyz from the linear fit scans only
            double referenceXYZ[][] = Matrix.transpose(Matrix.copy(referenceXYZiterator, getLinearFitScanSize(), referenceXYZiterator[0].length));
            double awbnl[][] = Matrix.transpose(Matrix.copy(awbnl_T, getLinearFitScanSize(), awbnl_T[0].length));
            double nl_sense2xyz[][] = createSense2XYZMatrix(referenceXYZ, awbnl);

            double[] chromaXYZ = sense2ChromaXYZ(sense, nl_sense2xyz);

            // Step 3C Chroma to new Light
            double[] d50XYZ = chroma2newLight(chromaXYZ[0], chromaXYZ[1], chromaXYZ[2], false);


           mUnadjustedXYZ = new ColorConverter.XYZ(d50XYZ, ColorConverter.Illuminate.D50, ColorConverter.Observer.TWO_DEGREE);
           // The adjustment is applied to the unadjusted value; mUnadjustedXYZ keeps the
           // pre-adjustment result.
           mXYZ = applyAdjustment(chromaDevice, mUnadjustedXYZ, ColorConverter.Illuminate.D50, ColorConverter.Observer.TWO_DEGREE);

        }

        @Override
        public int getColorSetSize() {
            // how many colors are in this set
            return 51;
        }

        @NonNull
        @Override
        protected double[] getChromaReferenceLight() {
            // white point of the chroma light source
            return new double[]{0.988754,1,0.7768643664821};
        }

        @Override
        public int getLinearFitScanSize() {
            return 24;
        }

    }

    public static final class Chroma20Reading extends VTRGBCReading {

        protected Chroma20Reading(Date timestamp, int timeSource, @NonNull ColorSense sense, @NonNull ChromaModuleInfo chromaDevice) {
            super(timestamp, timeSource, sense, chromaDevice);
            // get Calibration
            InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration calibration = (InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration) chromaDevice.internalCCD();
            // Model 2.0 fits a single linear matrix over all 96 colors, with no non-linear step.
            double mb_t[][] = ChromaUtils.getColorReferenceMatrixTranspose(calibration);

            double mbSenseTranspose[][] = Matrix.toMatrix(chromaDevice.getCalibrationItems(), getColorSetSize());

            double sense2xyz[][] = sense2XYZ(mbSenseTranspose,mb_t);

            double[] chromaXYZ = sense2ChromaXYZ(sense,sense2xyz);

            double[] d65XYZ = chroma2newLight(chromaXYZ[0],chromaXYZ[1],chromaXYZ[2],true);

            mUnadjustedXYZ = new ColorConverter.XYZ(d65XYZ, ColorConverter.Illuminate.D65, ColorConverter.Observer.TWO_DEGREE);
            mXYZ = applyAdjustment(chromaDevice, mUnadjustedXYZ, ColorConverter.Illuminate.D65, ColorConverter.Observer.TWO_DEGREE);

        }

        @NonNull
        @Override
        protected double[] sense2ChromaXYZ(@NonNull ColorSense sense, @NonNull double[][] xyz)
        {
            // Multiplies the fit matrix by the 3-element RGB vector; the clear channel is not
            // used.
            return Matrix.multiply(xyz, sense.toRGBArray());
        }

        public double[][] sense2XYZ(@NonNull double[][] mbSenseTranspose, double[][] referenceXYZ)
        {
            double mbSense[][] = Matrix.transpose(mbSenseTranspose);
            // The reference tristimulus values are shifted to this module's light before
            // transposing, so both operands of createSense2XYZMatrix are column-per-color.
            double refT[][] = updateTriStimulas2ChromaLight(referenceXYZ);

            double mb[][] = Matrix.transpose(refT);

            return createSense2XYZMatrix(mb, mbSense);
        }

        @Override
        public int getColorSetSize()
        {
            return 96;
        }

        @NonNull
        @Override
        protected double[] getChromaReferenceLight() {
            return new double[]{0.96, 1, 0.92};
        }

        @Override
        public int getLinearFitScanSize() {
            return 96;
        }
    }

    public static class Chroma21Reading extends VTRGBCReading {
        /**
         * @param timestamp   {@link Date} the time of the reading.
         * @param timeSource  the source of the timestamp.
         * @param sense       {@link ColorSense} the color sense of the reading.
         * @param chromaDevice {@link ChromaModuleInfo} the chromaDevice this reading came from.
         */
        public Chroma21Reading(Date timestamp, int timeSource, @NonNull ColorSense sense, @NonNull ChromaModuleInfo chromaDevice) {

            this(timestamp, timeSource, sense, ColorConverter.Observer.TWO_DEGREE, chromaDevice);


        }

        public Chroma21Reading(Date timestamp, int timeSource, ColorSense sense, ColorConverter.Observer observer, ChromaModuleInfo chromaDevice) {
            super(timestamp, timeSource, sense, chromaDevice);

            InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration calibration = (InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration) chromaDevice.internalCCD();

            double mb_t[][] = ChromaUtils.getColorReferenceMatrixTranspose(calibration);

            // Step 0 update TriStimulas
            double referenceXYZiterator[][] = Matrix.copy(updateTriStimulas2ChromaLight(mb_t), getColorSetSize(), 3);


            // Step 1A create nonLinear SenseValues
            // Step 1B create nonLinear reference matrix
            // Step 1C create the awbnl_T;
            double sense_value_matrix_transpose[][] = Matrix.toMatrix(chromaDevice.getCalibrationItems(), 24);
            double awbnl_T[][] = nonLinearSenseToXYZ(sense_value_matrix_transpose, referenceXYZiterator);

            // Step 2 create nl_sense2xyz and create chromaRGB2XYZ array
            double referenceXYZ[][] = Matrix.transpose(referenceXYZiterator);
            double awbnl[][] = Matrix.transpose(awbnl_T);
            double nl_sense2xyz[][] = createSense2XYZMatrix(referenceXYZ, awbnl);

            double[] chromaXYZ = sense2ChromaXYZ(sense, nl_sense2xyz);

            // Step 3C Chroma to new Light
            double[] d65XYZ = chroma2newLight(chromaXYZ[0], chromaXYZ[1], chromaXYZ[2], true);


            mUnadjustedXYZ = new ColorConverter.XYZ(d65XYZ, ColorConverter.Illuminate.D65, observer);
            mXYZ = applyAdjustment(chromaDevice, mUnadjustedXYZ, ColorConverter.Illuminate.D65, observer);

        }

        @NonNull
        @Override
        protected double[] getChromaReferenceLight() {
            return new double[]{0.98, 1, 0.93};
        }

        @Override
        protected int getColorSetSize() {
            return 24;
        }

        @Override
        public int getLinearFitScanSize() {
            return 24;
        }
    }

    public static class Chroma30Reading extends VTRGBCReading {

        /**
         * @param timestamp   {@link Date} the time of the reading.
         * @param timeSource  the source of the timestamp.
         * @param sense       {@link ColorSense} the color sense of the reading.
         * @param chroma30 {@link ChromaModuleInfo} the chromaDevice this reading came from.
         */
        public Chroma30Reading(Date timestamp, int timeSource, @NonNull ColorSense sense, @NonNull ColorConverter.Observer observer, @NonNull ChromaModuleInfo chroma30) {
            super(timestamp, timeSource, sense, chroma30);

            InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration calibration = (InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration) chroma30.internalCCD();

            double mb_t[][] = ChromaUtils.getColorReferenceMatrixTranspose(calibration);
            double referenceXYZiterator[][] = Matrix.copy(updateTriStimulas2ChromaLight(mb_t), getColorSetSize(),3);

            // 24 here must equal getColorSetSize(), or the sense and reference row counts
            // disagree.
            double sense_value_matrix_transpose[][] = Matrix.toMatrix(chroma30.getCalibrationItems(), 24);
            double awbnl_T[][] = nonLinearSenseToXYZ(sense_value_matrix_transpose, referenceXYZiterator);

            double referenceXYZ[][] = Matrix.transpose(referenceXYZiterator);

            double awbnl[][] = Matrix.transpose(awbnl_T);
            double nl_sense2xyz[][] = createSense2XYZMatrix(referenceXYZ, awbnl);

            double[] chromaXYZ = sense2ChromaXYZ(sense, nl_sense2xyz);

            // Step 3C Chroma to new Light
            double[] d65XYZ = chroma2newLight(chromaXYZ[0], chromaXYZ[1], chromaXYZ[2], true);


            mUnadjustedXYZ = new ColorConverter.XYZ(d65XYZ, ColorConverter.Illuminate.D65, observer);
            // Both the stored value and the adjustment use the caller's observer.
            mXYZ = applyAdjustment(chroma30, mUnadjustedXYZ, ColorConverter.Illuminate.D65, observer);
        }

        @Override
        protected int getColorSetSize() {
            return 24;
        }

        @NonNull
        @Override
        protected double[] getChromaReferenceLight() {
            // white point of the chroma light source, depends on the module batch
            switch(getChromaModuleInfo().getBatch())
            {
                case 20:
                case 21:
                    return new double[]{0.98, 1, 0.93};

                default:
                    return new double[]{0.98, 1, 0.88};
            }
        }

        @Override
        public int getLinearFitScanSize() {
            return 24;
        }

    }

}
