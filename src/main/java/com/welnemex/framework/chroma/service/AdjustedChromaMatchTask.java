/*
 * Finds the library swatches whose stored RGB is nearest, by CIE2000 delta E, to a reference Lab
 * color, on a background thread. doInBackground first turns the reference into one or more D50 Lab
 * targets in generateReferenceColors. For each target it runs the swatch query, and match ranks
 * the rows and loads the full swatch records. The per-target lists are then interleaved rank by
 * rank and cut to mMaximumMatches. The result goes to the abstract onPostExecute, which subclasses
 * implement.
 */
package com.welnemex.framework.chroma.service;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.service.ChromaMatchDatabaseHelper.ColorLibraryContract;
import com.welnemex.framework.chroma.service.ChromaMatchDatabaseHelper.LibrarySwatchContract;
import com.welnemex.framework.chroma.service.datamodel.ChromaMatchColor;
import com.welnemex.framework.chroma.service.util.CursorHelper;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.ColorConverter.Illuminate;
import com.welnemex.framework.node.reading.ColorConverter.Lab;
import com.welnemex.framework.node.reading.ColorConverter.RGB;
import com.welnemex.framework.node.reading.ColorConverter.RGBSpace;
import com.welnemex.framework.util.CIE2000;
import com.welnemex.framework.util.CoordinatingColorTechnique;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Finds the library swatches closest to a reference Lab color, optionally widened to similar colors
 * by a coordinating color technique, and interleaves the matches of each reference color.
 */
public abstract class AdjustedChromaMatchTask extends AsyncTask<Void, Void, ArrayList<ChromaMatchColor>> {

    private final Context mContext;
    private final String libraryAccessKey;
    private final List<InternalColorMatch.ColorLibrary> mColorLibraries;
    /**
     * Zero matches against the reference color alone; any other value is passed to
     * CoordinatingColorTechnique.similarColors to widen the search.
     */
    private final int mMatchTechnique;
    /**
     * Caps both each per-target list built by match and the combined list returned by
     * doInBackground.
     */
    private final int mMaximumMatches;
    private final Lab mReferenceLab;

    protected AdjustedChromaMatchTask(Context context, String libraryAccessKey,
                                      List<InternalColorMatch.ColorLibrary> colorLibraries, Lab referenceLab,
                                      int maximumMatches, int matchingTechnique) {
        this.mContext = context;
        this.mColorLibraries = colorLibraries;
        this.mMaximumMatches = maximumMatches;
        this.libraryAccessKey = libraryAccessKey;
        this.mMatchTechnique = matchingTechnique;
        this.mReferenceLab = referenceLab;

    }

    @Override
    protected abstract void onPostExecute(ArrayList<ChromaMatchColor> result);

    @Override
    protected ArrayList<ChromaMatchColor> doInBackground(Void... ignore) {

        Lab[] referenceLabs = generateReferenceColors(mReferenceLab);

        ArrayList<ArrayList<ChromaMatchColor>> allChromaMatches = new ArrayList<>();

        for (Lab referenceLAB : referenceLabs) {
            // A fresh cursor is needed for every target because match reads its cursor to the end
            // and closes it.
            Cursor c = selectAllSwatchesRGBForMatch();
            // Stays null when the query returns no rows; the interleaving loop below skips null
            // lists.
            ArrayList<ChromaMatchColor> colors = null;

            if (c.moveToFirst()) {
                colors = match(c, referenceLAB, mMaximumMatches);
            }

            allChromaMatches.add(colors);
            c.close();
        }

        ArrayList<ChromaMatchColor> finalMatches = new ArrayList<>(mMaximumMatches);

        // Takes rank i from every list before rank i+1. Example with max 3, lists [a1,a2,a3] and
        // [b1,b2]: this builds a1,b1,a2,b2,a3.
        for (int i = 0; i < mMaximumMatches; i++) {
            for (ArrayList<ChromaMatchColor> chromaMatchColors : allChromaMatches) {
                if (chromaMatchColors != null && chromaMatchColors.size() > i)
                    finalMatches.add(chromaMatchColors.get(i));
            }
        }

        // Interleaving several lists can give more than the cap; the example above is trimmed to
        // a1,b1,a2.
        if (finalMatches.size() > mMaximumMatches) {
            finalMatches.subList(mMaximumMatches, finalMatches.size()).clear();
        }

        return finalMatches;
    }

    /**
     * Converts the reference to D50 first. With technique 0 that Lab is the only target. Otherwise
     * it is converted to an sRGB color int, expanded into related color ints, and each is turned
     * back into Lab using the D50 illuminant and the reference's observer.
     */
    private Lab[] generateReferenceColors(Lab referenceLAB) {
        if (referenceLAB.getIlluminate() != Illuminate.D50) {
            referenceLAB = referenceLAB.toLab(Illuminate.D50);
        }
        Lab[] lab;
        if (mMatchTechnique == 0) {
            lab = new Lab[1];
            lab[0] = referenceLAB;
        } else {
            RGB rgb = referenceLAB.toRGB(RGBSpace.sRGB);

            int[] colors = CoordinatingColorTechnique.similarColors(mMatchTechnique, rgb.getColor());

            lab = new Lab[colors.length];

            for (int i = 0; i < colors.length; i++) {
                lab[i] = new RGB(colors[i], referenceLAB.getIlluminate(), referenceLAB.getObserver()).toLAB();
            }
        }

        return lab;
    }

    /**
     * Returns R, G, B and swatch webID, in that column order, which match reads by index 0 to 3.
     * Only swatches in the requested libraries that are also linked to the access key are
     * returned. The key is a bound parameter, and the library ids are joined into the IN list.
     */
    private Cursor selectAllSwatchesRGBForMatch() {
        return ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase().rawQuery(
                "SELECT " +
                        LibrarySwatchContract.TABLE_NAME + "." + LibrarySwatchContract.VENDOR_R + ", " +
                        LibrarySwatchContract.TABLE_NAME + "." + LibrarySwatchContract.VENDOR_G + ", " +
                        LibrarySwatchContract.TABLE_NAME + "." + LibrarySwatchContract.VENDOR_B + ", " +
                        LibrarySwatchContract.TABLE_NAME + "." + LibrarySwatchContract.WEB_ID + " " +
                        "   FROM " + LibrarySwatchContract.TABLE_NAME + " " +
                        "           INNER JOIN " + ChromaMatchDatabaseHelper.ColorApiKeyColorLibraryContract.TABLE_NAME + "" +
                        " ON " + LibrarySwatchContract.TABLE_NAME + "." + LibrarySwatchContract.COLOR_LIBRARY_ID + "" +
                        "=" + ChromaMatchDatabaseHelper.ColorApiKeyColorLibraryContract.TABLE_NAME + "" +
                        "." + ChromaMatchDatabaseHelper.ColorApiKeyColorLibraryContract.COLOR_LIBRARY_WEB_ID + " " +
                        "   WHERE " +
                        ChromaMatchDatabaseHelper.ColorApiKeyColorLibraryContract.TABLE_NAME + "." +
                        ChromaMatchDatabaseHelper.ColorApiKeyColorLibraryContract.COLOR_LIBRARY_WEB_ID +

                        " IN (" + CursorHelper.join(",", mColorLibraries) + ") And " +
                        ChromaMatchDatabaseHelper.ColorApiKeyColorLibraryContract.TABLE_NAME + "" +
                        "." + ChromaMatchDatabaseHelper.ColorApiKeyColorLibraryContract.LIBRARY_KEY +
                        "=?", new String[]{libraryAccessKey});
    }

    /**
     * The cursor must already be on its first row, and this method closes it. Ranked results come
     * back nearest first, with at most maxMatches entries. Because the map is keyed by delta E,
     * two swatches with exactly the same distance keep only the later one.
     */
    public ArrayList<ChromaMatchColor> match(@NonNull Cursor c, @NonNull Lab referenceLAB, int maxMatches) {
        // Orders keys ascending, so the first entry is the smallest delta E and the last is the
        // worst kept match.
        TreeMap<Double, Integer> colors = new TreeMap<>(new Comparator<Double>() {

            @Override
            public int compare(@NonNull Double lhs, @NonNull Double rhs) {
                return Double.compare(lhs, rhs);
            }
        });

        final CIE2000 deltaEComparator = new CIE2000();

        while (!c.isAfterLast()) {
            // Stored vendor channels are 0 to 255 and are scaled to 0 to 1 for rgb2lab; for
            // example 255 becomes 1.0 and 51 becomes 0.2.
            double[] sampleLAB = ColorConverter.rgb2lab(
                    c.getFloat(0) / 255.0f,
                    c.getFloat(1) / 255.0f,
                    c.getFloat(2) / 255.0f);

            double deltaE = deltaEComparator.compare(
                    referenceLAB.getL(), referenceLAB.getA(), referenceLAB.getB(),
                    sampleLAB[0], sampleLAB[1], sampleLAB[2]);

            // Fills the map until it holds maxMatches entries. After that, a sample enters only if
            // it is no worse than the current worst, which is then evicted. Example with max 2
            // holding {1.5, 3.0}: a sample at 2.0 is put in and 3.0 is polled, leaving {1.5, 2.0}.
            if (colors.size() < maxMatches) {
                colors.put(deltaE, c.getInt(3));
            } else {
                if (colors.lastEntry().getKey() >= deltaE) {
                    colors.put(deltaE, c.getInt(3));
                    colors.pollLastEntry();
                }
            }

            c.moveToNext();
        }
        c.close();

        // now we got the colors

        ArrayList<ChromaMatchColor> chromaMatchColors = new ArrayList<>(maxMatches);
        // Polling from the front keeps the output in ascending delta E order. The swatch id comes
        // from the database as an int and is concatenated into the SQL. A swatch with no matching
        // library row is skipped, so the list can be shorter than the map.
        while (colors.size() > 0) {
            Map.Entry<Double, Integer> matchPair = colors.pollFirstEntry();

            Cursor cursor = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase().rawQuery(
                    " SELECT " + LibrarySwatchContract.TABLE_NAME + ".*, lib.*" +
                            "  FROM " + LibrarySwatchContract.TABLE_NAME + " INNER JOIN " + ColorLibraryContract.TABLE_NAME + " " +
                            "AS lib " +
                            "ON lib." + ColorLibraryContract.WEB_ID + " = " + LibrarySwatchContract.TABLE_NAME + "." +
                            LibrarySwatchContract.COLOR_LIBRARY_ID +
                            " WHERE " + LibrarySwatchContract.TABLE_NAME + "." + LibrarySwatchContract.WEB_ID + "=" +
                            String.valueOf(matchPair.getValue()), null);

            if (cursor.moveToFirst()) {
                // The delta E travels with the row so the returned color carries its match
                // distance.
                ChromaMatchColor chromaColor = CursorHelper.toChromaMatchColor(cursor, matchPair.getKey());
                chromaMatchColors.add(chromaColor);
            }
            cursor.close();
        }

        return chromaMatchColors;
    }
}
