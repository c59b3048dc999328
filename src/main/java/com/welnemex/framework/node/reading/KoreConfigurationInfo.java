/*
 * Holds the motion module's accelerometer, gyroscope and magnetometer settings as raw bytes in
 * immutable objects, one per part, so a caller gets the whole configuration at once. Nothing here
 * turns the bytes into units; only the field notes say what some of the codes mean.
 */
package com.welnemex.framework.node.reading;

/**
 * The motion module's settings as the NODE reports them in its KORECONF frame.
 */
public class KoreConfigurationInfo {

    public final Accelerometer accelerometer;
    public final Gyroscope gyroscope;
    public final Magnetometer magnetometer;

    public KoreConfigurationInfo(Accelerometer accelerometer, Gyroscope gyroscope, Magnetometer magnetometer) {
        this.accelerometer = accelerometer;
        this.gyroscope = gyroscope;
        this.magnetometer = magnetometer;
    }

    public static class Accelerometer {
        public final byte HighPassMode;
        public final byte HighPassFilterCutOff;
        public final byte DataRate;
        /**
         * 0 for 2 g, 1 for 4 g, else 8 g
         */
        public final byte Scale;

        /**
         * Takes mode, cut-off, rate and then scale, unlike Gyroscope, which takes rate first and
         * mode last. Because every parameter is a byte, swapping the two orders still compiles but
         * assigns the settings to the wrong fields.
         */
        public Accelerometer(byte highPassMode, byte highPassFilterCutOff, byte dataRate, byte scale) {
            HighPassMode = highPassMode;
            HighPassFilterCutOff = highPassFilterCutOff;
            DataRate = dataRate;
            Scale = scale;
        }
    }

    public static class Gyroscope {
        public final byte DataRate;
        public final byte HighPassFilterCutOff;
        /**
         * 0 for 250, 1 for 500, 2 or 3 for 2000 degrees a second
         */
        public final byte Scale;
        public final byte HighPassMode;

        /**
         * Takes rate, cut-off, scale and then mode, in that order.
         */
        public Gyroscope(byte dataRate, byte highPassFilterCutOff, byte scale, byte highPassMode) {
            DataRate = dataRate;
            HighPassFilterCutOff = highPassFilterCutOff;
            Scale = scale;
            HighPassMode = highPassMode;
        }
    }

    public static class Magnetometer {
        /**
         * 1 to 7, each with its own divisors
         */
        public final byte Gain;
        public final byte MinimumDataRate;

        public Magnetometer(byte gain, byte minimumDataRate) {
            Gain = gain;
            MinimumDataRate = minimumDataRate;
        }
    }
}
