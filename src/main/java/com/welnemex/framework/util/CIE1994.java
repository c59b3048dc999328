/*
 * Computes a weighted Lab colour difference in which the lightness, chroma and hue gaps are each
 * divided by a scale. The chroma and hue scales grow with the reference's chroma, so the same raw
 * gap counts for less among vivid colours. The constructor's type code picks the weights.
 */
package com.welnemex.framework.util;

import com.welnemex.framework.node.reading.ColorConverter;

/*
* Various functions used to process raw LAB values.
*
* CIE1994 comparison...
*/
public class CIE1994 implements LabComparator {

    /**
     * Type codes for the constructor. Any other value leaves K_1 and K_2 at zero, so both scales
     * stay 1 and the result equals the plain Euclidean distance.
     */
    public static int CIE_1994_TEXTILES_TYPE = 1;
    public static int CIE_1994_GRAPHIC_ARTS_TYPE = 2;

    private final int type;

    public CIE1994(int type) {
        this.type = type;
    }

    @Override
    public double compare(ColorConverter.Lab reference, ColorConverter.Lab sample) {
        if (reference.getIlluminate() != sample.getIlluminate()) sample = sample.toLab(reference.getIlluminate());

        double d_L = reference.getL() - sample.getL();
        double C_1 = Math.sqrt(Math.pow(reference.getA(), 2) + Math.pow(reference.getB(), 2));
        double C_2 = Math.sqrt(Math.pow(sample.getA(), 2) + Math.pow(sample.getB(), 2));

        double d_C = C_1 - C_2;
        double d_a = reference.getA() - sample.getA();
        double d_b = reference.getB() - sample.getB();
        // Hue gap is the a/b distance left after removing the chroma gap; abs keeps rounding from
        // giving a negative root argument.
        double d_h = Math.sqrt(Math.abs(Math.pow(d_a, 2) + Math.pow(d_b, 2) - Math.pow(d_C, 2)));
        double K_1 = 0.0;
        double K_2 = 0.0;
        double K_l = 1.0;
        double K_c = 1.0;
        double K_h = 1.0;

        if (type == CIE_1994_TEXTILES_TYPE) {
            K_1 = 0.048;
            K_2 = 0.014;
            K_l = 2.0;
        }
        else if (type == CIE_1994_GRAPHIC_ARTS_TYPE) {
            K_1 = 0.045;
            K_2 = 0.015;
        }

        double S_l = 1.0;
        // Example: graphic arts with reference chroma 5 gives S_c = 1.225 and S_h = 1.075.
        double S_c = 1.0 + K_1 * C_1;
        double S_h = 1.0 + K_2 * C_1;


        d_L = d_L / (K_l * S_l);
        d_C = d_C / (K_c * S_c);
        d_h = d_h / (K_h * S_h);

        return Math.sqrt(Math.pow(d_L, 2) + Math.pow(d_C, 2) + Math.pow(d_h, 2));
    }

    @Override
    public double[] elementCompare(ColorConverter.Lab reference, ColorConverter.Lab sample) {
        return new double[]{
                reference.getL() - sample.getL(),
                reference.getA() - sample.getA(),
                reference.getB() - sample.getB()};
    }
}
