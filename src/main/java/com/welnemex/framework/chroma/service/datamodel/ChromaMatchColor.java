/*
 * Holds one color-match result (a library swatch, its Lab value, its library and the deltaE
 * distance) and carries it across Android parcels. Lab travels as a nested Parcelable. The swatch
 * and library are written as protobuf bytes, each with a length before it. The Parcel constructor
 * reads the fields back in exactly the order writeToParcel writes them. The display color is not
 * stored but computed on each call from the swatch's vendor RGB.
 */
package com.welnemex.framework.chroma.service.datamodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.protobuf.InvalidProtocolBufferException;
import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.service.util.ChromaUtils;
import com.welnemex.framework.node.reading.ColorConverter;

/**
 * Parcelable Colormatch Class
 *
 *
 * This class contains:
 * - a {@link InternalColorMatch.ColorLibrary.LibrarySwatch} Color Library Swatch
 * - a {@link ColorConverter.Lab} LAB Color
 * - a {@link InternalColorMatch.ColorLibrary} Color Library describing this
 *   Library Swatch
 */
public class ChromaMatchColor implements Parcelable, ColorMatch {

    /**
     * After unparceling this is null if the swatch bytes fail to parse; library behaves the same
     * way.
     */
    private final InternalColorMatch.ColorLibrary.LibrarySwatch swatch;
    private final InternalColorMatch.ColorLibrary               library;
    private final ColorConverter.Lab                            lab;
    private final double                                        deltaE;

    @Override
    public InternalColorMatch.ColorLibrary.LibrarySwatch getProduct() {
        return swatch;
    }

    @NonNull
    @Override
    public InternalColorMatch.ColorLibrary getLibrary() {
        return library;
    }

    @NonNull
    public InternalColorMatch.ColorLibrary.LibrarySwatch getSwatch() {
        return swatch;
    }

    @NonNull
    public ColorConverter.Lab getLab() {
        return lab;
    }

    /**
     * Delegates to ChromaUtils.getColor, which divides the vendor R, G and B by 255 and converts
     * them as D65 sRGB to an int color, so a vendor value of 255 becomes 1.0.
     */
    public int getColor() {
        return ChromaUtils.getColor(swatch);
    }

    public double getDeltaE() {
        return deltaE;
    }

    /**
     * library is not annotated NonNull, but writeToParcel calls library.toByteArray(), so an
     * instance that gets parcelled needs a non-null library.
     */
    public ChromaMatchColor(@NonNull InternalColorMatch.ColorLibrary.LibrarySwatch swatch,
                            @NonNull ColorConverter.Lab lab,
                            InternalColorMatch.ColorLibrary library,
                            double deltaE) {
        this.swatch  = swatch;
        this.lab     = lab;
        this.library = library;
        this.deltaE  = deltaE;
    }

    public ChromaMatchColor(@NonNull Parcel in) {
        // Must mirror writeToParcel: deltaE, then lab, then swatch and library as protobuf bytes,
        // each preceded by its length.
        this.deltaE = in.readDouble();
        this.lab    = in.readParcelable(ColorConverter.Lab.class.getClassLoader());

        InternalColorMatch.ColorLibrary.LibrarySwatch parsedSwatch = null;
        try {
            // The buffer is sized from the explicit length int, because Parcel.readByteArray
            // requires the array length to match the length stored by writeByteArray.
            byte[] swatchBytes = new byte[in.readInt()];
            in.readByteArray(swatchBytes);
            parsedSwatch = InternalColorMatch.ColorLibrary.LibrarySwatch.parseFrom(swatchBytes);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        } finally {
            // Assigning in finally sets the final field even when parsing throws, in which case it
            // is left null.
            this.swatch = parsedSwatch;
        }
        InternalColorMatch.ColorLibrary parsedLibrary = null;
        try {
            byte[] libraryBytes = new byte[in.readInt()];
            in.readByteArray(libraryBytes);
            parsedLibrary = InternalColorMatch.ColorLibrary.parseFrom(libraryBytes);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        } finally {
            this.library = parsedLibrary;
        }
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags){
        out.writeDouble(deltaE);
        out.writeParcelable(lab, 0);

        byte[] swatchBytes  = swatch.toByteArray();
        // This extra int before each byte array is what the reading constructor uses to size its
        // buffer.
        out.writeInt(swatchBytes.length);
        out.writeByteArray(swatchBytes);

        byte[] libraryBytes = library.toByteArray();
        out.writeInt(libraryBytes.length);
        out.writeByteArray(libraryBytes);
    }

    public static final Parcelable.Creator<ChromaMatchColor> CREATOR = new Parcelable.Creator<ChromaMatchColor>(){

        @NonNull
        @Override
        public ChromaMatchColor createFromParcel(@NonNull Parcel in) {
            return new ChromaMatchColor(in);
        }

        @NonNull
        @Override
        public ChromaMatchColor[] newArray(int size) {
            return new ChromaMatchColor[size];
        }
    };

    @Override
    public String toString() {
        return swatch.getFriendlyName();
    }
}
