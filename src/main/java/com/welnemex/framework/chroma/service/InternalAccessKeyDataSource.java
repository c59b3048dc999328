/*
 * Persists API access keys in the ApiAccessKey table of the shared ChromaMatchDatabaseHelper
 * database and converts between its rows and ApiAccessKey protocol buffer messages. Writes go
 * through prepare, which maps fields to column names, while reads use cursorToType_2, which reads
 * columns by position, so the table's column order must stay key, enabled flag, friendly name. The
 * key column identifies a row for update, delete and lookup.
 */
package com.welnemex.framework.chroma.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welnemex.framework.chroma.proto.InternalAccessKey;

import java.util.ArrayList;
import java.util.List;

class InternalAccessKeyDataSource {
    private final Context mContext;

    InternalAccessKeyDataSource(Context context) {
        mContext = context;
    }

    /**
     * Checks only the local copy: an unknown key and a stored but disabled key both give false,
     * without asking any server.
     */
    public boolean isValid(String key) {
        InternalAccessKey.ApiAccessKey accessKey = select(key);
        return accessKey != null && accessKey.getIsCurrentlyEnabled();
    }

    /**
     * Inserts first; when insertOrThrow raises SQLException, for example because the key is
     * already stored, the row with the same key is updated with the same values. The message's key
     * is returned either way.
     */
    public String createOrUpdate(InternalAccessKey.ApiAccessKey accessKey) {
        ContentValues values = prepare(accessKey);
        final ChromaMatchDatabaseHelper mDBHelper = ChromaMatchDatabaseHelper.instance(mContext);
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        try {
            database.insertOrThrow("ApiAccessKey", null, values);
        } catch (SQLException e) {
            //if it exists, update it instead
            database.update("ApiAccessKey", values, "key= ?", new String[]{String.valueOf(accessKey.getKey())});
        }
        return accessKey.getKey();
    }

    public boolean delete(InternalAccessKey.ApiAccessKey accessKey) {
        final ChromaMatchDatabaseHelper mDBHelper = ChromaMatchDatabaseHelper.instance(mContext);
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        // True when at least one row had this key; a key that is not stored gives false.
        int rowsDeleted = database.delete("ApiAccessKey", "key = ?", new String[]{String.valueOf(accessKey.getKey())});
        return rowsDeleted > 0;
    }

    /**
     * Never yields null as written: an empty table gives an empty list.
     */
    @Nullable
    public List<InternalAccessKey.ApiAccessKey> selectAll() {
        final ChromaMatchDatabaseHelper mDBHelper = ChromaMatchDatabaseHelper.instance(mContext);
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        Cursor c = database.rawQuery("SELECT * FROM ApiAccessKey", null);
        List<InternalAccessKey.ApiAccessKey> chromas = cursorToArrayList(c);
        c.close();
        return chromas;
    }

    @Nullable
    public InternalAccessKey.ApiAccessKey select(String api_key) {
        InternalAccessKey.ApiAccessKey acessKey = null;
        SQLiteDatabase database = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase();
        // String.valueOf turns a null key into the text "null", so a null argument looks up that
        // text instead of failing; no match returns null.
        Cursor c = database.rawQuery("SELECT * FROM ApiAccessKey WHERE key = ?", new String[]{String.valueOf(api_key)});
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                acessKey = cursorToType_2(c);
            }
        }
        c.close();
        return acessKey;
    }

    @NonNull
    public InternalAccessKey.ApiAccessKey cursorToType_2(Cursor c) {
        String key = c.getString(0);
        // The enabled flag is written from a boolean, which SQLite keeps as an integer, so only 1
        // reads back as enabled.
        boolean isActive = c.getInt(1) == 1;
        String friendly_name = c.getString(2);
        InternalAccessKey.ApiAccessKey ret = InternalAccessKey.ApiAccessKey.newBuilder()
                .setFriendlyName(friendly_name)
                .setKey(key)
                .setIsCurrentlyEnabled(isActive)
                .build();
        return ret;
    }

    @NonNull
    public List<InternalAccessKey.ApiAccessKey> cursorToArrayList(Cursor c) {
        List<InternalAccessKey.ApiAccessKey> ret = new ArrayList<>();
        // moveToFirst is false on an empty cursor, so no rows give an empty list; closing the
        // cursor is left to the caller.
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                ret.add(cursorToType_2(c));
                c.moveToNext();
            }
        }
        return ret;
    }

    @NonNull
    public ContentValues prepare(InternalAccessKey.ApiAccessKey accessKey) {
        ContentValues values = new ContentValues();
        values.put("isEnabled", accessKey.getIsCurrentlyEnabled());
        values.put("key", accessKey.getKey());
        values.put("friendly_name", accessKey.getFriendlyName());
        return values;
    }
}
