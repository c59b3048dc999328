package com.welnemex.framework.chroma.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * InternalCountriesDataSource.java
 * <p>
 * Manages the country table and the countries of each color library
 */
public class InternalCountriesDataSource {

    private final Context mContext;

    public InternalCountriesDataSource(Context context) {
        mContext = context;
    }

    /**
     * Finds a country record by name, or inserts it
     *
     * @param db   connection to database
     * @param item string countries object
     *
     * @return row id of the stored record, -1 on error
     */
    public Long createOrUpdate(SQLiteDatabase db, String item) {
        Cursor found = db.rawQuery("SELECT identifier FROM Country WHERE name=?", new String[] {item});
        try {
            if (found.moveToFirst()) return found.getLong(0);
        } finally {
            found.close();
        }
        return db.insert("Country", null, this.prepare(item));
    }

    /**
     * Inserts a country record
     *
     * @param item string countries object
     *
     * @return row id of the new record, -1 on error
     */
    public Long createOrUpdate(String item) {
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getWritableDatabase();
        // Uses the shared writable connection from the helper; the other overload lets a caller
        // pass its own connection, such as one inside an open transaction.
        return this.createOrUpdate(db, item);
    }

    /**
     * Delete country records
     *
     * @param item country string
     *
     * @return true if successful
     */
    public boolean delete(String item) {
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getWritableDatabase();
        int deleteResult = db.delete("Country",
            "name=?",
            new String[] {item});
        // delete returns a row count, so any call that does not throw reports true, including when
        // no country had this name.
        return deleteResult >= 0;
    }

    /**
     * Retrieved country records
     *
     * @return country records
     */
    @Nullable
    public List<String> selectAll() {
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase();

        String countrySelectQuery =
            "SELECT name FROM Country";

        Cursor cursor = db.rawQuery(countrySelectQuery, null);
        List<String> countries = cursorToArrayList(cursor);
        cursor.close();
        return countries;
    }

    /**
     * Retrieve a country record by it's PK id
     *
     * @param pk table id to select
     *
     * @return country name, null if not found
     */
    @Nullable
    public String select(Long pk) {
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase();

        String queryString = "SELECT * FROM Country"
                             + " WHERE identifier"
                             + " =?";

        Cursor cursor = db.rawQuery(queryString, new String[] {pk.toString()});

        String country = null;
        if (cursor.moveToFirst()) {
            // Reads column 1 as the name, while cursorToType reads column 0; the two rely on
            // different column positions of the Country table.
            country = cursor.getString(1);
        }
        cursor.close();
        return country;
    }

    @NonNull
    public String cursorToType(Cursor cursor) {
        // Column 0 holds the name only when the query selects the name first, as selectAll and
        // fromColorLibrary do.
        return cursor.getString(0);
    }

    @NonNull
    public List<String> cursorToArrayList(Cursor cursor) {
        List<String> countries = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                countries.add(cursorToType(cursor));
                cursor.moveToNext();
            }
        }
        return countries;
    }

    @NonNull
    public ContentValues prepare(String s) {
        ContentValues values = new ContentValues();
        // format the data
        values.put("name", s);
        return values;
    }

    /**
     * Returns the countries where this color library is found
     *
     * @param colorLibraryID table id value
     *
     * @return list of country names, empty if none
     */
    public List<String> fromColorLibrary(int colorLibraryID) {
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase();

        String queryString =
            " SELECT c.name  FROM "
            +
            "ColorLibraryCountry clc " +
            "   INNER JOIN Country c ON clc." +
            "countryId=c." +
            "identifier " +
            "WHERE clc." +
            "colorLibraryId" +
            "=?";

        // The int id is bound as a string argument.
        Cursor cursor = db.rawQuery(queryString, new String[] {colorLibraryID + ""});

        List<String> countries = cursorToArrayList(cursor);
        cursor.close();

        // returns the countries for this color library
        return countries;
    }

}
