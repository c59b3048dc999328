package com.welnemex.framework.web.chroma;

/**
 * One row of a Chroma adjustment lookup table: a reference Lab and the offset to take off colours
 * near it.
 */
public class LookupTableItem {

    /**
     * There are no setters or constructor here, so a default item holds all zeros unless its
     * fields are filled in directly.
     */
    private double l;
    private double a;
    private double b;
    private double deltaL;
    private double deltaA;
    private double deltaB;

    public double getL() {
        return l;
    }

    public double getA() {
        return a;
    }

    public double getB() {
        return b;
    }

    public double getDeltaL() {
        return deltaL;
    }

    public double getDeltaA() {
        return deltaA;
    }

    public double getDeltaB() {
        return deltaB;
    }
}
