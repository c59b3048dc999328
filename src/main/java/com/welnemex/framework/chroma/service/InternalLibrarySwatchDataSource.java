package com.welnemex.framework.chroma.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welnemex.framework.chroma.proto.InternalColorMatch.ColorLibrary;
import com.welnemex.framework.chroma.proto.InternalColorMatch.ColorLibrary.ChromaScan;
import com.welnemex.framework.chroma.proto.InternalColorMatch.ColorLibrary.LibrarySwatch;

import java.util.ArrayList;
import java.util.List;

/**
 * InternalLibrarySwatchDataSource.java
 * <p>
 * Manages the data table for storing library swatches and their chroma scans
 */
class InternalLibrarySwatchDataSource {

    private final Context mContext;
    /**
     * Stays 0 until setColorLibraryID is called; the bulk insert, its delete step and prepare all
     * use it, so it must be set before them.
     */
    private int mColorLibraryID;

    InternalLibrarySwatchDataSource(Context context) {
        mContext = context;
    }

    /**
     * Inserting a large collection of swatch data
     *
     * @param items list of swatches to insert
     *
     * @return successful
     */
    public boolean createOrUpdate(List<LibrarySwatch> items) {

        boolean results = false;
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getWritableDatabase();
        //using the transaction at the sqlite level to make the insertion smooth and fast
        db.beginTransaction();

        try {

            // First delete any unneccassry swatches and their scans so they don't mix up the search results
            db.execSQL("DELETE FROM LibrarySwatch WHERE colorLibraryId=" + mColorLibraryID);
            db.execSQL("DELETE FROM ChromaScan WHERE colorLibraryId=?", new Object[] {mColorLibraryID});

            // compile a insert SQL statement for queuing up multiple inserts into chromascans table
            SQLiteStatement insertChromaScanStmt = db.compileStatement(
                "INSERT INTO ChromaScan (d50LabL, d50LabA, d50LabB, batchNumber, librarySwatchId, colorLibraryId)" +
                " VALUES (?, ?, ?, ?, ?, ?)");

            // compile a insert SQL statement for queuing up multiple inserts into librarySwatch table
            SQLiteStatement insertLibrarySwatchStmt = db.compileStatement(
                "INSERT INTO LibrarySwatch (webId, friendlyName, code, orderInLibrary, level3Index, level2Index, " +
                "level1Index, metaData, vendorR, vendorG, vendorB, colorLibraryId)" +
                " VALUES (?, ?, ?, ? , ?, ?, ?, ?, ?, ?, ?, ?)");

            // iterate through the swatches to be inserted
            for (LibrarySwatch swatch : items) {

                // Each statement is reused for every row, so bindings are cleared before rebinding
                // to avoid carrying values from the previous swatch.
                insertLibrarySwatchStmt.clearBindings();
                insertLibrarySwatchStmt.bindLong(1, swatch.getId());
                insertLibrarySwatchStmt.bindString(2, swatch.getFriendlyName());
                insertLibrarySwatchStmt.bindString(3, swatch.getCode());
                insertLibrarySwatchStmt.bindDouble(4, swatch.getOrder());
                insertLibrarySwatchStmt.bindLong(5, swatch.getLevel3Index());
                insertLibrarySwatchStmt.bindLong(6, swatch.getLevel2Index());
                insertLibrarySwatchStmt.bindLong(7, swatch.getLevel1Index());
                insertLibrarySwatchStmt.bindString(8, swatch.getMetadata());
                insertLibrarySwatchStmt.bindDouble(9, swatch.getVendorR());
                insertLibrarySwatchStmt.bindDouble(10, swatch.getVendorG());
                insertLibrarySwatchStmt.bindDouble(11, swatch.getVendorB());
                insertLibrarySwatchStmt.bindLong(12, mColorLibraryID);
                insertLibrarySwatchStmt.executeInsert();

                for (ChromaScan scan : swatch.getChromaScansList()) {
                    insertChromaScanStmt.clearBindings();
                    insertChromaScanStmt.bindDouble(1, scan.getD50LabL());
                    insertChromaScanStmt.bindDouble(2, scan.getD50LabA());
                    insertChromaScanStmt.bindDouble(3, scan.getD50LabB());
                    insertChromaScanStmt.bindLong(4, scan.getBatchNumber());
                    // Links each scan to its swatch by the swatch's external id, not by the new
                    // LibrarySwatch row id.
                    insertChromaScanStmt.bindLong(5, swatch.getId());
                    insertChromaScanStmt.bindLong(6, mColorLibraryID);
                    long scanRowId = insertChromaScanStmt.executeInsert();
                    // executeInsert returns -1 on failure, so this test, which needs a value below
                    // -1, never trips.
                    if (scanRowId < -1) {
                        throw new SQLException("Error");
                    }
                }
            }

            // These closes are skipped if an exception is thrown above.
            insertChromaScanStmt.close();
            insertLibrarySwatchStmt.close();

            // transaction successful then commit
            db.setTransactionSuccessful();
            // Stays false when an SQLException is caught, in which case endTransaction rolls back;
            // other exception types still propagate after the rollback.
            results = true;
        } catch (SQLException sqlE) {
            Log.e("Node.Framework", "Error Inserting Swatches", sqlE);
        } finally {
            // commit or roll back the transaction
            db.endTransaction();
        }

        return results;
    }

    /**
     * Will update an existing or create/insert a swatch record
     *
     * @param item Swatch record object
     *
     * @return the swatch id
     */
    public Integer createOrUpdate(LibrarySwatch item) {
        ContentValues values = this.prepare(item);
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getWritableDatabase();

        try {
            // Any SQLException leads to an update by webID; if no row has that webID, nothing is
            // written and no error is reported.
            db.insertOrThrow("LibrarySwatch", null, values);
        } catch (SQLException sqlE) {
            db.update("LibrarySwatch", values,
                "webID=?", new String[] {item.getId() + ""});
        }

        return item.getId();
    }

    /**
     * Delete a large number of swatch records for a library
     *
     * @param colorLibraryID to delete swatches for
     *
     * @return true if successful
     */

    public boolean delete(int colorLibraryID) {
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getWritableDatabase();
        int deleteResult =
            db.delete("LibrarySwatch",
                "colorLibraryId"
                + " =? ", new String[]{colorLibraryID + ""});
        // True for any completed delete, even one that removed zero rows.
        return deleteResult >= 0;
    }

    /**
     * Deleting a single swatch record is not supported
     *
     * @param item Swatch to delete record
     *
     * @return always false
     */
    public boolean delete(LibrarySwatch item){
        return false;
    }

    /**
     * Retrieved swatch records
     *
     * @return swatch records
     */
    @Nullable
    public List<LibrarySwatch> selectAll() {
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase();

        String swatchSelectQuery =
            "SELECT * FROM LibrarySwatch";

        Cursor cursor = db.rawQuery(swatchSelectQuery, null);
        List<LibrarySwatch> swatches = cursorToArrayList(cursor);
        cursor.close();
        return swatches;
    }

    /**
     * Returns all swatches for this library
     *
     * @return a list of swatches given the param criteria
     */
    public List<LibrarySwatch> selectAll(int colorLibraryID) {
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase();

        String swatchSelectQuery =
            "SELECT * FROM LibrarySwatch"
            + " WHERE colorLibraryId =?";

        Cursor cursor = db.rawQuery(swatchSelectQuery, new String[]{colorLibraryID + ""});
        List<LibrarySwatch> swatches = cursorToArrayList(cursor);
        cursor.close();
        return swatches;
    }

    /**
     * Retrieve a swatch from this library given the code
     *
     * @param colorLibraryID Library to select from
     * @param code swatch code
     *
     * @return swatch object, null if not found
     */
    public ColorLibrary.LibrarySwatch select(Integer colorLibraryID, String code) {
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase();

        String queryString = "SELECT * FROM LibrarySwatch"
                             + " WHERE colorLibraryId =" + colorLibraryID +
                " AND code=?";

        Cursor cursor = db.rawQuery(queryString, new String[] {code});

        ColorLibrary.LibrarySwatch swatch = null;
        if (cursor.moveToFirst()) {
            swatch = cursorToType(cursor);
        }
        cursor.close();
        return swatch;

    }

    /**
     * Retrieve a swatch given it's original server id
     *
     * @param pk external swatch primary key id
     * @return swatch object, null if not found
     */
    @Nullable
    public ColorLibrary.LibrarySwatch select(Integer pk) {
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase();

        String queryString = "SELECT * FROM LibrarySwatch"
                             + " WHERE webID =" + pk.toString();

        Cursor cursor = db.rawQuery(queryString, null);

        LibrarySwatch swatch = null;
        if (cursor.moveToFirst()) {
            swatch = cursorToType(cursor);
        }
        cursor.close();
        return swatch;
    }

    @NonNull
    public LibrarySwatch cursorToType(Cursor cursor) {

        // Positions 0..11 follow the LibrarySwatch column order, with webId first and
        // colorLibraryId last.
        return LibrarySwatch.newBuilder().setId(cursor.getInt(0))
            .setFriendlyName(cursor.getString(1))
            .setCode(cursor.getString(2))
            .setOrder(cursor.getFloat(3))
            .setLevel3Index(cursor.getInt(4))
            .setLevel2Index(cursor.getInt(5))
            .setLevel1Index(cursor.getInt(6))
            .setMetadata(cursor.getString(7))
            .setVendorR(cursor.getFloat(8))
            .setVendorG(cursor.getFloat(9))
            .setVendorB(cursor.getFloat(10))
            .setColorLibraryId(cursor.getInt(11))
            .build();
    }

    /**
     * Pulls a List of LibrarySwatch records from the cursor collection given all of the above fields
     * @param cursor Cursor with collection in it.
     * @return ArrayList of LibrarySwatches or an empty list (not NULL)
     */
    @NonNull
    public List<LibrarySwatch> cursorToArrayList(Cursor cursor) {
        List<LibrarySwatch> swatches = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                swatches.add(cursorToType(cursor));
                cursor.moveToNext();
            }
        }
        return swatches;
    }

    /**
     * This method will take in a swatch and prepare it to be inserted into the table
     * @param librarySwatch Swatch object to be inserted
     * @return The content values for insertion
     */
    @NonNull
    public ContentValues prepare(LibrarySwatch librarySwatch) {

        ContentValues values = new ContentValues();
        // format the data
        values.put("webID", librarySwatch.getId());
        values.put("orderInLibrary", librarySwatch.getOrder());
        values.put("level1Index", librarySwatch.getLevel1Index());
        values.put("level2Index", librarySwatch.getLevel2Index());
        values.put("level3Index", librarySwatch.getLevel3Index());
        values.put("metadata", librarySwatch.getMetadata());
        values.put("friendlyName", librarySwatch.getFriendlyName());
        values.put("code", librarySwatch.getCode());
        values.put("vendorB", librarySwatch.getVendorB());
        values.put("vendorG", librarySwatch.getVendorG());
        values.put("vendorR", librarySwatch.getVendorR());
        // Uses the id set through setColorLibraryID, not the id carried inside the swatch.
        values.put("colorLibraryId", mColorLibraryID);
        return values;
    }

    /**
     * Once this is called before prepare, the color library ID fields will be inserted
     *
     * @param colorLibraryID Value to insert for the library id field
     * @return The object for chaining
     */
    public InternalLibrarySwatchDataSource setColorLibraryID(int colorLibraryID) {
        this.mColorLibraryID = colorLibraryID;
        return this;
    }

}
