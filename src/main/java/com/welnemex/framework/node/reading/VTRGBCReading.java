/*
 * Holds a timestamped color-sensor reading: raw channel sense values, the module info and two XYZ
 * results. It also supplies the calibration math that turns sense values into XYZ. Those helpers
 * scale channels against a white calibration row, apply a fixed nonlinear correction, fit a
 * least-squares sense-to-XYZ matrix and adapt white points with the Bradford transform. The
 * reference light and set sizes come from three overridable hooks that return zeros here.
 * applyAdjustment corrects an XYZ value in Lab through a neural network or a lookup table, and
 * calculateDeltaLCH compares two readings with CMC weights.
 */
package com.welnemex.framework.node.reading;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.node.reading.ColorConverter.Illuminate;
import com.welnemex.framework.node.reading.ColorConverter.Lab;
import com.welnemex.framework.node.reading.ColorConverter.Observer;
import com.welnemex.framework.node.reading.ColorConverter.XYZ;
import com.welnemex.framework.util.CIE2000;
import com.welnemex.framework.web.chroma.LookupTableItem;
import com.welnemex.framework.web.chroma.NeuralNetworkData;
import com.welnemex.math.Matrix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VTRGBCReading implements Parcelable, TimeStampReading, Serializable {

    /**
     * Largest CIE2000 distance to the nearest lookup-table entry for which applyLookupTable still
     * interpolates a correction; beyond it the Lab value is returned unchanged.
     */
    private static final int MINIMUM_LUT_PROXIMITY = 10;
    /**
     * Per-channel white reference (red, green, blue) that every later sense conversion divides by.
     * It starts as three zeros, is filled only by nonLinearSenseToXYZ, and is not parcelled, so an
     * unparcelled reading starts with zeros again.
     */
    @NonNull
    protected double[] chromasWhiteSense = new double[3];

    private final ColorSense colorSense;
    private final Date mTimeStamp;
    private final int timeSource;

    protected final ChromaModuleInfo mChromaInfo;

    /**
     * Read by getXYZ; the protected constructor does not set it, so it must be assigned before
     * getXYZ is called.
     */
    protected ColorConverter.XYZ mXYZ;
    public ColorConverter.XYZ mUnadjustedXYZ;


    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other misassigns every later field.
     */
    private VTRGBCReading(@NonNull Parcel in) {
        this.mChromaInfo = in.readParcelable(ChromaModuleInfo.class.getClassLoader());
        this.colorSense = in.readParcelable(ColorSense.class.getClassLoader());
        this.mTimeStamp = new Date(in.readLong());
        this.timeSource = in.readInt();
        this.mXYZ = in.readParcelable(ColorConverter.XYZ.class.getClassLoader());
        this.mUnadjustedXYZ = in.readParcelable(ColorConverter.XYZ.class.getClassLoader());
    }

    /**
     * Leaves mXYZ, mUnadjustedXYZ and chromasWhiteSense at their defaults.
     */
    protected VTRGBCReading(Date timeStamp, int timeSource, ColorSense sense, ChromaModuleInfo device) {
        this.mTimeStamp = timeStamp;
        this.timeSource = timeSource;
        this.colorSense = sense;
        this.mChromaInfo = device;
    }

    /**
     * Returns the stored instance itself when the illuminant already matches, otherwise a
     * converted value.
     */
    @NonNull
    public XYZ getUnadjustedXYZ(Illuminate ill) {
        return ill == mUnadjustedXYZ.getIlluminate() ? mUnadjustedXYZ : mUnadjustedXYZ.toXYZ(ill);
    }

    public ChromaModuleInfo getChromaModuleInfo() {
        return mChromaInfo;
    }

    @Override
    public Date getTimeStamp() {
        return this.mTimeStamp;
    }

    @Override
    public int getTimeStampSource() {
        return this.timeSource;
    }

    public final synchronized ColorSense getColorSense() {
        return this.colorSense;
    }

    @NonNull
    public XYZ getXYZ(@NonNull Illuminate illuminate) {
        return illuminate == mXYZ.getIlluminate() ? mXYZ : mXYZ.toXYZ(illuminate);
    }

    /**
     * chromasWhiteSense must already hold the white row from nonLinearSenseToXYZ; with the default
     * zeros every channel is divided by zero.
     */
    @NonNull
    protected double[] sense2ChromaXYZ(@NonNull ColorSense sense, @NonNull double[][] xyz) {
        double[] nlSense = senseToNLSense(sense, chromasWhiteSense);
        return Matrix.multiply(xyz, nlSense);

    }

    /**
     * Scales each channel to a percentage of white, then bends red and blue with quadratic terms,
     * leaving green linear. For a sense equal to white, awb is (100, 100, 100) and the result is
     * red 100 − 15 + 7 = 92, green 100 and blue 100 − 16 + 12 = 96.
     */
    @NonNull
    protected double[] senseToNLSense(@NonNull ColorSense sense, double[] chromaWhiteSense) {
        double[] awb = new double[3];
        awb[0] = 100.0 * sense.getSenseRed().doubleValue() / chromaWhiteSense[0];
        awb[1] = 100.0 * sense.getSenseGreen().doubleValue() / chromaWhiteSense[1];
        awb[2] = 100.0 * sense.getSenseBlue().doubleValue() / chromaWhiteSense[2];

        // These four coefficients must match the ones in nonLinearSenseToXYZ, or measurements
        // would be corrected differently from the calibration data.
        double rr = 0.0015;
        double bb = 0.0016;
        double rg = -0.0007;
        double bg = -0.0012;

        return new double[]{awb[0] - (awb[0] * rr * awb[0]) - (awb[0] * rg * awb[1]),
                awb[1],
                awb[2] - (awb[2] * bb * awb[2]) - (awb[1] * bg * awb[0])};
    }

    /**
     * Bradford chromatic adaptation: the XYZ value is mapped from the subclass's reference light
     * to the D65 white when isD65 is true, otherwise to D50.
     */
    @NonNull
    protected double[] chroma2newLight(double cX, double cY, double cZ, boolean isD65) {
        /*
        * Chromatic adaptation algorithm
        * */

        double[] destRefWhite;
        if (isD65) {
            destRefWhite = new double[]{0.95047, 1, 1.08883};   //D65
        } else {
            destRefWhite = new double[]{0.96422, 1, 0.82521};   //D50
        }
        double[] chromaRefLight = getChromaReferenceLight();
        double[] rogammabetaSrc = Matrix.multiply(ColorConverter.BRADFORD, chromaRefLight);
        double[] rogammabetaDest = Matrix.multiply(ColorConverter.BRADFORD, destRefWhite);
        // Per-channel cone-response ratio destination/source. It relies on an overridden
        // getChromaReferenceLight, since the base zeros would make every ratio divide by zero.
        double[][] chromatic_adaptation_diagonal_matrix = {{rogammabetaDest[0] / rogammabetaSrc[0], 0d, 0d}, {0d, rogammabetaDest[1] / rogammabetaSrc[1], 0d}, {0d, 0d, rogammabetaDest[2] / rogammabetaSrc[2]}};

        double[][] leftM = Matrix.multiply(ColorConverter.BRADFORD_INVERSE, chromatic_adaptation_diagonal_matrix);
        // M = BRADFORD_INVERSE · D · BRADFORD; the multiplication order matters because matrix
        // products do not commute.
        double[][] M = Matrix.multiply(leftM, ColorConverter.BRADFORD);

        return Matrix.multiply(M, new double[]{cX, cY, cZ});
    }

    /**
     * Treats each row of calReadings as one colour's red, green and blue sense. It needs at least
     * 19 rows and at least getColorSetSize() rows. It returns the corrected rows that
     * sense2ChromaXYZ later reproduces for single readings.
     */
    @NonNull
    protected double[][] nonLinearSenseToXYZ(double[][] calReadings, double[][] referenceXYZChromaLight) {
        double[][] sense_value_matrix_transpose = calReadings;
        double[][] awb = new double[getColorSetSize()][3];
        double[][] awbnl_T = new double[getColorSetSize()][3];

        // Side effect: row 18 becomes the white reference stored for all later calls on this
        // object.
        chromasWhiteSense = new double[]{sense_value_matrix_transpose[18][0], sense_value_matrix_transpose[18][1], sense_value_matrix_transpose[18][2]};
        for (int j = 0; j < getColorSetSize(); j++) {
            awb[j][0] = 100.0 * sense_value_matrix_transpose[j][0] / chromasWhiteSense[0];
            awb[j][1] = 100.0 * sense_value_matrix_transpose[j][1] / chromasWhiteSense[1];
            awb[j][2] = 100.0 * sense_value_matrix_transpose[j][2] / chromasWhiteSense[2];
        }

        double rr = 0.0015;
        double bb = 0.0016;
        double rg = -0.0007;
        double bg = -0.0012;

        // Same correction as senseToNLSense, applied row by row.
        for (int j = 0; j < getColorSetSize(); j++) {
            awbnl_T[j][0] = awb[j][0] - (awb[j][0] * rr * awb[j][0]) - (awb[j][0] * rg * awb[j][1]);
            awbnl_T[j][1] = awb[j][1];
            awbnl_T[j][2] = awb[j][2] - (awb[j][2] * bb * awb[j][2]) - (awb[j][1] * bg * awb[j][0]);
        }

        return awbnl_T;

    }

    /**
     * Overwrites the caller's lab array with the scaled values before predicting.
     */
    @Nullable
    private static double[] applyNeuralNetwork(@NonNull NeuralNetworkData neuralNetwork, @NonNull double[] lab, Observer observer) {
        // Scale Lab values into the network's input range
        lab[0] = lab[0] / 100;
        // Maps a and b from −128..128 to 0..1; for example, a = 0 becomes 0.5 and a = 128 becomes
        // 1. L goes from 0..100 to 0..1.
        lab[1] = (lab[1] + 128) / 256;
        lab[2] = (lab[2] + 128) / 256;
        // The prediction goes straight into a Lab in applyAdjustment, without reversing this
        // scaling.
        return neuralNetwork.predict(lab, observer);
    }

    /**
     * Converts the unadjusted XYZ to the requested illuminant first, so the Lab correction and the
     * returned XYZ share that illuminant.
     */
    protected static XYZ applyAdjustment(ChromaModuleInfo info, @NonNull XYZ unadjustedXYZ, Illuminate illuminate, Observer observer) {
        XYZ xyz = unadjustedXYZ.toXYZ(illuminate);

        Object adjustment = info.internalAMD();

        // Selects the correction by the runtime type of internalAMD(); any other value, including
        // null, leaves the converted XYZ uncorrected.
        if (adjustment instanceof NeuralNetworkData) {
            // NEURAL NETWORK ADJUSTMENT
            double[] lab = applyNeuralNetwork((NeuralNetworkData) info.internalAMD(), xyz.toLab().toArray(), xyz.getObserver());
            xyz = new Lab(lab, illuminate, observer).toXYZ();
        } else if (adjustment instanceof List) {
            // LOOKUP TABLE ADJUSTMENT
            double[] lab = applyLookupTable((ArrayList<LookupTableItem>) info.internalAMD(), xyz.toLab().toArray());
            xyz = new Lab(lab, illuminate, observer).toXYZ();
        }
        return xyz;
    }

    /**
     * Corrects a Lab value by subtracting stored deltas of the nearest table entries, in one of
     * three regimes chosen by the closest distance.
     */
    @NonNull
    private static double[] applyLookupTable(@NonNull List<LookupTableItem> lookupTable, double[] lab) {
        LookupTableItem bestMatch;
        double opL, opa, opb;
        double[] bestDeltaEs = new double[5];
        int[] bestDeltaEsIndices = new int[5];
        searchLUT_DeltaEs(lab, bestDeltaEs, bestDeltaEsIndices, lookupTable);

        // Near-exact match (distance under 0.5): only that entry's delta is applied.
        if (bestDeltaEs[0] < 0.5) {
            bestMatch = lookupTable.get(bestDeltaEsIndices[0]);
            opL = lab[0] - bestMatch.getDeltaL();
            opa = lab[1] - bestMatch.getDeltaA();
            opb = lab[2] - bestMatch.getDeltaB();
        } else if (bestDeltaEs[0] <= MINIMUM_LUT_PROXIMITY) {
            LookupTableItem item1 = lookupTable.get(bestDeltaEsIndices[0]);
            LookupTableItem item2 = lookupTable.get(bestDeltaEsIndices[1]);
            LookupTableItem item3 = lookupTable.get(bestDeltaEsIndices[2]);
            LookupTableItem item4 = lookupTable.get(bestDeltaEsIndices[3]);
            LookupTableItem item5 = lookupTable.get(bestDeltaEsIndices[4]);

            double weight1, weight2, weight3, weight4, weight5;

            // No weight divides by zero here, because the sorted distances are all at least 0.5 in
            // this branch.
            weight1 = 1 / bestDeltaEs[0];
            weight2 = 1 / bestDeltaEs[1];
            weight3 = 1 / bestDeltaEs[2];
            weight4 = 1 / bestDeltaEs[3];
            weight5 = 1 / bestDeltaEs[4];

            opL = lab[0] - ((item1.getDeltaL() * weight1 + item2.getDeltaL() * weight2 + item3.getDeltaL() * weight3 + item4.getDeltaL() * weight4 + item5.getDeltaL() * weight5) / (weight1 + weight2 + weight3 + weight4 + weight5));
            opa = lab[1] - ((item1.getDeltaA() * weight1 + item2.getDeltaA() * weight2 + item3.getDeltaA() * weight3 + item4.getDeltaA() * weight4 + item5.getDeltaA() * weight5) / (weight1 + weight2 + weight3 + weight4 + weight5));
            opb = lab[2] - ((item1.getDeltaB() * weight1 + item2.getDeltaB() * weight2 + item3.getDeltaB() * weight3 + item4.getDeltaB() * weight4 + item5.getDeltaB() * weight5) / (weight1 + weight2 + weight3 + weight4 + weight5));
        } else {
            opL = lab[0];
            opa = lab[1];
            opb = lab[2];
        }

        return new double[]{opL, opa, opb};
    }

    /**
     * Keeps the five smallest CIE2000 distances sorted ascending by insertion, each with its list
     * index, and copies them into dEs and indices, which need length at least 5.
     */
    private static void searchLUT_DeltaEs(double[] lab, double[] dEs, int[] indices, @NonNull List<LookupTableItem> lookupTable) {
        double deltaE;
        // Starting at 100 means entries at distance 100 or more are never recorded.
        double[] bestDeltaEs = new double[]{100, 100, 100, 100, 100};
        int j = 0;
        int[] bestDeltaEsIndices = new int[5];
        CIE2000 deltaE2000 = new CIE2000();
        for (LookupTableItem row : lookupTable) {
            deltaE = deltaE2000.compare(lab[0], lab[1], lab[2], row.getL(), row.getA(), row.getB());

            // Each branch shifts the larger slots down one place before inserting; strict
            // comparison places a tie after the earlier entry.
            if (deltaE < bestDeltaEs[0]) {
                bestDeltaEs[4] = bestDeltaEs[3];
                bestDeltaEs[3] = bestDeltaEs[2];
                bestDeltaEs[2] = bestDeltaEs[1];
                bestDeltaEs[1] = bestDeltaEs[0];
                bestDeltaEs[0] = deltaE;

                bestDeltaEsIndices[4] = bestDeltaEsIndices[3];
                bestDeltaEsIndices[3] = bestDeltaEsIndices[2];
                bestDeltaEsIndices[2] = bestDeltaEsIndices[1];
                bestDeltaEsIndices[1] = bestDeltaEsIndices[0];
                bestDeltaEsIndices[0] = j;

            } else if (deltaE < bestDeltaEs[1]) {
                bestDeltaEs[4] = bestDeltaEs[3];
                bestDeltaEs[3] = bestDeltaEs[2];
                bestDeltaEs[2] = bestDeltaEs[1];
                bestDeltaEs[1] = deltaE;

                bestDeltaEsIndices[4] = bestDeltaEsIndices[3];
                bestDeltaEsIndices[3] = bestDeltaEsIndices[2];
                bestDeltaEsIndices[2] = bestDeltaEsIndices[1];
                bestDeltaEsIndices[1] = j;

            } else if (deltaE < bestDeltaEs[2]) {
                bestDeltaEs[4] = bestDeltaEs[3];
                bestDeltaEs[3] = bestDeltaEs[2];
                bestDeltaEs[2] = deltaE;

                bestDeltaEsIndices[4] = bestDeltaEsIndices[3];
                bestDeltaEsIndices[3] = bestDeltaEsIndices[2];
                bestDeltaEsIndices[2] = j;

            } else if (deltaE < bestDeltaEs[3]) {
                bestDeltaEs[4] = bestDeltaEs[3];
                bestDeltaEs[3] = deltaE;

                bestDeltaEsIndices[4] = bestDeltaEsIndices[3];
                bestDeltaEsIndices[3] = j;

            } else if (deltaE < bestDeltaEs[4]) {
                bestDeltaEs[4] = deltaE;
                bestDeltaEsIndices[4] = j;
            }

            j++;
        }

        for (int i = 0; i < 5; i++) {
            dEs[i] = bestDeltaEs[i];
            indices[i] = bestDeltaEsIndices[i];
        }
    }

    /**
     * Uses only its two arguments, not this object. It returns CMC-style weighted differences of
     * lightness, chroma and hue, colour minus reference, with both readings taken as D65 Lab.
     */
    @NonNull
    public double[] calculateDeltaLCH(@NonNull VTRGBCReading reference, @NonNull VTRGBCReading color) {
        // Convert XYZ coordinates to LAB coordinates.
        Lab refLab = reference.getXYZ(Illuminate.D65).toLab();
        Lab colorLab = color.getXYZ(Illuminate.D65).toLab();

        double L1, L2, a1, a2, b1, b2;
        double c1, c2, dL, da, db, dC, dH;

        L1 = refLab.getL();
        L2 = colorLab.getL();

        a1 = refLab.getA();
        a2 = colorLab.getA();

        b1 = refLab.getB();
        b2 = colorLab.getB();

        c1 = Math.sqrt(Math.pow(a1, 2) + Math.pow(b1, 2));
        c2 = Math.sqrt(Math.pow(a2, 2) + Math.pow(b2, 2));

        dL = -L1 + L2;
        da = -a1 + a2;
        db = -b1 + b2;
        dC = -c1 + c2;

        // Rounding can make the radicand slightly negative, so its magnitude is taken, as CIE1994
        // does.
        dH = Math.sqrt(Math.abs(Math.pow(da, 2) + Math.pow(db, 2) - Math.pow(dC, 2)));

        double[] deltaLCH = new double[3];

        // CMC terms.
        double SL;
        double T;
        double SC;
        double SH;
        double F;

        // Reference hue in degrees, shifted from atan2's −180..180 into 0..360 for the T range
        // test.
        double H1 = Math.toDegrees(Math.atan2(b1, a1));
        if (H1 < 0) {
            H1 = H1 + 360;
        } else if (H1 >= 360) {
            H1 = H1 - 360;
        }

        // Unit l, c and h weights, i.e. CMC 1:1:1.
        double L = 1, c = 1, h = 1;

        // Example: L1 = 50 gives SL = 2.04875 / 1.8825 ≈ 1.088; below 16 a constant 0.511 is used.
        if (L1 < 16) {
            SL = 0.511;
        } else {
            SL = 0.040975 * L1 / (1 + 0.01765 * L1);
        }

        SC = 0.0638 * c1 / (1 + 0.0131 * c1) + 0.638;

        if (H1 >= 164 && H1 <= 345) {
            T = 0.56 + Math.abs(0.2 * Math.cos(Math.toRadians((168 + H1))));
        } else {
            T = 0.36 + Math.abs(0.4 * Math.cos(Math.toRadians((35 + H1))));
        }

        // F is 0 for an achromatic reference (c1 = 0), making SH equal to SC, which is 0.638
        // there.
        F = Math.sqrt(Math.pow(c1, 4) / (Math.pow(c1, 4) + 1900));

        SH = SC * (F * T + 1 - F);

        deltaLCH[0] = dL / (L * SL);
        deltaLCH[1] = dC / (c * SC);

        // The hue difference is negative when the colour's atan2 angle (−180..180) is below the
        // reference's.
        double lh = Math.toDegrees(Math.atan2(b1, a1));
        double rh = Math.toDegrees(Math.atan2(b2, a2));

        if (rh < lh) {
            deltaLCH[2] = -dH / (h * SH);
        } else {
            deltaLCH[2] = dH / (h * SH);
        }

        return deltaLCH;
    }

    /**
     * Least-squares fit R·Sᵀ·(S·Sᵀ)⁻¹ that maps sense vectors onto reference XYZ. right_mult is
     * passed to Matrix.invert and then used as the right-hand factor.
     */
    @NonNull
    protected double[][] createSense2XYZMatrix(@NonNull double[][] referenceMatrix, @NonNull double[][] senseMatrix) {

        double[][] senseMatrixTranspose = Matrix.transpose(senseMatrix);
        double[][] left_mult = Matrix.multiply(referenceMatrix, senseMatrixTranspose);

        double[][] right_mult = Matrix.multiply(senseMatrix, senseMatrixTranspose);
        Matrix.invert(right_mult);

        return Matrix.multiply(left_mult, right_mult);
    }

    /**
     * Passes the reference XYZ matrix, the scan size and the reference light to
     * ColorConverter.d50XYZ2CustomIlluminate.
     */
    @NonNull
    protected double[][] updateTriStimulas2ChromaLight(@NonNull double[][] ref_xyz_matrix) {
        double[] inputSourceIlluminate = getChromaReferenceLight();
        return ColorConverter.d50XYZ2CustomIlluminate(ref_xyz_matrix, getLinearFitScanSize(), inputSourceIlluminate);
    }

    /**
     * Base value read by chroma2newLight and updateTriStimulas2ChromaLight; a subclass using them
     * has to override it.
     */
    @NonNull
    protected double[] getChromaReferenceLight() {
        return new double[]{0, 0, 0};
    }

    /**
     * Base value of 0 makes the loops in nonLinearSenseToXYZ do nothing.
     */
    protected int getColorSetSize() {
        return 0;
    }

    protected int getLinearFitScanSize() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * mTimeStamp must be non-null here; the field order is mirrored by the Parcel constructor.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelable(this.mChromaInfo, flags);
        dest.writeParcelable(this.colorSense, flags);
        dest.writeLong(mTimeStamp.getTime());
        dest.writeInt(this.timeSource);
        dest.writeParcelable(this.mXYZ, flags);
        dest.writeParcelable(this.mUnadjustedXYZ, flags);
    }

    /**
     * Used by Android to rebuild readings from a Parcel through the private constructor.
     */
    public static final Creator<VTRGBCReading> CREATOR = new Creator<VTRGBCReading>() {
        @NonNull
        @Override
        public VTRGBCReading createFromParcel(@NonNull Parcel source) {
            return new VTRGBCReading(source);
        }

        @NonNull
        @Override
        public VTRGBCReading[] newArray(int size) {
            return new VTRGBCReading[size];
        }
    };
}
