/*
 * Checks the colour-difference formulas and the conversions between Lab, XYZ and RGB against fixed
 * expected values. Each Lab built by lab() uses D65 light and the 2° observer, so the difference
 * formulas compare colours under one white unless a line converts them first.
 */
package com.welnemex.framework.node.reading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welnemex.framework.node.reading.ColorConverter.Illuminate;
import com.welnemex.framework.node.reading.ColorConverter.Lab;
import com.welnemex.framework.node.reading.ColorConverter.Observer;
import com.welnemex.framework.util.CIE1976;
import com.welnemex.framework.util.CIE1994;
import com.welnemex.framework.util.CIE2000;
import com.welnemex.framework.util.CMC;

import org.junit.Test;

public class ColourMathsTest {

    private static Lab lab(double l, double a, double b) {
        return new Lab(l, a, b, Illuminate.D65, Observer.TWO_DEGREE);
    }

    @Test
    public void colourDifferencesOfAReferencePair() {
        Lab reference = lab(50, 2.5, 0);
        Lab sample = lab(73, 25, -18);
        // The 1976 difference is the straight Lab distance: ΔL 23, Δa 22.5 and Δb -18 give
        // sqrt(529 + 506.25 + 324) = sqrt(1359.25) ≈ 36.868.
        assertEquals(36.868, new CIE1976().compare(reference, sample), 0.001);
        // Chroma is 2.5 for the reference and sqrt(949) ≈ 30.81 for the sample, so ΔC ≈ 28.31 and
        // ΔH² ≈ 29.02; graphic arts weighs them by the reference's chroma: sqrt(23² +
        // (28.31/1.1125)² + 29.02/1.0375²) ≈ 34.689.
        assertEquals(34.689, new CIE1994(CIE1994.CIE_1994_GRAPHIC_ARTS_TYPE).compare(reference, sample), 0.001);
        // Textiles halves ΔL and uses the chroma weights 1.12 and 1.035: sqrt(11.5² +
        // (28.31/1.12)² + 29.02/1.035²) ≈ 28.250.
        assertEquals(28.250, new CIE1994(CIE1994.CIE_1994_TEXTILES_TYPE).compare(reference, sample), 0.001);
        assertEquals(37.923, new CMC(2, 1).compare(reference, sample), 0.001);
        // two colours on one hue line: rounding must not turn deltaH into NaN
        assertEquals(11.7148, new CMC(2, 1).compare(lab(50, 4, 8), lab(52, 10, 20)), 0.0001);
        assertEquals(27.1492, new CIE2000().compare(reference, sample), 0.0001);
        // the sample is seen under the reference's light first
        assertEquals(0, new CIE2000().compare(reference, reference.toLab(Illuminate.D50)), 1e-4);
    }

    @Test
    public void conversionsBetweenSpaces() {
        // These are the D65 2° white's coordinates, so they must map to L 100 with a and b at 0.
        assertArrayEquals(new double[]{100, 0, 0},
                new ColorConverter.XYZ(95.047, 100, 108.883, Illuminate.D65, Observer.TWO_DEGREE).toLab().toArray(), 1e-3);
        ColorConverter.RGB grey = lab(50, 0, 0).toRGB(ColorConverter.RGBSpace.sRGB);
        assertEquals(0xFF777777, grey.getColor());
        assertEquals("#777777", grey.toHexString());
        assertEquals(119, grey.getRed());
        assertArrayEquals(new double[]{53.24, 80.09, 67.20},
                new ColorConverter.RGB(0xFFFF0000, Illuminate.D65, Observer.TWO_DEGREE).toLAB().toArray(), 0.01);
        // vendor sRGB is taken to D50, where white stays white
        assertArrayEquals(new double[]{54.29, 80.81, 69.89}, ColorConverter.rgb2lab(1, 0, 0), 0.01);
        assertArrayEquals(new double[]{100, 0, 0}, ColorConverter.rgb2lab(1, 1, 1), 1e-3);
        // sRGB's matrices hold for D65 2°: a 10° colour is adapted from its own white
        assertArrayEquals(new double[]{100, 0, 0},
                new ColorConverter.RGB(0xFFFFFFFF, Illuminate.D65, Observer.TEN_DEGREE).toLAB().toArray(), 1e-3);
        assertEquals("#FFFFFF", new Lab(100, 0, 0, Illuminate.D65, Observer.TEN_DEGREE).toXYZ().toRGB(ColorConverter.RGBSpace.sRGB).toHexString());
        Lab orange = lab(60, 30, 50);
        assertArrayEquals(orange.toArray(), orange.toLab(Illuminate.D50).toLab(Illuminate.D65).toArray(), 1e-4);
        assertArrayEquals(orange.toArray(), orange.toXYZ().toLab().toArray(), 1e-9);
        // With 1 as the second argument, only the first of the two rows comes back, and the D50
        // white becomes the given white times 100.
        double[][] shifted = ColorConverter.d50XYZ2CustomIlluminate(new double[][]{{96.422, 100, 82.521}, {1, 2, 3}}, 1, new double[]{0.98, 1, 0.93});
        assertEquals(1, shifted.length);
        assertArrayEquals(new double[]{98, 100, 93}, shifted[0], 1e-3);
    }
}
