/*
 * Holds one orientation reading as yaw, pitch and roll in degrees, with its time stamp and the
 * code of the clock that stamped it; none of the values can change once built.
 */
package com.welnemex.framework.node.reading;

import java.util.Date;

/**
 * An orientation as yaw, pitch and roll in degrees.
 */
public class VTYPRReading implements TimeStampReading {

    private final float yaw;
    private final float pitch;
    private final float roll;
    private final Date mTimeStamp;
    private final int source;

    /**
     * Unlike SensorReading's constructor, this one takes the time stamp first and the source last.
     * source uses the same 0, 1, 2 clock codes.
     */
    public VTYPRReading(Date timeStamp, float yaw, float pitch, float roll, int source) {
        this.mTimeStamp = timeStamp;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.source = source;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    @Override
    public Date getTimeStamp() {
        return mTimeStamp;
    }

    @Override
    public int getTimeStampSource() {
        return source;
    }
}
