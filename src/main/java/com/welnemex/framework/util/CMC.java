/*
 * Computes the CMC colour difference. The lightness gap is divided by l times a lightness scale,
 * the chroma gap by c times a chroma scale, and the hue term is unweighted. Every scale comes from
 * the reference colour alone, so swapping the arguments can change the result.
 */
package com.welnemex.framework.util;

import com.welnemex.framework.node.reading.ColorConverter;

/*
 * Various functions used to process raw LAB values.
 *
 * CMC(l:c) comparison...
 */
public class CMC implements LabComparator {

    // the l parameter
    private final double l;
    // the c parameter
    private final double c;

    /**
     * Larger l or c shrinks the lightness or chroma contribution.
     */
    public CMC(double l, double c) {
        this.l = l;
        this.c = c;
    }

    @Override
    public double compare(ColorConverter.Lab reference, ColorConverter.Lab sample) {
        if (reference.getIlluminate() != sample.getIlluminate()) sample = sample.toLab(reference.getIlluminate());

        double L1 = reference.getL();
        double L2 = sample.getL();
        double a1 = reference.getA();
        double a2 = sample.getA();
        double b1 = reference.getB();
        double b2 = sample.getB();

        double c1 = Math.sqrt(Math.pow(a1, 2) + Math.pow(b1, 2));
        double c2 = Math.sqrt(Math.pow(a2, 2) + Math.pow(b2, 2));

        double deltaL = -L1 + L2;
        double deltaA = -a1 + a2;
        double deltaB = -b1 + b2;
        double deltaC = -c1 + c2;
        // Hue gap is the a/b distance left after removing the chroma gap; abs guards against a
        // tiny negative from rounding.
        double deltaH = Math.sqrt(Math.abs(Math.pow(deltaA, 2) + Math.pow(deltaB, 2) - Math.pow(deltaC, 2)));

        double hueAngle = Math.toDegrees(Math.atan2(b1, a1));
        if (hueAngle < 0.0) hueAngle += 360.0;
        else if (hueAngle >= 360.0) hueAngle -= 360.0;

        double SL;
        // References darker than L 16 use a fixed 0.511; at L 50 the formula gives about 1.088.
        if (L1 < 16) {
            SL = 0.511;
        } else {
            SL = (0.040975 * L1) / (1 + (0.01765 * L1));
        }

        double SC = ((0.0638 * c1) / (1 + (0.0131 * c1))) + 0.638;

        double T;
        // T depends on the reference's hue angle; the band from 164 to 345 degrees uses a
        // different base and cosine offset.
        if (hueAngle >= 164 && hueAngle <= 345) {
            T = 0.56 + Math.abs(0.2 * Math.cos(Math.toRadians(168 + hueAngle)));
        } else {
            T = 0.36 + Math.abs(0.4 * Math.cos(Math.toRadians(35 + hueAngle)));
        }

        // F is 0 for a neutral reference with chroma 0, which makes SH equal SC, and it nears 1 as
        // chroma grows.
        double F = Math.sqrt(Math.pow(c1, 4) / (Math.pow(c1, 4) + 1900));
        double SH = SC * ((F * T) + 1 - F);

        double deltaECMC_1 = Math.pow(deltaL / (l * SL), 2);
        double deltaECMC_2 = Math.pow(deltaC / (c * SC), 2);
        double deltaECMC_3 = Math.pow(deltaH / (SH), 2);

        double deltaECMC = Math.sqrt(deltaECMC_1 + deltaECMC_2 + deltaECMC_3);

        return deltaECMC;
    }


    @Override
    public double[] elementCompare(ColorConverter.Lab reference, ColorConverter.Lab sample) {
        return new double[]{
                reference.getL() - sample.getL(),
                reference.getA() - sample.getA(),
                reference.getB() - sample.getB()};
    }
}
