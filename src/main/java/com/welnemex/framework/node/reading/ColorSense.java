package com.welnemex.framework.node.reading;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welnemex.application.NodeApplication;
import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;

import java.util.Date;

/**
 * Represents a color sense reading.
 * This class is the object representation of a single color sense reading from a chroma module.
 *
 * @see com.welnemex.framework.node.reading.VTRGBCReading
 */
public class ColorSense implements Parcelable {
    /**
     * Rebuilds the instance through the private Parcel constructor; it must read fields in the
     * order writeToParcel writes them.
     */
    public static final Creator<ColorSense> CREATOR = new Creator<ColorSense>() {
        @NonNull
        @Override
        public ColorSense createFromParcel(@NonNull Parcel in) {
            return new ColorSense(in);
        }

        @NonNull
        @Override
        public ColorSense[] newArray(int size) {
            return new ColorSense[size];
        }
    };
    /**
     * The blue component of the color sense.
     * In most cases this will probably be sent as a {@link Float} or {@link Double}.
     */
    private final Number senseBlue;
    /**
     * The red component of the color sense.
     * In most cases this will probably be sent as a {@link Float} or {@link Double}.
     */
    private final Number senseRed;
    /**
     * The Green component of the color sense.
     * In most cases this will probably be sent as a {@link Float} or {@link Double}.
     */
    private final Number senseGreen;
    /**
     * The Clear component of the color sense.
     * In most cases this will probably be sent as a {@link Float} or {@link Double}.
     */
    private final Number senseClear;
    /**
     * The name of the sense reading.
     */
    public final String name;

    /**
     * An optional extensible component that's meant to be used as a C struct to store custom data.
     */
    private Bundle mUserDefinedBundle;

    /**
     * Constructs the color sense with the following parameters.
     *
     * @param clear the clear sense.
     * @param red   the red sense.
     * @param green the green sense.
     * @param blue  the blue sense.
     */
    public ColorSense(Number clear, Number red, Number green, Number blue, String name) {
        this.senseRed = red;
        this.senseGreen = green;
        this.senseBlue = blue;
        this.senseClear = clear;
        this.name = name;
    }

    /**
     * Constructs the color sense with the specified parcel.
     *
     * @param in incoming parcel.
     */
    private ColorSense(@NonNull Parcel in) {
        final double[] prims = new double[4];
        // writeToParcel writes a 4-element array in R, G, B, C order, so indices 0..3 map to red,
        // green, blue and clear. Components written as Float come back as Double.
        in.readDoubleArray(prims);

        senseRed = prims[0];
        senseGreen = prims[1];
        senseBlue = prims[2];
        senseClear = prims[3];

        name = in.readString();

        // The bundle follows the name, matching the write order.
        mUserDefinedBundle = in.readBundle();
    }

    /**
     * Gets the blue component of the color sense.
     *
     * @return the color sense's blue component.
     * @see com.welnemex.framework.node.reading.ColorSense#senseBlue
     */
    public final Number getSenseBlue() {
        return senseBlue;
    }

    /**
     * Gets the green component of the color sense.
     *
     * @return the color sense's green component.
     * @see com.welnemex.framework.node.reading.ColorSense#senseGreen
     */
    public final Number getSenseGreen() {
        return senseGreen;
    }

    /**
     * Gets the red component of the color sense.
     *
     * @return the color sense's red component.
     * @see com.welnemex.framework.node.reading.ColorSense#senseRed
     */
    public final Number getSenseRed() {
        return senseRed;
    }

    /**
     * Gets the Clear component of the color sense.
     *
     * @return the color sense's Clear component.
     * @see com.welnemex.framework.node.reading.ColorSense#senseClear
     */
    public final Number getSenseClear() {
        return senseClear;
    }

    /**
     * equals operator override to properly compare simple objects.
     *
     * @param o the parcel to compare to.
     * @return true if equal, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        // The name and the custom bundle are ignored, so two senses with equal components but
        // different names compare equal. A null component throws NullPointerException.
        if (o instanceof ColorSense) {
            ColorSense other = (ColorSense) o;
            // Number.equals also compares the boxed type: 1.0f and 1.0d are not equal. Because of
            // that, a sense restored from a Parcel (always Double) can differ from its Float-built
            // original.
            isEqual = other.getSenseBlue().equals(senseBlue) && other.getSenseGreen().equals(getSenseGreen()) &&
                    other.getSenseRed().equals(getSenseRed()) && this.getSenseClear().equals(other.getSenseClear());
        }
        return isEqual;
    }

    /**
     * A hash code of the four sense components.
     *
     * @return the hash of this object.
     */
    @Override
    public int hashCode() {
        int c = 44;

        // Multiplying every term by 44 keeps the hash consistent with equals, because the same
        // four components and no names feed both.
        int hash = c * this.senseBlue.hashCode();
        hash += this.senseGreen.hashCode() * c;
        hash += this.senseRed.hashCode() * c;

        return hash + this.senseClear.hashCode() * c;
    }

    /**
     * Gets a string representation of the color sense.
     *
     * @return the string representation of the color sense.
     */
    @NonNull
    @Override
    public String toString() {
        // default to c r g b
        return name + "( " + senseClear + " , " + senseRed + " , " + senseGreen + " , " + senseBlue + " ) ";

    }

    @Nullable
    public Bundle getCustomData() {
        return mUserDefinedBundle;
    }

    public void setCustomData(@Nullable Bundle b) {
        mUserDefinedBundle = b;
    }

    @NonNull
    public double[] toRGBArray() {
        return new double[]{getSenseRed().doubleValue(), getSenseGreen().doubleValue(), getSenseBlue().doubleValue()};
    }

    @NonNull
    public double[] toRGBCArray() {
        return new double[]{getSenseRed().doubleValue(), getSenseGreen().doubleValue(), getSenseBlue().doubleValue(), getSenseClear().doubleValue()};
    }

    @Nullable
    public VTRGBCReading toRGBInternal(@NonNull ChromaModuleInfo chromaDevice, @NonNull ColorConverter.Observer observer) {
        VTRGBCReading colorReading = null;

        try {
            // The model is normalized through Float, so "2" and "2.00" both become "2.0". A
            // non-numeric model throws NumberFormatException, which ends in the catch and gives
            // null.
            String deviceModel = Float.valueOf(chromaDevice.getModel()).toString();
            // Model 1.0 has no conversion and yields null.
            if (deviceModel.equals("1.0")) {

                colorReading = null;
            } else if (deviceModel.equals("1.1")) {
                colorReading = new ChromaReading.Chroma11Reading(new Date(), 0, this, chromaDevice);
            } else if (deviceModel.equals("2.0")) {
                colorReading = new ChromaReading.Chroma20Reading(new Date(), 0, this, chromaDevice);
            } else if (deviceModel.equals("2.1")) {
                colorReading = new ChromaReading.Chroma21Reading(new Date(), 0, this, observer, chromaDevice);
            } else if (deviceModel.equals("3.0")) {
                colorReading = new ChromaReading.Chroma30Reading(new Date(), 0, this, observer, chromaDevice);
            } else {
                System.out.print("Cannot create Color Reading");
                colorReading = null;
            }

            return colorReading;
        } catch (Exception ex) {
            Log.e("Node.Framework", "Cannot Perform Chroma Math for chroma. Details: " + chromaDevice.getSerialNumber() + ", " + chromaDevice.getModel() + " , " + chromaDevice.getBatch());
            return null;
        }
    }

    @Nullable
    public VTRGBCReading toRGBInternal(@NonNull ChromaModuleInfo chromaDevice) {
        return toRGBInternal(chromaDevice, ColorConverter.Observer.TWO_DEGREE);
    }

    public void sendToChromaService(@NonNull Bundle bundle) {

        // Message 1 is a plain sense.
        long msg = 1;

        // a bundle carrying a color library is sent as a different message
        if (bundle.containsKey(InternalColorMatch.ColorLibrary.class.getName()))
            msg = 2;
        // The bundle is mutated in place: the access key and this sense are added to the caller's
        // bundle.
        bundle.putString("com.welnemex.node.bundle.apiaccesskey", NodeApplication.getAPIAccessKey());
        bundle.putParcelable(ColorSense.class.getName(), this);
        NodeApplication.ChromaServiceClient serviceClient = NodeApplication.getChromaServiceClient();
        // A missing client or a negative send result throws. The message assumes the cause is a
        // missing initialize call.
        if(serviceClient == null || serviceClient.sendMessageInternal((int) msg, bundle) <= -1)
        {
            throw new RuntimeException("Unable to send sense to service. No API Key.....Did you call NodeApplication.initialize(context, string, string) or NodeApplication.initialize(context, string)");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        // The order here (RGBC array, then name, then bundle) is what the Parcel constructor
        // relies on.
        parcel.writeDoubleArray(toRGBCArray());
        parcel.writeString(name);
        parcel.writeBundle(mUserDefinedBundle);
    }
}
