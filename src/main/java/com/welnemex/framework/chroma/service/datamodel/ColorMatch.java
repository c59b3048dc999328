/*
 * Common view of a color-match result: matched product, its library, Lab value, display color and
 * deltaE distance.
 */
package com.welnemex.framework.chroma.service.datamodel;

import com.welnemex.framework.node.reading.ColorConverter;

public interface ColorMatch {
    <T extends Product> T getProduct();

    <T extends Library> T getLibrary();

    ColorConverter.Lab getLab();

    int getColor();

    double getDeltaE();
}
