package com.welnemex.framework.chroma.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welnemex.framework.chroma.proto.InternalAccessKey.ColorLibraryAccessKey;
import com.welnemex.framework.chroma.proto.InternalColorMatch.ColorLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * InternalColorLibraryKeyDataSource.java
 * <p>
 * Manages the data table for a "Connection" between a Color Api Key and any Color Libraries
 */
class InternalColorLibraryKeyDataSource {

    private final Context mContext;

    public InternalColorLibraryKeyDataSource(Context context) {
        mContext = context;
    }

    /**
     * Will update an existing or create/insert a color api key record
     *
     * @param item key object
     *
     * @return the key of the record
     */
    public String createOrUpdate(ColorLibraryAccessKey item) {
        ContentValues values = prepare(item);
        SQLiteDatabase dbR = ChromaMatchDatabaseHelper.instance(mContext).getWritableDatabase();

        // pre-emptively attempts to insert as a new record
        try {
            // Any SQLException from the insert, not just a duplicate apiKey, falls through to an
            // update keyed on apiKey; if the row does not exist the update changes nothing and no
            // error surfaces.
            dbR.insertOrThrow("ColorApiKey", null, values);
        } catch (SQLException sqlE) {
            // but if error then assume constraint failure, and try an update
            dbR.update("ColorApiKey", values, "apiKey=?",
                new String[] {item.getKey()});
        }

        return item.getKey();
    }

    /**
     * Delete color api key record
     *
     * @param item key object
     *
     * @return true if successful
     */
    public boolean delete(ColorLibraryAccessKey item) {
        SQLiteDatabase dbR = ChromaMatchDatabaseHelper.instance(mContext).getWritableDatabase();
        int deleteResult = dbR.delete("ColorApiKey", "apiKey=?",
            new String[] {item.getKey()});
        // SQLiteDatabase.delete returns the number of rows removed, so this is true even when no
        // row matched.
        return deleteResult >= 0;
    }

    /**
     * Retrieved color api key records
     *
     * @return color api key records
     */
    @Nullable
    public List<ColorLibraryAccessKey> selectAll() {
        SQLiteDatabase dbR = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase();

        String swatchSelectQuery =
            "SELECT * FROM ColorApiKey";

        Cursor cursor = dbR.rawQuery(swatchSelectQuery, null);
        List<ColorLibraryAccessKey> keys = cursorToArrayList(cursor);
        cursor.close();
        return keys;
    }

    /**
     * Retrieve an access key by it's unique key field
     *
     * @param pk key to select
     *
     * @return access object, null if not found
     */
    @Nullable
    public ColorLibraryAccessKey select(String pk) {
        SQLiteDatabase dbR = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase();

        String queryString = "SELECT * FROM ColorApiKey"
                             + " WHERE apiKey =?";

        Cursor cursor = dbR.rawQuery(queryString, new String[] {pk});

        ColorLibraryAccessKey key = null;
        if (cursor.moveToFirst()) {
            key = cursorToType(cursor);
        }
        cursor.close();
        return key;
    }

    /**
     * This method will enforce a many to many relationship between access key to library
     *
     * @param libraryAccessKey Access key to use
     * @param libraries        List of libraries this access key is tied to
     */
    public void enforceLibraryKeyToLibrariesRelation(ColorLibraryAccessKey libraryAccessKey,
        List<ColorLibrary> libraries) {

        // sets the current access key
        createOrUpdate(libraryAccessKey);

        // if there are any libraries
        if (libraries.size() > 0) {
            // Join rows are inserted with insert, which returns -1 instead of throwing, so an
            // already existing key/library pair is left as it was.
            SQLiteDatabase dbR = ChromaMatchDatabaseHelper.instance(mContext).getWritableDatabase();

            // insert the library join records
            StringBuilder sb = new StringBuilder();
            for (ColorLibrary lib : libraries) {
                dbR.insert("ColorApiKeyColorLibrary", null,
                    this.prepare(libraryAccessKey, lib));
                // concatenate the comma separated ids of the libraries that we are going to keep
                sb.append(lib.getId());
                sb.append(",");
            }

            // Drops the trailing comma, e.g. ids 4 and 9 give "4,9,"; the list is non-empty here
            // because the size check above guarantees at least one library.
            String in_clause = sb.substring(0, sb.length() - 1);

            // delete any relations that we don't need anymore
            dbR.execSQL("DELETE FROM ColorApiKeyColorLibrary"
                        + " WHERE colorLibraryId"
                        + " NOT IN (" + in_clause + ") AND colorApiKeyId"
                        + "= ?", new Object[] {libraryAccessKey.getKey()});
        }
    }

    @NonNull
    public ColorLibraryAccessKey cursorToType(Cursor cursor) {
        // pulls out the values from the database table
        String key = cursor.getString(0);

        // Column positions 0..3 assume the ColorApiKey column order apiKey, is_enabled, then the
        // expiration value before the activation value.
        boolean isEnabled = cursor.getInt(1) == 1;

        long deactivation = cursor.getLong(2);
        long activate = cursor.getLong(3);

        // creates the object from the pulled out fields
        return ColorLibraryAccessKey.newBuilder().setKey(key)
            .setIsEnabled(isEnabled)
            .setActivationDate(activate)
            .setExpirationDate(deactivation)
            .build();

    }

    @NonNull
    public List<ColorLibraryAccessKey> cursorToArrayList(Cursor cursor) {
        List<ColorLibraryAccessKey> keys = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                keys.add(cursorToType(cursor));
                cursor.moveToNext();
            }
        }
        return keys;
    }

    /**
     * Preparing a join record
     */
    public ContentValues prepare(ColorLibraryAccessKey key, ColorLibrary library) {
        ContentValues values = new ContentValues();
        values.put("colorLibraryId",
            library.getId());
        values.put("colorApiKeyId",
            key.getKey());
        return values;
    }

    /**
     * Prepare a color access key
     */
    @NonNull
    public ContentValues prepare(ColorLibraryAccessKey colorLibraryAccessKey) {
        ContentValues values = new ContentValues();
        // format the data
        values.put("apiKey",
            colorLibraryAccessKey.getKey());
        values.put("is_enabled",
            colorLibraryAccessKey.getIsEnabled());
        values.put("expirationDate",
            colorLibraryAccessKey.getExpirationDate());
        // Only the activation date is multiplied by 1000 on write while the expiration date is
        // stored as given; cursorToType reads both back without dividing, so a written and re-read
        // key has an activation date 1000 times larger.
        values.put("activationDate",
            (colorLibraryAccessKey.getActivationDate() * 1000));
        return values;
    }

    /**
     * Checks the color library for expiration dates and revokes status
     *
     * @return true if the api key for this library is valid, false otherwise
     */
    public boolean isValid(@NonNull String libraryAccess) {
        // Returns false when no record has this key.
        ColorLibraryAccessKey key = this.select(libraryAccess);
        long currentDate = System.currentTimeMillis();
        // The && binds tighter than ||, so an enabled key is valid at any time, and a disabled key
        // is valid only strictly between activation and expiration; both dates are taken as
        // seconds and scaled to milliseconds to compare with currentTimeMillis.
        return key != null &&
               (key.getIsEnabled() ||
                currentDate > (key.getActivationDate() * 1000) &&
                currentDate < (key.getExpirationDate() * 1000));
    }

}
