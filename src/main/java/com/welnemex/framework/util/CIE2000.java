/*
 * Computes the CIE 2000 colour difference between two Lab colours, with all three weighting
 * factors fixed at 1. The Lab overload converts the second colour to the first one's illuminant
 * and passes both triples to the numeric overload. That overload stretches a by a chroma-based
 * factor, derives mean lightness, chroma and hue, and combines the scaled differences with a
 * rotation term that couples chroma and hue.
 */
package com.welnemex.framework.util;

import com.welnemex.framework.node.reading.ColorConverter;

/*
* Various functions used to process raw LAB values.
*
* CIE2000 comparison...
*/
public class CIE2000 implements LabComparator {

    @Override
    public double compare(ColorConverter.Lab l1, ColorConverter.Lab l2) {
        if (l1.getIlluminate() != l2.getIlluminate()) l2 = l2.toLab(l1.getIlluminate());
        return compare(l1.getL(), l1.getA(), l1.getB(), l2.getL(), l2.getA(), l2.getB());
    }

    public double compare(double L, double a, double b, double rL, double ra, double rb) {
        double avg_lp = (L + rL) / 2.0;
        double c1 = Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
        double c2 = Math.sqrt(Math.pow(ra, 2) + Math.pow(rb, 2));
        double avg_c = (c1 + c2) / 2.0;
        // g stretches a before chroma and hue are taken. For mean chroma 25 the root is about
        // 0.707, so g is about 0.146, and g approaches 0 as chroma grows.
        double g = (1 - Math.sqrt(Math.pow(avg_c, 7) / (Math.pow(avg_c, 7) + Math.pow(25, 7)))) / 2.0;
        double a1p = a * (1.0 + g);
        double a2p = ra * (1.0 + g);
        double c1p = Math.sqrt(Math.pow(a1p, 2) + Math.pow(b, 2));
        double c2p = Math.sqrt(Math.pow(a2p, 2) + Math.pow(rb, 2));
        double avg_cp = (c1p + c2p) / 2.0;
        double h1p = Math.toDegrees(Math.atan2(b, a1p));
        if (h1p < 0) h1p += 360.0;
        double h2p = Math.toDegrees(Math.atan2(rb, a2p));
        if (h2p < 0) h2p += 360.0;
        double avg_hp;
        // Hues are averaged around the short arc: 300 and 20 differ by 280, so the mean becomes
        // (300 + 20 + 360) / 2 = 340.
        if (Math.abs(h1p - h2p) > 180) {
            avg_hp = (h1p + h2p + 360.0) / 2.0;
        } else {
            avg_hp = (h1p + h2p) / 2.0;
        }
        double t = 1 - (0.17 * Math.cos(Math.toRadians(avg_hp - 30))) + (0.24 * Math.cos(Math.toRadians(2 * avg_hp))) + (0.32 * Math.cos(Math.toRadians(3 * avg_hp + 6))) - (0.2 * Math.cos(Math.toRadians(4 * avg_hp - 63)));
        double delta_hp = h2p - h1p;
        // Wraps the hue gap into -180..180; for hues 300 and 20 the raw -280 becomes 80.
        if (Math.abs(delta_hp) > 180) {
            if (h2p <= h1p) {
                delta_hp += 360.0;
            } else {
                delta_hp -= 360.0;
            }
        }

        double delta_lp = rL - L;
        double delta_cp = c2p - c1p;
        delta_hp = 2.0 * Math.sqrt(c1p * c2p) * Math.sin(Math.toRadians(delta_hp) / 2.0);

        // Lightness scale is 1 at mean L 50 and grows away from it, to about 1.29 at 70.
        double s_l = 1.0 + ((0.015 * Math.pow(avg_lp - 50, 2)) / Math.sqrt(20.0 + Math.pow(avg_lp - 50, 2)));
        double s_c = 1.0 + 0.045 * avg_cp;
        double s_h = 1.0 + 0.015 * avg_cp * t;

        double delta_ro = 30.0 * Math.exp(-Math.pow((avg_hp - 275.0) / 25.0, 2));
        double r_c = 2.0 * Math.sqrt(Math.pow(avg_cp, 7) / (Math.pow(avg_cp, 7) + Math.pow(25.0, 7)));
        double r_t = -r_c * Math.sin(2.0 * Math.toRadians(delta_ro));
        double kl = 1.0;
        double kc = 1.0;
        double kh = 1.0;

        return Math.sqrt(
                Math.pow((delta_lp / (s_l * kl)), 2) +
                        Math.pow((delta_cp / (s_c * kc)), 2) +
                        Math.pow((delta_hp / (s_h * kh)), 2) +
                        (r_t * (delta_cp / (s_c * kc)) * (delta_hp / (s_h * kh))));
    }

    @Override
    public double[] elementCompare(ColorConverter.Lab reference, ColorConverter.Lab sample) {
        return new double[]{
                reference.getL() - sample.getL(),
                reference.getA() - sample.getA(),
                reference.getB() - sample.getB()};
    }
}
