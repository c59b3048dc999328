/*
 * Checks on pure red that BEST_MATCH gives red back, COMPLEMENTARY gives cyan, 180° round the hue
 * circle, and COORDINATING_TRIADIC gives green then blue, 120° and 240° round, each as an opaque
 * packed colour.
 */
package com.welnemex.framework.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoordinatingColorTechniqueTest {

    @Test
    public void coordinatingColoursTurnTheHue() {
        assertArrayEquals(new int[]{0xFFFF0000}, CoordinatingColorTechnique.similarColors(CoordinatingColorTechnique.BEST_MATCH, 0xFFFF0000));
        assertArrayEquals(new int[]{0xFF00FFFF}, CoordinatingColorTechnique.similarColors(CoordinatingColorTechnique.COMPLEMENTARY, 0xFFFF0000));
        assertArrayEquals(new int[]{0xFF00FF00, 0xFF0000FF}, CoordinatingColorTechnique.similarColors(CoordinatingColorTechnique.COORDINATING_TRIADIC, 0xFFFF0000));
    }
}
