/*
 * Reads and writes ChromaScan protobufs in the ChromaScan SQLite table, using the
 * ChromaMatchDatabaseHelper singleton for connections. A library id must be set with setLibraryID
 * before any insert, because prepare stamps it into every row as colorLibraryId. Inserts never
 * overwrite: a conflicting row is left as it is. Reads map cursor columns to scan fields by
 * position.
 */
package com.welnemex.framework.chroma.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welnemex.framework.chroma.proto.InternalColorMatch.ColorLibrary.ChromaScan;

import java.util.ArrayList;
import java.util.List;

public class InternalChromaScanDataSource{
    private final Context mContext;
    /**
     * -1 means unset; prepare refuses to build a row until setLibraryID has given a real id.
     */
    private int mLibraryID;

    public InternalChromaScanDataSource(Context applicationContext){
        mLibraryID = -1;
        mContext = applicationContext;
    }

    /**
     * Returns this so calls can chain, e.g. new
     * InternalChromaScanDataSource(ctx).setLibraryID(5).createOrUpdate(scan).
     */
    public InternalChromaScanDataSource setLibraryID(int libraryID){
        mLibraryID = libraryID;
        return this;
    }

    public Integer createOrUpdate(ChromaScan chromaScan, int librarySwatchID){
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getWritableDatabase();
        return createOrUpdate(db, chromaScan, librarySwatchID);
    }

    public Integer createOrUpdate(SQLiteDatabase db, ChromaScan chromaScan, int librarySwatch){
        long res = -1;
        try{
            // insertOrThrow throws android.database.SQLException on a constraint conflict. prepare
            // throws the same type when no library id is set, so both cases land in this catch and
            // the method returns -1.
            res = db.insertOrThrow("ChromaScan", null, prepare(chromaScan, librarySwatch));
        }catch(SQLException e){
            Log.e("Node.Framework", "Ignoring Update to ChromaScan Already Exists");
        }
        // The SQLite row id is narrowed from long to int.
        return (int)res;
    }

    public Integer createOrUpdate(ChromaScan item){
        // Uses the swatch id carried inside the scan itself.
        return createOrUpdate(item, item.getLibrarySwatchId());
    }

    public boolean delete(ChromaScan item){
        throw new RuntimeException("Method not implemented");
    }

    ChromaScan selectFromLibrarySwatch(int swatchID){
        // Joins on LibrarySwatch.webId and keeps only the highest batchNumber. For example, scans
        // in batches 1, 3 and 2 return batch 3; with no match the result is null.
        String query =  " SELECT ChromaScan.* " +
                " FROM ChromaScan " +
                " INNER JOIN LibrarySwatch ON ChromaScan.librarySwatchId=LibrarySwatch.webId " +
                " WHERE LibrarySwatch.webID = " + swatchID + " " +
                "ORDER BY ChromaScan.batchNumber DESC " +
                " LIMIT 1";
        ChromaMatchDatabaseHelper helper = ChromaMatchDatabaseHelper.instance(mContext);
        Cursor c = helper.getReadableDatabase().rawQuery(query, null);
        ChromaScan scan = null;
        if(c.moveToFirst()){
            scan = cursorToType(c);
        }
        c.close();
        return scan;
    }

    @Nullable
    public List<ChromaScan> selectAll(){
        ChromaMatchDatabaseHelper helper = ChromaMatchDatabaseHelper.instance(mContext);
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM ChromaScan", null);
        List<ChromaScan> scans = cursorToArrayList(c);
        c.close();
        return scans;
    }

    @Nullable
    public ChromaScan select(Integer pk){
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM ChromaScan where identifier=?", new String[]{ pk.toString() });
        ChromaScan  scan = null;
        if(c.moveToFirst()){
            scan = cursorToType(c);
        }
        c.close();
        return scan;
    }

    @NonNull
    public ChromaScan cursorToType(Cursor c){
        // Columns are read by position (1 to 5 as L, a, b, batchNumber, librarySwatchId), so this
        // depends on the ChromaScan table's column order. Column 0 and colorLibraryId are not
        // read.
        return ChromaScan.newBuilder()
                .setD50LabL(c.getFloat(1))
                .setD50LabA(c.getFloat(2))
                .setD50LabB(c.getFloat(3))
                .setBatchNumber(c.getInt(4))
                .setLibrarySwatchId(c.getInt(5)).build();
    }

    @NonNull
    public List<ChromaScan> cursorToArrayList(Cursor c) {
        List<ChromaScan> list = new ArrayList<>();
        // An empty cursor yields an empty list.
        if(c.moveToFirst()){
            while(!c.isAfterLast()){
                list.add(cursorToType(c));
                c.moveToNext();
            }
        }
        return list;
    }

    @NonNull
    public ContentValues prepare(ChromaScan chromaScan, int librarySwatchID) {
        if( mLibraryID == -1 ) throw new SQLException("Unable to insert chroma scan without association to library id");
        ContentValues values = new ContentValues();
        values.put("d50LabL", chromaScan.getD50LabL());
        values.put("d50LabA", chromaScan.getD50LabA());
        values.put("d50LabB", chromaScan.getD50LabB());
        values.put("batchNumber", chromaScan.getBatchNumber());
        // The explicit librarySwatchID argument is stored, not the scan's own field, which lets
        // the caller override it.
        values.put("librarySwatchId", librarySwatchID);
        values.put("colorLibraryId", mLibraryID);
        return values;
    }

    @NonNull
    public ContentValues prepare(ChromaScan chromaScan) {
        return prepare(chromaScan, chromaScan.getLibrarySwatchId());
    }
}
