package com.welnemex.framework.node.reading;

import android.os.Parcelable;

/**
 * Implementations must be Parcelable and carry a timestamp; the axis values share one Number type
 * T.
 */
public interface MotionReading<T extends Number> extends Parcelable, TimeStampReading {

    T getX();

    T getY();

    T getZ();

    /**
     *
     * @return double representing the motion reading milliseconds from device power on
     */
    double getMillis();
}
