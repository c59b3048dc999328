/*
 * Measures colour difference as the straight Euclidean distance between two Lab points, after
 * moving the sample to the reference's illuminant.
 */
package com.welnemex.framework.util;

import com.welnemex.framework.node.reading.ColorConverter;

public class CIE1976 implements LabComparator{

    @Override
    public double compare(ColorConverter.Lab reference, ColorConverter.Lab sample) {
        if (reference.getIlluminate() != sample.getIlluminate()) sample = sample.toLab(reference.getIlluminate());

        // Example: reference (50, 10, 10) and sample (50, 13, 14) differ by (0, -3, -4), which
        // gives a distance of 5.
        return Math.sqrt(Math.pow((reference.getL() - sample.getL()), 2)
                + Math.pow((reference.getA() - sample.getA()), 2)
                + Math.pow((reference.getB() - sample.getB()), 2));
    }

    @Override
    public double[] elementCompare(ColorConverter.Lab reference, ColorConverter.Lab sample) {
        return new double[]{
                reference.getL() - sample.getL(),
                reference.getA() - sample.getA(),
                reference.getB() - sample.getB()};
    }
}
