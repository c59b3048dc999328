/*
 * Holds a spectrum on a fixed 50-slot grid running from 340 to 830 nm in 10 nm steps, together
 * with the filled start and end wavelengths and the PhotonPixelReading it was computed from. The
 * constructors place caller values into that grid at an offset derived from the start wavelength
 * and leave the other slots at zero. getTrimmedSpectrum reads back only the filled window. toXYZ
 * weighs the whole grid against one illuminant table and one observer table set to produce XYZ
 * values. Parcel writing and reading must keep the same field order.
 */
package com.welnemex.framework.node.reading;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.welnemex.math.Matrix;

/**
 * Representation of some basic information for color
 *
 */
public class SpectralColor implements Parcelable {
    /**
     * Parcelable creator
     */
    public static final Creator<SpectralColor> CREATOR = new Creator<SpectralColor>() {
        // Rebuilds a color from a parcel written by writeToParcel.
        @Override
        public SpectralColor createFromParcel(Parcel source) {
            return new SpectralColor(source);
        }

        @Override
        @NonNull
        public SpectralColor[] newArray(int size) {
            return new SpectralColor[size];
        }
    };
    //region CONSTANTS
    /**
     * Minimum valid wavelength inclusive
     */
    public static final int MIN_WAVELENGTH = 340;
    /**
     * Maximum valid wavelength inclusive
     */
    public static final int MAX_WAVELENGTH = 830;
    /**
     * Minimum wavelength of a testable range, used for wavelength default values.
     */
    public static final int MIN_VARIABLE_WAVELENGTH_INCLUDE = 400;
    /**
     * Maximum wavelength of a testable range, used for wavelength default values.
     */
    public static final int MAX_VARIABLE_WAVELENGTH_EXCLUDE = 710;
    //endregion

    //region STATIC REFERENCE VALUES
    private static final double[] STDOBSERV_X2 = {0.0, 0.0, 0.0001299, 0.0004149, 0.001368, 0.004243, 0.01431, 0.04351, 0.13438, 0.2839, 0.34828, 0.3362, 0.2908, 0.19536, 0.09564, 0.03201, 0.0049, 0.0093, 0.06327, 0.1655, 0.2904, 0.4334499, 0.5945, 0.7621, 0.9163, 1.0263, 1.0622, 1.0026, 0.8544499, 0.6424, 0.4479, 0.2835, 0.1649, 0.0874, 0.04677, 0.0227, 0.01135916, 0.005790346, 0.002899327, 0.001439971, 0.0006900786, 0.0003323011, 0.0001661505, 8.307527e-05, 4.150994e-05, 2.067383e-05, 1.025398e-05, 5.085868e-06, 2.522525e-06, 1.251141e-06};
    /**
     * The observer and illuminant tables are read alongside the full mSpectrum copy in toXYZ, so
     * each is meant to share its 340 nm start and 10 nm step.
     */
    private static final double[] STDOBSERV_Y2 = {0.0, 0.0, 3.917e-06, 1.239e-05, 3.9e-05, 0.00012, 0.000396, 0.00121, 0.004, 0.0116, 0.023, 0.038, 0.06, 0.09098, 0.13902, 0.20802, 0.323, 0.503, 0.71, 0.862, 0.954, 0.9949501, 0.995, 0.952, 0.87, 0.757, 0.631, 0.503, 0.381, 0.265, 0.175, 0.107, 0.061, 0.032, 0.017, 0.00821, 0.004102, 0.002091, 0.001047, 0.00052, 0.0002492, 0.00012, 6e-05, 3e-05, 1.499e-05, 7.4657e-06, 3.7029e-06, 1.8366e-06, 9.1093e-07, 4.5181e-07};
    private static final double[] STDOBSERV_Z2 = {0.0, 0.0, 0.0006061, 0.001946, 0.006450001, 0.02005001, 0.06785001, 0.2074, 0.6456, 1.3856, 1.74706, 1.77211, 1.6692, 1.28764, 0.8129501, 0.46518, 0.272, 0.1582, 0.07824999, 0.04216, 0.0203, 0.008749999, 0.0039, 0.0021, 0.001650001, 0.0011, 0.0008, 0.00034, 0.00019, 4.999999e-05, 2e-05, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    private static final double[] STDOBSERV_X10 = {0.0, 0.0, 1.222e-07, 5.9586e-06, 0.000159952, 0.0023616, 0.0191097, 0.084736, 0.204492, 0.314679, 0.383734, 0.370702, 0.302273, 0.195618, 0.080507, 0.016172, 0.003816, 0.037465, 0.117749, 0.236491, 0.376772, 0.529826, 0.705224, 0.878655, 1.01416, 1.11852, 1.12399, 1.03048, 0.856297, 0.647467, 0.431567, 0.268329, 0.152568, 0.0812606, 0.0408508, 0.0199413, 0.00957688, 0.00455263, 0.00217496, 0.00104476, 0.000508258, 0.000250969, 0.00012639, 0.0000645258, 0.0000334117, 0.0000176115, 0.00000941363, 0.00000509347, 0.00000279531, 0.00000155314};
    private static final double[] STDOBSERV_Y10 = {0.0, 0.0, 1.3398e-08, 6.511e-07, 1.7364e-05, 0.0002534, 0.0020044, 0.008756, 0.021391, 0.038676, 0.062077, 0.089456, 0.128201, 0.18519, 0.253589, 0.339133, 0.460777, 0.606741, 0.761757, 0.875211, 0.961988, 0.991761, 0.99734, 0.955552, 0.868934, 0.777405, 0.658341, 0.527963, 0.398057, 0.283493, 0.179828, 0.107633, 0.060281, 0.03180040, 0.01590510, 0.00774880, 0.00371774, 0.00176847, 0.00084619, 0.00040741, 0.00019873, 0.000098428, 0.000049737, 0.000025486, 0.000013249, 0.000007012800, 0.000003764730, 0.000002046130, 0.000001128090, 0.000000629700};
    private static final double[] STDOBSERV_Z10 = {0.0, 0.0, 5.35027e-07, 2.61437e-05, 0.000704776, 0.0104822, 0.0860109, 0.389366, 0.972542, 1.55348, 1.96728, 1.9948, 1.74537, 1.31756, 0.772125, 0.415254, 0.218502, 0.112044, 0.060709, 0.030451, 0.013676, 0.003988, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    private static final double[] REFERENCE_ILLUM_D50 = {17.92, 20.98, 23.91, 25.89, 24.45, 29.83, 49.25, 56.45, 59.97, 57.76, 74.77, 87.19, 90.56, 91.32, 95.07, 91.93, 95.7, 96.59, 97.11, 102.09, 100.75, 102.31, 100.0, 97.74, 98.92, 93.51, 97.71, 99.29, 99.07, 95.75, 98.9, 95.71, 98.24, 103.06, 99.19, 87.43, 91.66, 92.94, 76.89, 86.56, 92.63, 78.27, 57.72, 82.97, 78.31, 79.59, 73.44, 63.95, 70.81, 74.48};
    private static final double[] REFERENCE_ILLUM_D65 = {39.9, 44.86, 46.59, 51.74, 49.92, 54.6, 82.69, 91.42, 93.37, 86.63, 104.81, 116.96, 117.76, 114.82, 115.89, 108.78, 109.33, 107.78, 104.78, 107.68, 104.40, 104.04, 100.00, 96.34, 95.79, 88.69, 90.02, 89.61, 87.71, 83.3, 83.72, 80.05, 80.24, 82.3, 78.31, 69.74, 71.63, 74.37, 61.62, 69.91, 75.11, 63.61, 46.43, 66.83, 63.40, 64.32, 59.47, 51.97, 57.46, 60.33};


    //endregion

    //region PRIVATE FIELDS
    private final double[] mSpectrum = new double[50];
    /**
     * Source reading kept for callers. It is parceled as a nested Parcelable, so it travels with
     * the color.
     */
    private final PhotonPixelReading mPixelReading;
    /**
     * Start and end bound the filled window. The end is exclusive in getTrimmedSpectrum's length,
     * so 400 and 710 give 31 slots.
     */
    private final int mStartWavelength;
    private final int mEndWavelength;

    /**
     * Reads fields in the same order writeToParcel writes them. readDoubleArray fills the existing
     * 50-slot array, so the parceled array must also have 50 entries. Wavelengths read here are
     * not range-checked the way the private constructor checks them.
     */
    public SpectralColor(Parcel source) {
        mPixelReading = source.readParcelable( PhotonPixelReading.class.getClassLoader() );
        this.mStartWavelength = source.readInt();
        this.mEndWavelength = source.readInt();
        source.readDoubleArray( this.mSpectrum );
    }


    /**
     * Rejects any start or end outside 340..830 or any start above end. Equal start and end are
     * accepted and give an empty trimmed spectrum.
     */
    private SpectralColor(double[] spectrum_values, int startWavelength, int endWavelength, PhotonPixelReading spectralBundle) {
        if (startWavelength < 340 || startWavelength > 830 || startWavelength > endWavelength) {
            throw new IllegalArgumentException("Invalid Starting Wavelength");
        }
        if (endWavelength < startWavelength || endWavelength < 340 || endWavelength > 830) {
            throw new IllegalArgumentException("Invalid Ending Wavelength");
        }

        this.mStartWavelength = startWavelength;
        this.mEndWavelength = endWavelength;

        // Spectrum array starts at 340nm in 10nm steps
        int startIndex = (startWavelength - 340) / 10;
        // Copies every input value from startIndex onward. For example, start 400 gives startIndex
        // (400 - 340) / 10 = 6, and 31 values fill slots 6 through 36. Input longer than 50 -
        // startIndex runs past mSpectrum and throws ArrayIndexOutOfBoundsException after the
        // wavelength fields are already set.
        for (int i = 0, pos = startIndex; i < spectrum_values.length; ++i, ++pos) {
            mSpectrum[pos] = spectrum_values[i];
        }

        this.mPixelReading = spectralBundle;
    }
    //endregion

    public SpectralColor(double[] spectrum_values, PhotonPixelReading pixelReading) {
        // Uses the default 400..710 window, which matches the 31 intensities that
        // PhotonPixelReading.calculateIntensities produces for 400, 410, ..., 700 nm.
        this(spectrum_values, MIN_VARIABLE_WAVELENGTH_INCLUDE, MAX_VARIABLE_WAVELENGTH_EXCLUDE, pixelReading);
    }

    //region PUBLIC FUNCTIONS
    //region GETTERS
    /**
     * The {@code PhotonPixelReading} this color was created from
     * @return PhotonPixelReading
     */
    public PhotonPixelReading getPixelReading() {
        return mPixelReading;
    }

    /**
     * Return a copy of the spectral reading in its entirety.
     *
     * @return {@code double[]} value
     */
    public double[] copyColorSpectrum() {
        // Returns a fresh array, so callers cannot alter mSpectrum through it. All 50 slots are
        // included, even the zero slots outside the filled window.
        double[] values = new double[mSpectrum.length];
        System.arraycopy(mSpectrum, 0, values, 0, mSpectrum.length);
        return values;
    }

    /**
     * Return a spectral array trimmed to the start and end wavelength range.
     *
     * @return {@code double[]} with {@code (mEndWavelength - mStartWavelength) / 10}
     * values.
     */
    public double[] getTrimmedSpectrum() {
        // Length uses integer division, so a start of 400 and an end of 705 gives 30 values. The
        // source offset uses the same formula as the constructor, so the trimmed values are
        // exactly the ones that were copied in.
        double[] values = new double[(mEndWavelength - mStartWavelength) / 10];
        System.arraycopy(mSpectrum, (mStartWavelength - 340) / 10, values, 0, values.length);
        return values;

    }

    /**
     * Calculate XYZ colorspace values using the D50 illuminate and 2 degree observer.
     *
     * @return {@link ColorConverter.XYZ} of the current reading.
     */
    public ColorConverter.XYZ toXYZ() {
        // Defaults to D50 with the two-degree tables.
        return this.toXYZ(ColorConverter.Illuminate.D50, ColorConverter.Observer.TWO_DEGREE);
    }

    /**
     * Define the Illuminate type
     * @see ColorConverter.Illuminate
     *
     * @param illuminate {@code Illuminate.D50 or Illuminate.D65}
     * @param observer {@link ColorConverter.Observer}
     * @return XYZ colorspace conversion
     */
    public ColorConverter.XYZ toXYZ(ColorConverter.Illuminate illuminate, ColorConverter.Observer observer) {
        double[] reference_illum;
        // Identity comparison on the enum. A null or any other illuminate falls through to the
        // exception.
        if(illuminate == ColorConverter.Illuminate.D50) {
            reference_illum = SpectralColor.REFERENCE_ILLUM_D50;
        } else if( illuminate == ColorConverter.Illuminate.D65) {
            reference_illum = SpectralColor.REFERENCE_ILLUM_D65;
        } else {
            throw new IllegalArgumentException("Unknown Illuminate");
        }

        double[] std_obs_x;
        double[] std_obs_y;
        double[] std_obs_z;
        // A null observer also reaches the IllegalArgumentException below.
        if ( observer == ColorConverter.Observer.TEN_DEGREE ) {
            std_obs_x = SpectralColor.STDOBSERV_X10;
            std_obs_y = SpectralColor.STDOBSERV_Y10;
            std_obs_z = SpectralColor.STDOBSERV_Z10;
        } else if ( observer == ColorConverter.Observer.TWO_DEGREE) {
            std_obs_x = SpectralColor.STDOBSERV_X2;
            std_obs_y = SpectralColor.STDOBSERV_Y2;
            std_obs_z = SpectralColor.STDOBSERV_Z2;
        } else {
            throw new IllegalArgumentException("Unknown Observer Angle");
        }

        // Works on a copy, so mSpectrum is never touched. The zero slots outside the filled window
        // still take part in every product.
        double[] samples = this.copyColorSpectrum();

        // Shared normaliser: the Y observer table combined with the illuminant. All three
        // coordinates divide by its sum, so Y is scaled relative to the illuminant's own Y
        // weighting.
        double[] denom = Matrix.multiply( std_obs_y , reference_illum );

        // The sample-by-illuminant product is computed once and reused for the X, Y and Z
        // numerators.
        double[] sample_by_ref_illum = Matrix.multiply( samples , reference_illum );
        double[] x_numerator = Matrix.multiply( sample_by_ref_illum , std_obs_x );
        double[] y_numerator = Matrix.multiply( sample_by_ref_illum , std_obs_y );
        double[] z_numerator = Matrix.multiply( sample_by_ref_illum , std_obs_z );

        double denom_sum = Matrix.sum(denom);
        final double xyz_x = Matrix.sum( x_numerator ) / denom_sum ;
        final double xyz_y = Matrix.sum( y_numerator )/ denom_sum;
        final double xyz_z = Matrix.sum( z_numerator )/ denom_sum;

        // The factor of 100 puts the coordinates on a 0–100 style scale. The chosen illuminate and
        // observer are stored with the result so later conversions know which reference was used.
        return new ColorConverter.XYZ(100*xyz_x , 100*xyz_y , 100*xyz_z , illuminate, observer );
    }

    //endregion

    //region TOP LEVEL METHODS
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is reading, start, end, spectrum. SpectralColor(Parcel) reads in exactly
        // this order, so both must change together.
        dest.writeParcelable( this.mPixelReading, flags );
        dest.writeInt( this.mStartWavelength );
        dest.writeInt( this.mEndWavelength );
        // Writes the length followed by all 50 slots, including the zero slots outside the window.
        dest.writeDoubleArray( this.mSpectrum );
    }
    //endregion


}
