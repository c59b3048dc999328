/*
 * Converts colours between CIE XYZ (white at Y = 100), CIELAB and companded RGB. Each value
 * carries the light and observer it is seen under. A change of light goes through adapt, which
 * uses the Bradford cone transform. XYZ to Lab divides by the tagged white before applying the Lab
 * curve. XYZ to RGB first adapts to the RGB space's own white, then applies that space's matrix
 * and companding. RGB to Lab runs these steps backwards, so XYZ, Lab and RGB can hand a colour to
 * each other without the caller adapting whites.
 */
package com.welnemex.framework.node.reading;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.welnemex.math.Matrix;

/**
 * Colour spaces the framework works in: CIE XYZ (white Y = 100), CIELAB and companded RGB.
 * Illuminants are changed with the Bradford transform.
 */
public final class ColorConverter {

    /**
     * Maps X, Y, Z to cone responses, and BRADFORD_INVERSE maps them back. The two must stay
     * inverses of each other, or adapt would shift even a colour whose source and destination
     * whites are equal.
     */
    static final double[][] BRADFORD = {{0.8951, 0.2664, -0.1614}, {-0.7502, 1.7135, 0.0367}, {0.0389, -0.0685, 1.0296}};
    static final double[][] BRADFORD_INVERSE = {{0.9869929, -0.1470543, 0.1599627}, {0.4323053, 0.5183603, 0.0492912}, {-0.0085287, 0.0400428, 0.9684867}};
    /**
     * EPSILON and KAPPA split the Lab curve into a cube-root part and a straight part. Their
     * product, 216 / 27 = 8, is the L at which Lab.toXYZ switches between the two.
     */
    private static final double EPSILON = 216.0 / 24389.0;
    private static final double KAPPA = 24389.0 / 27.0;

    private ColorConverter() {
    }

    /**
     * Each light holds one white per observer, picked by Observer ordinal: the first array is the
     * TWO_DEGREE white and the second the TEN_DEGREE white. Parcels store this enum's ordinal, so
     * reordering the constants changes what stored colours read back as.
     */
    public enum Illuminate {
        D50(new double[]{96.422, 100, 82.521}, new double[]{96.720, 100, 81.427}),
        D65(new double[]{95.047, 100, 108.883}, new double[]{94.811, 100, 107.304});

        private final double[][] whites;

        Illuminate(double[] twoDegree, double[] tenDegree) {
            whites = new double[][]{twoDegree, tenDegree};
        }

        /**
         * @return the white point X, Y, Z (Y = 100) of this light seen by the observer
         */
        double[] white(Observer observer) {
            // A new Observer constant needs a matching array in every light, or this index runs
            // past the end of whites.
            return whites[observer.ordinal()];
        }
    }

    /**
     * Standard observers; TWO_DEGREE comes first, callers fall back to values()[0].
     */
    public enum Observer {
        /**
         * Parcels store this ordinal too, and Illuminate indexes its whites by it, so the order of
         * these constants matters.
         */
        TWO_DEGREE, TEN_DEGREE
    }

    /**
     * Each space pairs a matrix from linear RGB to XYZ at Y = 1, the matrix back, and the light
     * those matrices are built for.
     */
    public enum RGBSpace {
        sRGB(new double[][]{{0.4124564, 0.3575761, 0.1804375}, {0.2126729, 0.7151522, 0.0721750}, {0.0193339, 0.1191920, 0.9503041}},
                new double[][]{{3.2404542, -1.5371385, -0.4985314}, {-0.9692660, 1.8760108, 0.0415560}, {0.0556434, -0.2040259, 1.0572252}},
                Illuminate.D65);

        private final double[][] toXYZ;
        private final double[][] fromXYZ;
        private final Illuminate white;

        RGBSpace(double[][] toXYZ, double[][] fromXYZ, Illuminate white) {
            this.toXYZ = toXYZ;
            this.fromXYZ = fromXYZ;
            this.white = white;
        }

        double compand(double linear) {
            // Below the threshold the curve is a straight line, above it a 1/2.4 power; for
            // example 0.001 gives 0.01292. The clamp to 0..1 cuts off out-of-gamut colours here,
            // so they can't round-trip.
            double v = linear <= 0.0031308 ? 12.92 * linear : 1.055 * Math.pow(linear, 1 / 2.4) - 0.055;
            return Math.min(1, Math.max(0, v));
        }

        /**
         * @return the space's white as its matrices take it, under the 2 degree observer
         */
        double[] whitePoint() {
            return white.white(Observer.TWO_DEGREE);
        }

        double linearize(double v) {
            // Undoes compand without clamping. For example 0.04 falls on the straight part and
            // gives 0.04 / 12.92, about 0.0031, while values above 0.04045 take the power curve.
            return v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
        }
    }

    /**
     * Bradford adaptation of one colour from the source white to the destination white.
     */
    @NonNull
    private static double[] adapt(double[] xyz, double[] sourceWhite, double[] destWhite) {
        double[] src = Matrix.multiply(BRADFORD, sourceWhite);
        double[] dest = Matrix.multiply(BRADFORD, destWhite);
        double[] cone = Matrix.multiply(BRADFORD, xyz);
        for (int i = 0; i < 3; i++) {
            // Scaling each cone response by the destination-to-source ratio maps the source white
            // exactly onto the destination white. The two whites must share a scale with each
            // other, while xyz keeps its own scale through the transform.
            cone[i] = cone[i] * dest[i] / src[i];
        }
        return Matrix.multiply(BRADFORD_INVERSE, cone);
    }

    /**
     * Shifts reference colours measured under D50 to a custom light.
     *
     * @param d50XYZ one X, Y, Z row per reference colour
     * @param rows   how many rows to take
     * @param white  white point of the custom light, Y = 1
     * @return a new rows x 3 matrix
     */
    @NonNull
    public static double[][] d50XYZ2CustomIlluminate(@NonNull double[][] d50XYZ, int rows, @NonNull double[] white) {
        // This white has Y = 1, so the white passed in must also have Y = 1, or every result is
        // scaled by the ratio of the two Y values.
        double[] d50White = {0.96422, 1, 0.82521};
        double[][] out = new double[rows][];
        // rows must not exceed d50XYZ.length, or the index runs past the array; input rows beyond
        // rows are ignored.
        for (int i = 0; i < rows; i++) {
            out[i] = adapt(d50XYZ[i], d50White, white);
        }
        return out;
    }

    /**
     * @return L, a, b under D50 and the 2 degree observer of an sRGB colour with channels 0 to 1
     */
    @NonNull
    public static double[] rgb2lab(double r, double g, double b) {
        // The sRGB channels are linearized and turned into XYZ under D65, the space's white, then
        // adapted to D50 before Lab is taken against the D50 2 degree white.
        return new RGB(r, g, b, Illuminate.D50, Observer.TWO_DEGREE, RGBSpace.sRGB).toLAB().toArray();
    }

    private static double labF(double t) {
        // At the white the ratio is 1 and cbrt gives 1, so toLab yields L = 116 - 16 = 100 and a =
        // b = 0.
        return t > EPSILON ? Math.cbrt(t) : (KAPPA * t + 16) / 116;
    }

    private static double labFInverse(double f) {
        double cube = f * f * f;
        // Cubes f and keeps the cube above EPSILON; otherwise it solves the straight part of labF
        // for t.
        return cube > EPSILON ? cube : (116 * f - 16) / KAPPA;
    }

    public static class XYZ implements Parcelable {
        private final double x, y, z;
        private final Illuminate illuminate;
        private final Observer observer;

        public XYZ(double x, double y, double z, Illuminate illuminate, Observer observer) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.illuminate = illuminate;
            this.observer = observer;
        }

        public XYZ(double[] xyz, Illuminate illuminate, Observer observer) {
            this(xyz[0], xyz[1], xyz[2], illuminate, observer);
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getZ() {
            return z;
        }

        public Illuminate getIlluminate() {
            return illuminate;
        }

        public Observer getObserver() {
            return observer;
        }

        double[] toArray() {
            return new double[]{x, y, z};
        }

        /**
         * @return this colour seen under another light, same observer
         */
        @NonNull
        public XYZ toXYZ(Illuminate target) {
            // Even when the light is unchanged, a new object is returned rather than this.
            if (target == illuminate) {
                return new XYZ(x, y, z, illuminate, observer);
            }
            // The whites from white(observer) have Y = 100, the same scale as x, y and z, so the
            // result stays on that scale.
            return new XYZ(adapt(toArray(), illuminate.white(observer), target.white(observer)), target, observer);
        }

        @NonNull
        public Lab toLab() {
            // Lab is relative to the colour's own tagged white, so Lab values compare only between
            // colours with the same light and observer.
            double[] white = illuminate.white(observer);
            double fx = labF(x / white[0]);
            double fy = labF(y / white[1]);
            double fz = labF(z / white[2]);
            return new Lab(116 * fy - 16, 500 * (fx - fy), 200 * (fy - fz), illuminate, observer);
        }

        @NonNull
        public RGB toRGB(RGBSpace space) {
            // Adapts to the space's white first, because fromXYZ is built for that white. The
            // division by 100 is needed because the space's matrices take Y = 1.
            double[] inSpaceWhite = adapt(toArray(), illuminate.white(observer), space.whitePoint());
            double[] linear = Matrix.multiply(space.fromXYZ, new double[]{inSpaceWhite[0] / 100, inSpaceWhite[1] / 100, inSpaceWhite[2] / 100});
            // The result keeps this colour's light and observer tags, not the space's, and
            // RGB.toLAB uses those tags to adapt back.
            return new RGB(space.compand(linear[0]), space.compand(linear[1]), space.compand(linear[2]), illuminate, observer, space);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(x);
            dest.writeDouble(y);
            dest.writeDouble(z);
            // The parcel holds x, y, z, then the light ordinal and the observer ordinal, and
            // createFromParcel must read them in this order.
            dest.writeInt(illuminate.ordinal());
            dest.writeInt(observer.ordinal());
        }

        public static final Parcelable.Creator<XYZ> CREATOR = new Parcelable.Creator<XYZ>() {
            @Override
            public XYZ createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so the three reads fill x, y and z in
                // the order they were written. An ordinal outside either enum throws
                // ArrayIndexOutOfBoundsException.
                return new XYZ(in.readDouble(), in.readDouble(), in.readDouble(),
                        Illuminate.values()[in.readInt()], Observer.values()[in.readInt()]);
            }

            @Override
            public XYZ[] newArray(int size) {
                return new XYZ[size];
            }
        };
    }

    public static class Lab implements Parcelable {
        private final double l, a, b;
        private final Illuminate illuminate;
        private final Observer observer;

        public Lab(double l, double a, double b, Illuminate illuminate, Observer observer) {
            this.l = l;
            this.a = a;
            this.b = b;
            this.illuminate = illuminate;
            this.observer = observer;
        }

        public Lab(double[] lab, Illuminate illuminate, Observer observer) {
            this(lab[0], lab[1], lab[2], illuminate, observer);
        }

        public double getL() {
            return l;
        }

        public double getA() {
            return a;
        }

        public double getB() {
            return b;
        }

        public Illuminate getIlluminate() {
            return illuminate;
        }

        public Observer getObserver() {
            return observer;
        }

        /**
         * @return a new L, a, b array
         */
        @NonNull
        public double[] toArray() {
            return new double[]{l, a, b};
        }

        @NonNull
        public XYZ toXYZ() {
            double[] white = illuminate.white(observer);
            // Starts from fy because L depends only on Y; fx and fz are then offset from fy by a /
            // 500 and -b / 200, reversing toLab.
            double fy = (l + 16) / 116;
            double fx = fy + a / 500;
            double fz = fy - b / 200;
            // Above L = 8 (KAPPA * EPSILON) the cube branch applies. For example L = 100 gives fy
            // = 1 and yr = 1, so Y equals the white's Y.
            double yr = l > KAPPA * EPSILON ? fy * fy * fy : l / KAPPA;
            return new XYZ(white[0] * labFInverse(fx), white[1] * yr, white[2] * labFInverse(fz), illuminate, observer);
        }

        /**
         * @return this colour seen under another light, same observer
         */
        @NonNull
        public Lab toLab(Illuminate target) {
            // Goes through XYZ because adapt works only on XYZ values.
            return toXYZ().toXYZ(target).toLab();
        }

        @NonNull
        public RGB toRGB(RGBSpace space) {
            return toXYZ().toRGB(space);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same layout and read order as the XYZ parcel.
            dest.writeDouble(l);
            dest.writeDouble(a);
            dest.writeDouble(b);
            dest.writeInt(illuminate.ordinal());
            dest.writeInt(observer.ordinal());
        }

        public static final Parcelable.Creator<Lab> CREATOR = new Parcelable.Creator<Lab>() {
            @Override
            public Lab createFromParcel(Parcel in) {
                return new Lab(in.readDouble(), in.readDouble(), in.readDouble(),
                        Illuminate.values()[in.readInt()], Observer.values()[in.readInt()]);
            }

            @Override
            public Lab[] newArray(int size) {
                return new Lab[size];
            }
        };
    }

    /**
     * Companded RGB with channels 0 to 1, tagged with the light and observer it is seen under.
     */
    public static class RGB {
        private final double r, g, b;
        private final Illuminate illuminate;
        private final Observer observer;
        private final RGBSpace space;

        public RGB(double r, double g, double b, Illuminate illuminate, Observer observer, RGBSpace space) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.illuminate = illuminate;
            this.observer = observer;
            this.space = space;
        }

        /**
         * @param color packed ARGB sRGB colour; alpha is ignored
         */
        public RGB(int color, Illuminate illuminate, Observer observer) {
            // For example, 0xFF8040 gives r = 1, g = 128 / 255 ≈ 0.502 and b = 64 / 255 ≈ 0.251.
            // The shifts and masks keep only the low 24 bits.
            this(((color >> 16) & 0xFF) / 255.0, ((color >> 8) & 0xFF) / 255.0, (color & 0xFF) / 255.0,
                    illuminate, observer, RGBSpace.sRGB);
        }

        private static int channel(double v) {
            // Clamps before scaling, so 1.2 gives 255 and -0.1 gives 0; 0.5 gives round(127.5) =
            // 128.
            return (int) Math.round(Math.min(1, Math.max(0, v)) * 255);
        }

        public int getRed() {
            return channel(r);
        }

        public int getGreen() {
            return channel(g);
        }

        public int getBlue() {
            return channel(b);
        }

        /**
         * @return opaque packed ARGB colour
         */
        public int getColor() {
            // Alpha is set to 0xFF whatever the channels are.
            return 0xFF000000 | (getRed() << 16) | (getGreen() << 8) | getBlue();
        }

        @NonNull
        public String toHexString() {
            // Masking drops alpha so exactly six hex digits print; for example, 0xFF102030 becomes
            // #102030.
            return String.format("#%06X", getColor() & 0xFFFFFF);
        }

        @NonNull
        public Lab toLAB() {
            // Reverses XYZ.toRGB: linearize, apply toXYZ, scale to Y = 100, then adapt from the
            // space's white to this colour's tagged white before taking Lab.
            double[] linear = {space.linearize(r), space.linearize(g), space.linearize(b)};
            double[] xyz = Matrix.multiply(space.toXYZ, linear);
            double[] scaled = {xyz[0] * 100, xyz[1] * 100, xyz[2] * 100};
            return new XYZ(adapt(scaled, space.whitePoint(), illuminate.white(observer)), illuminate, observer).toLab();
        }
    }
}
