/*
 * Shared contract for Lab colour metrics: one distance, or a per-channel breakdown, for two
 * colours.
 */
package com.welnemex.framework.util;

import com.welnemex.framework.node.reading.ColorConverter;

public interface LabComparator {
    public double compare(ColorConverter.Lab reference, ColorConverter.Lab sample);
    double[] elementCompare(ColorConverter.Lab reference, ColorConverter.Lab sample);
}
