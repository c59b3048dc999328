/*
 * Converts database cursor rows into color-library protobuf messages and ChromaMatchColor results,
 * and joins library ids into a delimited string. Each converter reads a fixed run of columns
 * starting at a given offset, so one joined row can hold several records side by side.
 * toChromaMatchColor chooses those offsets by checking whether the row begins with stored Lab
 * columns. Only toColorLibraries moves the cursor; the other converters read whichever row it is
 * positioned on.
 */
package com.welnemex.framework.chroma.service.util;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.service.datamodel.ChromaMatchColor;
import com.welnemex.framework.node.reading.ColorConverter;

import java.util.ArrayList;
import java.util.List;

public class CursorHelper {

    /**
     * Join the ids of the libraries, each followed by the delimiter,
     * and drop the last character.
     */
    public static String join(String joinStr, List<InternalColorMatch.ColorLibrary> colorLibraries) {
        // An empty list returns the empty string.
        String query = "";
        if (colorLibraries.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (InternalColorMatch.ColorLibrary library : colorLibraries) {
                stringBuilder.append(String.format("%d%s", library.getId(), joinStr));
            }
            // Removes only the final character, so a single-character delimiter leaves no trailing
            // separator: ids 3 and 7 with "," build "3,7," and become "3,7".
            query = stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "").toString();
        }

        return query;
    }

    /**
     * Create a new {@link InternalColorMatch.ColorLibrary}
     * from the provided {@link Cursor}
     *
     * @param  cursor The cursor to create an object from.
     * @param  offset Cursor index to begin parsing at.
     * @return {@link InternalColorMatch.ColorLibrary}
     */
    @NonNull
    public static InternalColorMatch.ColorLibrary toColorLibrary(Cursor cursor, int offset) {
        // Compares the number of columns remaining from offset against 7.
        if(cursor.getColumnCount() - offset < 7) {
            throw new IllegalArgumentException(
                    "Cursor does not contain all library swatch fields. expected: "
                            + 7 + " actual: " + (cursor.getColumnCount() - offset));
        }

        // Column order from offset: id, vendor, name, description, created, updated, texture type,
        // vendor URL; the two timestamps are read as int.
        return InternalColorMatch.ColorLibrary.newBuilder()
                .setId(cursor.getInt(0 + offset))
                .setColorVendor(cursor.getString(1 + offset))
                .setName(cursor.getString(2 + offset))
                .setDescription(cursor.getString(3 + offset))
                .setCreatedAt(cursor.getInt(4 + offset))
                .setUpdatedAt(cursor.getInt(5 + offset))
                .setPhysicalTextureType(cursor.getString(6 + offset))
                .setColorVendorUrl(cursor.getString(7 + offset))
                .build();
    }

    @NonNull
    public static List<InternalColorMatch.ColorLibrary> toColorLibraries(Cursor cursor, int offset) {
        // Checked once for the whole cursor, since every row has the same columns.
        if(cursor.getColumnCount() - offset < 7) {
            throw new IllegalArgumentException(
                    "Cursor does not contain all library swatch fields. expected: "
                            + 7 + " actual: " + (cursor.getColumnCount() - offset));
        }

        List<InternalColorMatch.ColorLibrary> libraries = new ArrayList<>();
        // Walks from the first row until past the last, leaving the cursor after the last row; an
        // empty cursor yields an empty list.
        if(cursor.moveToFirst()) {
            while(!cursor.isAfterLast()) {
                InternalColorMatch.ColorLibrary library = toColorLibrary(cursor, offset);
                libraries.add(library);
                cursor.moveToNext();
            }
        }
        return libraries;
    }

    /**
     * Create a new {@link InternalColorMatch.ColorLibrary.LibrarySwatch}
     * from the provided {@link Cursor}
     *
     * @param  cursor The cursor to create an object from.
     * @param  offset Cursor index to begin parsing at.
     * @return {@link InternalColorMatch.ColorLibrary.LibrarySwatch}
     */
    @NonNull
    public static InternalColorMatch.ColorLibrary.LibrarySwatch
    toLibrarySwatch(Cursor cursor, int offset) {

        if(cursor.getColumnCount() - offset < 11) {
            throw new IllegalArgumentException(
                    "Cursor does not contain all library swatch fields. expected: "
                            + 11 + " actual: " + (cursor.getColumnCount() - offset));
        }

        // Columns from offset: id, friendly name, code, order, level 3, 2 and 1 indexes, metadata,
        // vendor R, G and B, then library id, at offsets 0 to 11.
        return InternalColorMatch.ColorLibrary.LibrarySwatch.newBuilder()
                .setId(cursor.getInt(0 + offset))
                .setFriendlyName(cursor.getString(1 + offset))
                .setCode(cursor.getString(2 + offset))
                .setOrder(cursor.getFloat(3 + offset))
                .setLevel3Index(cursor.getInt(4 + offset))
                .setLevel2Index(cursor.getInt(5 + offset))
                .setLevel1Index(cursor.getInt(6 + offset))
                .setMetadata(cursor.getString(7 + offset))
                .setVendorR(cursor.getFloat(8 + offset))
                .setVendorG(cursor.getFloat(9 + offset))
                .setVendorB(cursor.getFloat(10 + offset))
                .setColorLibraryId(cursor.getInt(11 + offset))
                .build();
    }

    public static ChromaMatchColor toChromaMatchColor(Cursor cursor, double deltaE) {
        ChromaMatchColor color;
        // getColumnIndex returns -1 for a missing column; 0 means the row begins with a stored D50
        // Lab triple.
        if(cursor.getColumnIndex("d50LabL") == 0) {
            ColorConverter.Lab swatchLAB = new ColorConverter.Lab(
                    cursor.getFloat(0), cursor.getFloat(1), cursor.getFloat(2),
                    ColorConverter.Illuminate.D50, ColorConverter.Observer.TWO_DEGREE);

            // Lab takes columns 0 to 2, so the swatch spans columns 3 to 14 and the library starts
            // at 15.
            InternalColorMatch.ColorLibrary.LibrarySwatch swatch
                    = CursorHelper.toLibrarySwatch(cursor, 3);

            InternalColorMatch.ColorLibrary library
                    = CursorHelper.toColorLibrary(cursor, 15);

            color = new ChromaMatchColor(swatch, swatchLAB, library, deltaE);

        }else{
            // Without Lab columns the swatch spans columns 0 to 11 and the library starts at 12.
            InternalColorMatch.ColorLibrary.LibrarySwatch swatch
                    = CursorHelper.toLibrarySwatch(cursor, 0);

            InternalColorMatch.ColorLibrary library
                    = CursorHelper.toColorLibrary(cursor, 12);

            // Derives Lab from the vendor RGB scaled to 0..1 (255 becomes 1.0), tagged D50 and
            // two-degree like the stored-Lab branch.
            ColorConverter.Lab lab = new ColorConverter.Lab(
                    ColorConverter.rgb2lab(swatch.getVendorR() / 255f, swatch.getVendorG() / 255f,
                            swatch.getVendorB() / 255f),
                    ColorConverter.Illuminate.D50, ColorConverter.Observer.TWO_DEGREE);

            color = new ChromaMatchColor(swatch, lab, library, deltaE);
        }

        return color;
    }
}
