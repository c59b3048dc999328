package com.welnemex.framework.node.reading;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Date;

/**
 * Motion reading holding double precision x, y and z values.
 */
public class PreciseMotionReading implements MotionReading<Double> {
    /**
     * Parcelable creator
     */
    public static final Creator<PreciseMotionReading> CREATOR = new Creator<PreciseMotionReading>() {
        @Override
        @NonNull
        public PreciseMotionReading createFromParcel(@NonNull Parcel in) {
            return new PreciseMotionReading(in);
        }

        @Override
        @NonNull
        public PreciseMotionReading[] newArray(int size) {
            return new PreciseMotionReading[size];
        }
    };
    /**
     * The timestamp is held as a double so that sub-millisecond times can survive; getTimeStamp
     * truncates it to whole milliseconds.
     */
    protected double millis;
    protected double x;
    protected double y;
    protected double z;
    protected int source;

    public PreciseMotionReading(double timestamp, double x, double y, double z, int source) {
        this.millis = timestamp;
        this.x = x;
        this.y = y;
        this.z = z;
        this.source = source;
    }

    public PreciseMotionReading(@NonNull Date date, double x, double y, double z, int source) {
        this.millis = date.getTime();
        this.x = x;
        this.y = y;
        this.z = z;
        this.source = source;
    }

    /**
     * @param millis Time from a target clock that reference the
     *               current {@link MotionReading#getTimeStampSource()}
     * @param x      Modular X Value
     * @param y      Modular Y Value
     * @param z      Modular Z Value
     * @param source Source the time is referencing
     * @see NodeEnums.ModuleTimingSource
     */
    public PreciseMotionReading(long millis, double x, double y, double z, int source) {
        // Unlike the double overload, this overload documents that millis is measured against the
        // clock named by source rather than always the local clock.
        this.millis = millis;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public PreciseMotionReading(@NonNull PreciseMotionReading reading) {
        // The copy goes through the getters, so a subclass that overrides them is copied by its
        // reported values.
        this(reading.getMillis(), reading.getX(), reading.getY(), reading.getZ(), reading.getTimeStampSource());
    }

    protected PreciseMotionReading(@NonNull Parcel in) {
        // Fields are read in the order writeToParcel writes them, x, y, z, millis, source, which
        // differs from the constructor argument order; both sides must change together.
        x = in.readDouble();
        y = in.readDouble();
        z = in.readDouble();
        millis = in.readDouble();
        source = in.readInt();
    }

    /**
     * Get local clock time of when reading was sampled.
     *
     * @return double value, milliseconds of local clock.
     */
    @Override
    public double getMillis() {
        return millis;
    }

    /**
     * Get local clock time of when reading was sampled.
     *
     * @return {@link Date} obj
     */
    @Override
    @NonNull
    public Date getTimeStamp() {
        return new Date((long) millis);
    }

    @Override
    public Double getX() {
        return x;
    }

    @Override
    public Double getY() {
        return y;
    }

    @Override
    public Double getZ() {
        return z;
    }

    @Override
    public int getTimeStampSource() {
        return source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeDouble(getX());
        parcel.writeDouble(getY());
        parcel.writeDouble(getZ());
        // The raw double field is written rather than getTimeStamp, so fractional milliseconds
        // survive parceling.
        parcel.writeDouble(millis);
        parcel.writeInt(getTimeStampSource());
    }
}
