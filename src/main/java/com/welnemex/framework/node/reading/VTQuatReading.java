/*
 * Holds one immutable, timestamped orientation quaternion, with q3 as the scalar part and q0, q1,
 * q2 as the vector part. It can return a unit-length copy, or yaw, pitch and roll in degrees.
 * convertToYPR normalizes first and then applies the quaternion-to-Euler formulas to the
 * normalized copy. Both derived readings keep this reading's timestamp and source.
 */
package com.welnemex.framework.node.reading;

import android.support.annotation.NonNull;

import java.util.Date;

public class VTQuatReading implements TimeStampReading {

    /**
     * q0, q1 and q2 are the x, y and z vector components; the conversion formulas in convertToYPR
     * depend on this order.
     */
    private final float q0;
    private final float q1;
    private final float q2;
    /**
     * Scalar (w) component.
     */
    private final float q3;
    private final Date mTimeStamp;
    /**
     * Returned by getTimeStampSource and copied into every reading derived from this one.
     */
    private final int source;


    @Override
    public Date getTimeStamp() {
        return mTimeStamp;
    }

    public VTQuatReading(Date timeStamp, float q0, float q1, float q2, float q3, int source) {
        mTimeStamp = timeStamp;
        this.source = source;
        this.q0 = q0;
        this.q1 = q1;
        this.q2 = q2;
        this.q3 = q3;
    }

    public float getQ0() {
        return q0;
    }

    public float getQ1() {
        return q1;
    }

    public float getQ2() {
        return q2;
    }

    public float getQ3() {
        return q3;
    }

    /**
     * Divides all four components by the Euclidean norm in double, casts them back to float and
     * returns a new reading with each component in its original slot. An all-zero quaternion gives
     * 0/0, so every component becomes NaN.
     */
    @NonNull
    public VTQuatReading normalize() {
        // Normalizing quaternion
        double norm = Math.sqrt(q3 * q3 + q0 * q0 + q1 * q1 + q2 * q2);
        double w = q3 / norm;
        double x = q0 / norm;
        double y = q1 / norm;
        double z = q2 / norm;

        // construct new normalized VTQuatReading
        return new VTQuatReading(this.mTimeStamp, (float) x, (float) y, (float) z, (float) w, this.source);
    }

    /**
     * For the identity (0, 0, 0, 1), all three angles are 0. For q2 = q3 ≈ 0.7071, yaw is atan2(1,
     * 0) = 90 degrees, while roll and pitch stay 0.
     */
    @NonNull
    public VTYPRReading convertToYPR() {

        VTQuatReading normQuat = VTQuatReading.this.normalize();

        float rollRad;
        float rollDeg;
        // Radians-to-degrees factor, about 57.2958.
        float conversionConstant = (float) (180 / Math.PI);

        rollRad = (float) (Math.atan2((2.0 * (normQuat.q3 * normQuat.q0 + normQuat.q1 * normQuat.q2)), 1 - (2 * (normQuat.q0 * normQuat.q0 + normQuat.q1 * normQuat.q1))));
        rollDeg = rollRad * conversionConstant;

        // Rounding can push the argument past 1 near a pitch of plus or minus 90 degrees, so it is
        // clamped to keep asin from returning NaN.
        float pitch_asin = (float) (Math.asin(Math.max(-1.0, Math.min(1.0, 2.0 * (normQuat.q3 * normQuat.q1 - normQuat.q0 * normQuat.q2)))));
        float pitchDeg = pitch_asin * conversionConstant;

        float yawRad = (float) (Math.atan2((2.0 * (normQuat.q3 * normQuat.q2 + normQuat.q0 * normQuat.q1)), 1 - (2 * (normQuat.q1 * normQuat.q1 + normQuat.q2 * normQuat.q2))));
        float yawDeg = yawRad * conversionConstant;
        return new VTYPRReading(this.mTimeStamp, yawDeg, pitchDeg, rollDeg, this.source);

    }

    @Override
    public int getTimeStampSource() {
        return this.source;
    }

}
