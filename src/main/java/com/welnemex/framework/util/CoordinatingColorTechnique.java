/*
 * Derives companion colours from an RGB colour by rotating its HSV hue while keeping saturation
 * and value. similarColor maps a scheme code to a rotation and returns the rotated colours as
 * packed ints. similarColors unpacks a packed colour first, and types lists the codes in order.
 */
package com.welnemex.framework.util;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/*
 * Uses the H value of the HSV color value to calculate similar colors.
 */
public abstract class CoordinatingColorTechnique {

    public static final int BEST_MATCH = 0;
    public static final int COORDINATING_TRIADIC = 1;
    public static final int COORDINATING_TETRADIC = 2;
    public static final int COORDINATING_ANALOGOUS = 3;
    public static final int COMPLEMENTARY = 4;
    public static final int SPLIT_COMPLEMENTARY = 5;

    /**
     * The private constructor means the class serves only as a holder for its static methods.
     */
    private CoordinatingColorTechnique() {

    }

    public static int[] similarColor(int type, int r, int g, int b) {
        int[] output;

        switch (type) {
            // Tetradic returns three colours: hue +90, hue -90, then the complement at +180.
            case COORDINATING_TETRADIC:
                int[] complementary = complementColors(r, g, b);
                int[] split = coordinateColors(r, g, b, 90f);
                output = new int[]{split[0], split[1], complementary[0]};
                break;
            case COORDINATING_TRIADIC:
                output = coordinateColors(r, g, b, 120f);
                break;
            case COORDINATING_ANALOGOUS:
                output = coordinateColors(r, g, b, 30f);
                break;
            case COMPLEMENTARY:
                output = complementColors(r, g, b);
                break;
            case SPLIT_COMPLEMENTARY:
                output = coordinateColors(r, g, b, 150f);
                break;
            // BEST_MATCH and any unknown code return the input colour as a single opaque entry.
            default:
                int rgb = Color.rgb(r, g, b);
                output = new int[]{rgb};
                break;
        }
        return output;
    }

    public static int[] similarColors(int type, int rgb) {
        // The alpha of the packed value is dropped; only the red, green and blue channels are
        // used.
        return similarColor(type, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    public static int[] complementColors(int r, int g, int b) {
        float[] hsv = new float[3];
        Color.RGBToHSV(r, g, b, hsv);
        hsv[0] = addDegrees(hsv[0], 180f);
        return new int[]{Color.HSVToColor(hsv)};
    }

    /**
     * Returns the hue rotated forward first, then backward. The same hsv array is reused, and only
     * its hue slot changes between conversions.
     */
    public static int[] coordinateColors(int r, int g, int b, float degreeVariance) {
        float[] hsv = new float[3];
        Color.RGBToHSV(r, g, b, hsv);
        float pad = addDegrees(hsv[0], degreeVariance);
        float nad = addDegrees(hsv[0], -1f * degreeVariance);
        hsv[0] = pad;
        int padColor = Color.HSVToColor(hsv);
        hsv[0] = nad;
        int nadColor = Color.HSVToColor(hsv);
        return new int[]{padColor, nadColor};
    }

    /**
     * Wraps a single rotation back into range: 300 + 90 = 390 becomes 30, and 20 - 30 = -10
     * becomes 350.
     */
    private static final float addDegrees(float degrees, float add) {
        float adjust = (degrees + add);

        if (adjust > 360f) {
            adjust -= 360f;
        } else if (adjust < 0f) {
            adjust += 360f;
        }

        return adjust;
    }

    /**
     * Builds a new list on each call, in the order of the constant values 0 to 5.
     */
    public static List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        types.add(CoordinatingColorTechnique.BEST_MATCH);
        types.add(CoordinatingColorTechnique.COORDINATING_TRIADIC);
        types.add(CoordinatingColorTechnique.COORDINATING_TETRADIC);
        types.add(CoordinatingColorTechnique.COORDINATING_ANALOGOUS);
        types.add(CoordinatingColorTechnique.COMPLEMENTARY);
        types.add(CoordinatingColorTechnique.SPLIT_COMPLEMENTARY);
        return types;
    }
}
