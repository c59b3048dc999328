package com.welnemex.framework.chroma.service.datamodel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * This interface is used to define a class that
 * represents a group of similar products.
 *
 * AKA a library of products
 */
public interface Library {

    /**
     * The name of this library
     *
     * @return Name of the library.
     */
    @NonNull
    String getName();

    /**
     * The countries that this library applies to.
     *
     * @return A list of this library's related countries.
     */
    <T extends String> List<T> getCountriesList();

    /**
     * Represents this library's Manufacturer/Vendor Name
     *
     * @return This library's Vendor name
     */
    @NonNull
    String getColorVendor();

    /**
     * URL Reference of the vendor of this library.
     *
     * @return The vendor URL of this library.
     */
    @Nullable
    String getColorVendorUrl();

    /**
     * The type of physical color these swatches represent. (i.e. paint)
     */
    @Nullable
    String getPhysicalTextureType();
}
