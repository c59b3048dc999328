package com.welnemex.framework.web.chroma;

/**
 * One raw red, green and blue sense of a Chroma module, as stored in its calibration record.
 */
public class CalibrationItem {

    private Long redSense;
    private Long greenSense;
    private Long blueSense;

    public CalibrationItem(long red, long green, long blue) {
        this.redSense = red;
        this.greenSense = green;
        this.blueSense = blue;
    }

    public Long getRedSense() {
        return redSense;
    }

    public Long getGreenSense() {
        return greenSense;
    }

    public Long getBlueSense() {
        return blueSense;
    }

    /**
     * @return red, green and blue sense in that order
     */
    public double[] toArray() {
        // Unboxing throws NullPointerException if a sense is null; the constructor never leaves
        // one null.
        return new double[]{redSense, greenSense, blueSense};
    }
}
