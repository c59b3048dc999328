package com.welnemex.framework.chroma.service.datamodel;

/**
 * This interface represents a single product from a chroma library.
 *
 */
public interface Product {

    /**
     * Display name of the product.
     */
    String getFriendlyName();

    String getCode();
}
