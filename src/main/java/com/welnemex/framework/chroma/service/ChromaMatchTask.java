package com.welnemex.framework.chroma.service;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.service.datamodel.ChromaMatchColor;
import com.welnemex.framework.chroma.service.util.CursorHelper;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.util.CIE2000;
import com.welnemex.framework.util.CoordinatingColorTechnique;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Matches a reference color against the Chroma scans of color library swatches stored in the
 * local sqlite database, using CIEDE2000 delta e.
 */
public abstract class ChromaMatchTask extends AsyncTask<Void, Void, ArrayList<ChromaMatchColor>> {
	
	private final List<InternalColorMatch.ColorLibrary> mColorLibraries;
	private final Context mContext;
	private final int mChromaBatch;
	private final int mMatchTechnique;
	private final ColorConverter.Lab mReferenceLab;
	private final int mMaximumMatches;
	private final String libraryAccessKey;
	
	
	/**
	 * Initializes a task that performs a delta e match against the color libraries, filtered by
	 * the batch number and the library access key. The database query narrows the scanned
	 * swatches to a LAB range around each reference color, then CIEDE2000 delta e is used to find
	 * the closest matches, which are passed to onPostExecute.
	 * 
	 * @param context context used to open the match database.
	 * @param librariesAccessKey the library access key.
	 * @param librariesSelected the color libraries to search for delta e matches.
	 * @param batch the Chroma Device batch number to match.
	 * @param unadjustedReferenceLab the reference reading in CIELAB color space.
	 * @param maxMatches the maximum number of matches per reference color and of returned matches.
	 * @param matchTechnique the CoordinatingColorTechnique used to derive reference colors. A
	 * 		value of zero will only sample the reference color to be tested.
	 */
	protected ChromaMatchTask(Context context, String librariesAccessKey , List<InternalColorMatch.ColorLibrary> librariesSelected, 
			int batch, ColorConverter.Lab unadjustedReferenceLab, int maxMatches, int matchTechnique) {
        libraryAccessKey = librariesAccessKey;
		mColorLibraries = librariesSelected;
		mContext = context;
		mChromaBatch = batch;
		mReferenceLab = unadjustedReferenceLab;
		mMaximumMatches = maxMatches;
		mMatchTechnique = matchTechnique;
	}

	/**
	 * This returns an array of reference colors to perform a batch of matches against.
	 * 
	 * @return returns a single reference color based on the reading if the technique is zero.
	 * 		Otherwise an array of color Labs will be returned according to the
	 * 		CoordinatingColorTechnique supplied.
	 */
	private ColorConverter.Lab[] generateReferenceColors() {
        ColorConverter.Lab referenceLAB = mReferenceLab;
        
        // The scan columns hold d50 L, a, b values, so the reference is converted to D50 first;
        // CIEDE2000 would otherwise compare values under different illuminants.
        if(referenceLAB.getIlluminate() != ColorConverter.Illuminate.D50) {
            // adjust illuminant to D50
            referenceLAB = referenceLAB.toLab(ColorConverter.Illuminate.D50);
        }
        
        ColorConverter.Lab[] referenceColors;
		
		/**
		 * If no coordinating color technique is selected then create a single color to use as the
		 * reference to match out by the library, otherwise convert each of the valid coordinating
		 * colors to a CIELAB.
		 */
		if(mMatchTechnique == 0) {
			// Technique zero gives a one-element array, so only one database query and one match
			// list are made.
			referenceColors = new ColorConverter.Lab[]{ referenceLAB };
		} else {
            // The coordinating color technique works on an sRGB color int, so the D50 Lab is
            // converted to sRGB before similar colors are derived.
            ColorConverter.RGB rgb = referenceLAB.toRGB(ColorConverter.RGBSpace.sRGB);
            int[] coordinatingColors = CoordinatingColorTechnique.similarColors(mMatchTechnique, rgb.getColor());
			referenceColors = new ColorConverter.Lab[coordinatingColors.length];
			
			for (int i=0; i < coordinatingColors.length; i++) {
				// Creating a RGB from the color int values and then a LAB with the reference's
				// illuminant and observer
				referenceColors[i] = new ColorConverter.RGB(coordinatingColors[i], 
						referenceLAB.getIlluminate(), referenceLAB.getObserver()).toLAB();
			}
		}
		return referenceColors;
	}

	@Override
	protected ArrayList<ChromaMatchColor> doInBackground(@NonNull Void... params) {
		long now = System.currentTimeMillis();
		
		ColorConverter.Lab[] coordinatingColorLabs = generateReferenceColors();
		ArrayList<ArrayList<ChromaMatchColor>> matchesForLibraries = new ArrayList<>();
        ArrayList<ChromaMatchColor> matchesForLibrary;
		
		// Each reference color gets its own range query and its own cursor, which is closed once
		// that color is matched.
		for (ColorConverter.Lab referenceColor : coordinatingColorLabs) {
            Cursor c = selectChromaScanForMatch(libraryAccessKey, mColorLibraries, 
                    mChromaBatch, referenceColor);
            matchesForLibrary = new ArrayList<>();
			// A cursor with no rows in the LAB cube still adds an empty list, so every reference
			// color keeps its position in the interleave below.
			if(c.moveToFirst()) {
				now = System.currentTimeMillis();
                matchesForLibrary = matchReferenceColor(c, referenceColor, mMaximumMatches, mChromaBatch);
				Log.d("Node.Framework", "matching match_time: " + (System.currentTimeMillis() - now) + " ms");
			}
			matchesForLibraries.add(matchesForLibrary);
			c.close();
		}
		Log.d("Node.Framework", "match time: " + (System.currentTimeMillis() - now ) + " ms");
		
		// Interleave the matches of all reference colors, closest first.
        ArrayList<ChromaMatchColor> results = new ArrayList<>(mMaximumMatches);
        // Round i takes the i-th closest match of every reference color in order. For example,
        // with two reference colors and a maximum of 3, the order is A0, B0, A1, B1, A2, B2.
        for(int i = 0; i < mMaximumMatches; i++) {
            for(ArrayList<ChromaMatchColor> list: matchesForLibraries) {
				if(list.size() > i) results.add(list.get(i));
			}
        }
		
		// Interleaving can yield up to maximum times the number of reference colors; in the
		// example above six results are cut to three.
		if(results.size() > mMaximumMatches) {
            // Drop the results beyond the maximum number of matches
			results.subList(mMaximumMatches, results.size()).clear();
		}
		return results;
	}
	
	/**
	 * Finds the closest swatches to the reference color by CIEDE2000 delta e and loads them for
	 * the given batch. The cursor is closed afterwards.
	 * 
	 * @param c cursor of d50 L, a, b values and swatch ids, positioned on its first row.
	 * @param referenceColorLab the reference color to match.
	 * @param maxMatches the maximum number of matches to keep.
	 * @param batch the Chroma Device batch number.
	 * @return the matches, closest first.
	 */
	private ArrayList<ChromaMatchColor> matchReferenceColor(@NonNull Cursor c, 
            @NonNull ColorConverter.Lab referenceColorLab, int maxMatches, int batch) {
        // Keys are delta e values, kept in ascending order, so lastEntry is always the worst match
        // kept. A later swatch with the same delta e overwrites the id stored under that key.
        TreeMap<Double, Integer> deltaWebMap = 
                new TreeMap<>(new Comparator<Double>() {
                    @Override
                    public int compare(Double lhs, Double rhs) {
                        return Double.compare(lhs, rhs);
                    }
                });
        CIE2000 dE2000 = new CIE2000();
        Double sample;
        long before = System.currentTimeMillis();
        // The caller must have moved the cursor to its first row; this loop only advances it.
        while(!c.isAfterLast()) {
            // Chromas L, a, b ranges : 0 - 100, -100 - 100, -100 - 100 respectively.
			sample = (dE2000.compare(referenceColorLab.getL(), 
                    referenceColorLab.getA(), 
                    referenceColorLab.getB(), 
                    c.getFloat(0), 
                    c.getFloat(1), 
                    c.getFloat(2))
			);
			// Until maxMatches keys are held, every scan is kept. After that, a scan is added only
			// when it is no farther than the current worst match, and the worst is then dropped
			// when the scan added a key.
			if(deltaWebMap.size() < maxMatches) {
                // store the swatch id under its delta e until maxMatches are collected.
                deltaWebMap.put(sample, c.getInt(3));
			} else if(deltaWebMap.lastEntry().getKey() >= sample){
				if (deltaWebMap.put(sample, c.getInt(3)) == null)
					deltaWebMap.remove(deltaWebMap.lastKey());
            }
            c.moveToNext();
        }
        Log.d("Node.Framework", "matching raw_match " + (System.currentTimeMillis() - before)
            + " ms");
        c.close();
        Cursor swatch;
        ArrayList<ChromaMatchColor> deltaWebMatches = 
                new ArrayList<>(maxMatches);
        before = System.currentTimeMillis();
        // pollFirstEntry removes the smallest delta e first, so the returned list is ordered
        // closest first.
        while(deltaWebMap.size() > 0) {
            Map.Entry<Double, Integer> match = deltaWebMap.pollFirstEntry();
            swatch = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase().rawQuery(
                            " SELECT d50LabL , d50LabA , d50LabB, LibrarySwatch.*,  lib.*" +
                            "   FROM LibrarySwatch" +
                            "     INNER JOIN ChromaScan" +
                            "  ON ChromaScan.librarySwatchId=LibrarySwatch.webId" +
                            "    INNER JOIN ColorLibrary AS lib" +
                            " ON lib.webID = LibrarySwatch.colorLibraryId" +
                            "  WHERE LibrarySwatch.webID=" + String.valueOf(match.getValue()) +
                            " AND ChromaScan.batchNumber=" + batch, null);
            // A swatch with no ChromaScan row for this batch is skipped, so fewer than maxMatches
            // results can be returned.
            if (swatch.moveToFirst()) {
                deltaWebMatches.add(CursorHelper.toChromaMatchColor(swatch, match.getKey()));
            }
            swatch.close();
        }
        Log.d("Node.Framework", "matching lookup_swatches " + (System.currentTimeMillis() - before)
                + " ms");
		return deltaWebMatches;
    }

    // @formatter:off
	/**
	 * Query for the Chroma scans of library swatches (ChromaScan) by their d50 Lab values, within
	 * a LAB cube around the reference color, clamped to the L, a, b ranges.
	 * 
	 * <pre>
	 * SELECT d50LabL,d50LabA,d50LabB,librarySwatchId
     *  FROM ColorApiKeyColorLibrary AS access
     *  INNER JOIN ChromaScan ON ChromaScan.colorLibraryId=access.colorLibraryId
     *  WHERE access.colorApiKeyId= '__security_api_key__'
     *  AND ChromaScan.batchNumber = __chroma__batch__number__
     *  AND (d50LabL BETWEEN __LAB_L__ - 25 AND __LAB_L__ + 25)
     *  AND (d50LabA BETWEEN __LAB_A__ - 25 AND __LAB_A__ + 25)
     *  AND (d50LabB BETWEEN __LAB_B__ - 25 AND __LAB_B__ + 25)
     *  AND access.colorLibraryId IN ( __library_swatches__ );
     * </pre>
	 * 
	 * @param libraryAccessKey  the library access key filling '__security_api_key__'.
	 * @param librarySwatches  not used; the libraries given to the task fill
	 * 		'__library_swatches__'.
	 * @param batch  the batch number filling '__chroma__batch__number__'.
	 * @param referenceColor  the color filling the '__LAB_(l,a,b)__' templates.
	 * 
	 * @return Cursor over the database records filtered by the supplied criteria parameters.
	 */
	// @formatter:on
	public Cursor selectChromaScanForMatch(final String libraryAccessKey, 
			final List<InternalColorMatch.ColorLibrary> librarySwatches, int batch, ColorConverter.Lab referenceColor) {
		
        // The cube is 25 units on each side of the reference, clamped to the Chroma ranges. For
        // example, L=90 gives 65 to 100 and a=-90 gives -100 to -65. Scans outside the cube are
        // never delta e compared.
        String libraryAccessSelect =
                " SELECT d50LabL,d50LabA,d50LabB,librarySwatchId" +
                        " FROM ColorApiKeyColorLibrary AS access " +
                        " INNER JOIN ChromaScan " +
                        " ON ChromaScan.colorLibraryId=access.colorLibraryId " +
                        " WHERE access.colorApiKeyId= ?" +
                        " AND ChromaScan.batchNumber =" + batch + " AND " +
						"(d50LabL BETWEEN " + Math.max(0.0, referenceColor.getL() - 25.0) + " AND " + 
						Math.min(100.0, referenceColor.getL() + 25.0) + ") AND " +
						"(d50LabA BETWEEN " + Math.max(-100.0, referenceColor.getA() - 25.0) + " AND " + 
						Math.min(100.0, referenceColor.getA() + 25.0) + ") AND " +
						"(d50LabB BETWEEN " + Math.max(-100.0, referenceColor.getB() - 25.0) + " AND " + 
						Math.min(100.0, referenceColor.getB() + 25.0) + ") " +
						" AND access.colorLibraryId IN (" +
						CursorHelper.join(",", mColorLibraries) + ")";
		// The access key is bound as a selection argument; the batch, the bounds and the library
		// ids are written into the SQL text.
		return ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase()
				.rawQuery(libraryAccessSelect, new String[]{ String.valueOf(libraryAccessKey) });
	}

	/**
	 * Receives the matches found in the background.
	 * @param result contains the closest color matches in the connected libraries.
	 */
	@Override
	protected abstract void onPostExecute(ArrayList<ChromaMatchColor> result);
}
