package com.welnemex.framework.node.reading;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnemex.framework.chroma.proto.InternalPhotonDeviceMessage;
import com.welnemex.framework.chroma.service.ChromaMatchDatabaseHelper;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.NodeDevice;
import com.welnemex.framework.node.PhotonSensor;
import com.welnemex.framework.node.enums.NodeEnums;

import java.util.Date;
import java.util.Iterator;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;

/**
 * NodeSensor reading from photon sensor module.
 * To read as Spectral Color values you must parse this object with {@link #toSpectralColor()} or
 * {@link #toSpectralColorAsync(Context)}.
 */
public class PhotonPixelReading implements Parcelable,  TimeStampReading{
    /**
     * Parcelable creator
     */
    public static final Creator<PhotonPixelReading> CREATOR = new Creator<PhotonPixelReading>() {
        @Override
        public PhotonPixelReading createFromParcel(Parcel in) {
            return new PhotonPixelReading(in);
        }

        @Override
        public PhotonPixelReading[] newArray(int size) {
            return new PhotonPixelReading[size];
        }
    };
    //region Class Instance
    /**
     * LRU {@link JsonObject} cache of calibration data indexed by {@link PhotonSensor#getSerialNumber()}.
     * NOTE: inserting is done to this cache in the {@link PhotonScanTask}.
     */
    public static final LruCache<String, JsonObject> mCache = new LruCache<>(20);

    /**
     * Serial ID of the {@link PhotonSensor} from which this reading was taken
     */
    private final String mPhotonSerial;
    /**
     * Timestamp from local clock of when this reading was taken
     */
    private final Date mTimestamp;
    /**
     * Pixel readings taken from the {@link PhotonSensor}
     */
    private final double[] mPixels;
    //endregion

    public PhotonPixelReading(String serial, Date timestamp, double[] pixels) {
        super();

        mPhotonSerial = serial;
        mTimestamp = timestamp;
        mPixels = pixels;
    }

    //region PUBLIC FUNCTIONS
    //region GETTERS
    public double[] getPixels() {
        return mPixels;
    }

    public String getSerial() {
        return mPhotonSerial;
    }
    //endregion

    /**
     * Get the timestamp for this reading
     *
     * @return {@link Date} obj holding when this reading was sampled
     */
    @Override
    public Date getTimeStamp() {
        return mTimestamp;
    }

    /**
     * @return 0
     */
    @Override
    public int getTimeStampSource() {
        return 0;
    }


    /**
     * Synchronously translate the pixel reading into {@link com.welnemex.framework.node.reading.SpectralColor} value.
     *
     * @return {@link SpectralColor} of this reading.
     */
    @NonNull
    public SpectralColor toSpectralColor() {
        return calculateSpectralColor(this, mPixels);
    }

    /**
     * Create a new {@link PhotonScanTask} from this object and execute its {@link AsyncTask} functions.
     *
     * @return {@link AsyncTask} to manage your conversion.
     */
    @NonNull
    public AsyncTask toSpectralColorAsync(Context context) {
        PhotonScanTask task = new PhotonScanTask(context, this);
        task.execute();
        return task;
    }
    //endregion

    //region TOP LEVEL METHODS
    protected PhotonPixelReading(Parcel in) {
        // The read order must match writeToParcel: serial, time in milliseconds, pixel count, then
        // the pixels.
        mPhotonSerial = in.readString();
        mTimestamp = new Date(in.readLong());
        mPixels = new double[in.readInt()];
        in.readDoubleArray(mPixels);
    }

    /**
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write object to {@link Parcel}
     *
     * @param dest  Parcel being written to
     * @param flags flags on parcel ( not used )
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPhotonSerial);
        dest.writeLong(mTimestamp.getTime());

        dest.writeInt(mPixels.length);
        dest.writeDoubleArray(mPixels);
    }

    //endregion

    //region PRIVATE STATIC FUNCTIONS
    static void applyRemoteCalibrationCoefficients(String serial, double[] intensities) {
        // The serial must already be in mCache, since the lookup result is dereferenced directly;
        // calibration_values needs one coefficient array per intensity, with row i applied to
        // intensity i in place.
        JsonArray calibration_array = mCache.get(serial)
                .getAsJsonArray("calibration_values");

        int i = 0;
        for (double intensity : intensities) {
            JsonArray coefficients = calibration_array.get(i).getAsJsonArray();
            intensities[i++] = polynomial(coefficients, intensity);
        }
    }

    /**
     * Produces 31 intensities at 400, 410 ... 700 nm. The wavelengths must be ascending, the first
     * must be below 400 so that i - 1 is never -1, and one must reach at least 700 or the scan
     * runs off the end.
     */
    static double[] calculateIntensities(double[] pixels, JsonArray completeAdjustedWavelengths) {
        int wavelength = 400;

        SplineInterpolator interpolator = new SplineInterpolator();
        final double[] intensities = new double[31];
        final double[] xValues = new double[100];
        final double[] yValues = new double[100];

        int i = 0;
        for (int index = 0; index < intensities.length; index++) {
            /** Offset {@code i} here till we have an {@code completeAdjustedWavelengths[i]} not less than {@code wavelength} for interpolation */
            while (completeAdjustedWavelengths.get(i).getAsDouble() < wavelength) {
                i++;
            }

            // The two pixels whose wavelengths bracket the target are resampled to 100 points each
            // so the spline has a dense, strictly increasing x range to evaluate on.
            double value1 = completeAdjustedWavelengths.get(i - 1).getAsDouble();
            xValues[0] = value1;
            double value2 = completeAdjustedWavelengths.get(i).getAsDouble();
            // Dividing by 99 makes point 0 land on value1 and point 99 on value2; for example 395
            // to 405 gives steps of about 0.101 nm, and Math.min stops rounding from overshooting
            // value2.
            double difference = (value2 - value1) / 99;

            for (int k = 1; k < xValues.length; k++) {
                /* Linear Interpolate */
                xValues[k] = Math.min(xValues[0] + k * difference, value2);
            }

            /* Expand range of values */
            double intensity1 = pixels[i - 1];
            double intensity2 = pixels[i];
            // The y ramp always runs from intensity1 to intensity2, matching the x order, so it
            // rises in one branch and falls in the other; Math.min and Math.max hold the ends at
            // the exact pixel values.
            if (intensity2 > intensity1) {
                yValues[0] = intensity1;
                difference = (intensity2 - intensity1) / 99;
                for (int k = 1; k < yValues.length; k++) {
                    yValues[k] = Math.min(intensity1 + k * difference, intensity2);
                }
            } else {
                yValues[0] = intensity1;
                difference = (intensity1 - intensity2) / 99;
                for (int k = 1; k < yValues.length; k++) {
                    yValues[k] = Math.max(intensity1 - k * difference, intensity2);
                }
            }

            // The target wavelength lies within [value1, value2], which keeps the spline
            // evaluation inside its knot range.
            intensities[index] = interpolator.interpolate(xValues, yValues).value(wavelength);
            wavelength += 10;
        }

        return intensities;
    }

    static void applyClusterFitting(JsonObject root, double[] intensities) {
        JsonArray clusterCoefficients = null;
        // Only clusters whose centroid lies closer than 1000 can win; if none does, the
        // intensities are left unchanged.
        double minimumDistance = 1000.0;

        JsonArray clustersJSON = root.getAsJsonArray("clusters");
        for (int i = 0; i < clustersJSON.size(); i++) {
            JsonObject cluster = clustersJSON.get(i).getAsJsonObject();

            JsonArray centroid = cluster.get("cluster_centers").getAsJsonArray();
            double euclidDistance = 0;
            // The centroid length sets how many intensities are compared, so a centroid longer
            // than the intensity array would overrun it.
            for (int j = 0; j < centroid.size(); j++)
                euclidDistance += ((centroid.get(j).getAsDouble() - intensities[j]) * (centroid.get(j).getAsDouble() - intensities[j]));
            euclidDistance = Math.sqrt(euclidDistance);
            if (minimumDistance > euclidDistance) {
                minimumDistance = euclidDistance;
                clusterCoefficients = cluster.get("cluster_coefficients").getAsJsonArray();
            }
        }

        if (clusterCoefficients != null) {
            int i = 0;
            for (double intensity : intensities) {
                // Each intensity is mapped through the polynomial at the matching row of the
                // winning cluster's coefficients.
                JsonArray centroids = clusterCoefficients.get(i).getAsJsonArray();
                intensities[i++] = polynomial(centroids, intensity);
            }
        }
    }

    /**
     * Polynomial expression calculator used in transforming intensity values
     *
     * @param coefficients  coefficients from JSON in the form of a JsonArray.
     * @param intensVal     intensity value to apply the polynomial function on.
     * @return  the transformed {@code intensVal}.
     */
    static double polynomial(JsonArray coefficients, double intensVal) {
        // Coefficients run from the highest power down, so [2, 3, 1] at x = 2 gives 2*4 + 3*2 + 1
        // = 15. An empty array gives 0.
        double coValue = 0.0;
        int exponent = coefficients.size() - 1;
        for (int k = 0; k < coefficients.size(); k++) {
            coValue += coefficients.get(k).getAsDouble() * Math.pow(intensVal, exponent);
            exponent--;
        }
        return coValue;
    }

    /**
     * Order matters: interpolate to the 10 nm grid, then apply per-wavelength calibration, then
     * cluster fitting, which compares against already calibrated values.
     */
    static SpectralColor calculateSpectralColor(PhotonPixelReading reading, double[] pixels) {

        JsonArray array = mCache.get(reading.mPhotonSerial).getAsJsonArray("wavelengths");

        final double[] intense = calculateIntensities(pixels, array);
        applyRemoteCalibrationCoefficients(reading.mPhotonSerial, intense);
        applyClusterFitting(mCache.get(reading.mPhotonSerial), intense);

        return new SpectralColor(intense, reading);
    }
    //endregion

    static class PhotonScanTask extends AsyncTask<Void, Void, SpectralColor> {
        private PhotonPixelReading mReading;

        public PhotonScanTask(Context context, PhotonPixelReading photonPixelReading) {
            super();
            mReading = photonPixelReading;

            // Calibration JSON is loaded into mCache here on the calling thread, before execute,
            // so that doInBackground finds it; the synchronous toSpectralColor path relies on some
            // earlier task having filled the cache.
            InternalPhotonDeviceMessage.PhotonDevice device = ChromaMatchDatabaseHelper.instance(context).selectPhoton(mReading.mPhotonSerial);
            mCache.put(device.getSerial(), new Gson().fromJson(device.getCalJsonData(), JsonObject.class));

        }

        @Override
        protected SpectralColor doInBackground(@NonNull Void... physicalPhotonDevice) {
            return calculateSpectralColor(mReading, mReading.mPixels);
        }

        @Override
        protected void onPostExecute(@NonNull SpectralColor spectralColor) {
            super.onPostExecute(spectralColor);

            // If no connected node has a photon module with this serial, the notification is
            // dispatched with a null sensor; with several matches the last one wins.
            PhotonSensor sensor = null;
            Iterator<NodeDevice> it = NodeDevice.getManager().deviceSet().iterator();
            while ( it.hasNext() ) {
                NodeDevice node = it.next();
                PhotonSensor temp = ( PhotonSensor ) node.findSensor(NodeEnums.ModuleType.PHOTON);
                if ( temp != null && temp.getSerialNumber().equals( mReading.mPhotonSerial ) ) {
                    sensor = temp;
                }
            }
            DefaultNotifier.instance().dispatchPhotonScanComplete( sensor , spectralColor );
        }
    }
}
