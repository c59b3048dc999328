package com.welnemex.framework.chroma.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * Reads and writes ChromaModuleInfo rows of the ChromaModule table keyed by serial, with a shared
 * cache of recently used modules.
 */
public class ChromaModuleDataSource {

    private final Context appContext;

    /**
     * The cache is static, so every instance shares it. It holds up to 20 modules keyed by serial
     * number, and the least recently used entry is evicted first.
     */
    private static LruCache<String, ChromaModuleInfo> CACHE = new LruCache<>(20);

    /**
     * The Object overloads cast and delegate to the typed methods; an argument of another type
     * throws ClassCastException.
     */
    public Object createOrUpdate(Object item) {
        return createOrUpdate((ChromaModuleInfo) item);
    }

    public Object cursorToType(Cursor c) {
        return cursorToModuleInfo(c);
    }

    public boolean delete(Object item) {
        return delete((ChromaModuleInfo) item);
    }

    public ContentValues prepare(Object item) {
        return prepare((ChromaModuleInfo) item);
    }

    public Object select(Object serialNumber) {
        return select((String) serialNumber);
    }

    /**
     * ChromaModuleDataSource reads and writes ChromaModuleInfo records of the sqlite
     * ChromaModule table.
     *
     * @param ctx context whose application context is used;
     */
    public ChromaModuleDataSource(@NonNull Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    /**
     * Inserts the module, or updates it by serial if the insert fails, and caches it.
     *
     * @return the serial number of the module.
     */
    public String createOrUpdate(@NonNull ChromaModuleInfo item) {
        ContentValues values = prepare(item);
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(appContext).getWritableDatabase();
        try {
            // insertOrThrow throws SQLException when the row cannot be inserted, for example a
            // serial that already exists; the row is then updated by serial instead.
            db.insertOrThrow("ChromaModule", null, values);
        } catch (SQLException e) {
            Log.d("Node.Framework", "ChromaModuleInfo exists performing update");
            db.update("ChromaModule", values,
                    "serial= ?", new String[]{String.valueOf(item.getSerialNumber())});
        }
        // The cache is refreshed whether the insert or the update path ran.
        CACHE.put(item.getSerialNumber(), item);
        return item.getSerialNumber();
    }

    /**
     * Delete a module from the cache and the ChromaModule table.
     *
     * @param item the module whose row, filtered by the serial column, will be deleted.
     * @return true if module deleted from database table.
     */
    public boolean delete(@NonNull ChromaModuleInfo item) {
        // The cache entry is removed before the table delete, so select cannot return the module
        // from cache even if no row was deleted.
        CACHE.remove(item.getSerialNumber());
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(appContext).getWritableDatabase();
        int rowsDeleted = db.delete("ChromaModule", "serial = ?",
                new String[]{String.valueOf(item.getSerialNumber())});
        return rowsDeleted > 0;
    }

    /**
     * Select modules from the modules table.
     *
     * @return the modules in a list, empty if no rows are matched.
     */
    @NonNull
    public List<ChromaModuleInfo> selectAll() {
        Cursor c = ChromaMatchDatabaseHelper.instance(appContext).getReadableDatabase().rawQuery(
                "SELECT * FROM ChromaModule", null);
        List<ChromaModuleInfo> chromas = cursorToArrayList(c);
        c.close();
        return chromas;
    }

    /**
     * Select chroma module from the cache, or from the database table if it is not cached.
     *
     * @param serialNumber is the serial number of a chroma device.
     * @return Returns a module with the matching serialNumber, or null if no such module exists.
     */
    @Nullable
    public ChromaModuleInfo select(String serialNumber) {
        // A cached module is returned without reading the table, so later table changes made
        // outside this class are not seen while the module stays cached.
        ChromaModuleInfo chroma = CACHE.get(serialNumber);
        if (chroma == null) {
            SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(appContext).getReadableDatabase();
            Cursor c = db.rawQuery("SELECT * FROM ChromaModule WHERE serial = ?",
                    new String[]{String.valueOf(serialNumber)});
            // A module read from the table is not put into the cache.
            if (c.getCount() > 0 && c.moveToFirst()) {
                chroma = cursorToModuleInfo(c);
            }
            c.close();
        }
        return chroma;
    }

    /**
     * Select the distinct batch numbers of the modules table.
     *
     * @return the batch numbers, or null if no rows are matched.
     */
    @Nullable
    public int[] selectBatches() {
        Cursor c = ChromaMatchDatabaseHelper.instance(appContext).getReadableDatabase().rawQuery(
                "SELECT DISTINCT batch FROM ChromaModule",
                null);
        int[] codes = null;
        if (c.getCount() > 0) {
            // Cursor positions run from 0 to count-1, so each row's position is used as its index
            // into codes.
            int batchPosition=0;
            codes = new int[c.getCount()];
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    batchPosition = c.getPosition();
                    codes[batchPosition] = c.getInt(0);
                    c.moveToNext();
                }
            }
        }
        c.close();
        return codes;
    }

    /**
     * Converts all rows of the cursor to modules.
     *
     * @param c Cursor return from a query in this data source filtered for all columns within
     *          module table.
     *
     * @return a typed list of objects.
     */
    @NonNull
    public List<ChromaModuleInfo> cursorToArrayList(@NonNull Cursor c) {
        List<ChromaModuleInfo> chromas = new LinkedList<>();
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                chromas.add(cursorToModuleInfo(c));
                c.moveToNext();
            }
        }
        return chromas;
    }

    /**
     * @param c Cursor return from a query in this data source filtered for all columns within
     *          module table.
     * @return a newly create type from the parsed cursor cell assignments.
     */
    @NonNull
    public ChromaModuleInfo cursorToModuleInfo(@NonNull Cursor c) {
        // SELECT * is read by index, so the columns must be ordered serial, protobuf, model, batch
        // in the table.
        String serial = c.getString(0);
        byte[] protobuf = c.getBlob(1);
        String model = c.getString(2);
        int batch = c.getInt(3);
        return new ChromaModuleInfo(batch, protobuf, serial, model);
    }


    /**
     * @param chroma a ChromaModuleInfo to prepare values as a row of the database
     * @return the chroma row wrapped as a {@link ContentValues} for the
     *      database table "ChromaModule".
     */
    @NonNull
    public ContentValues prepare(@NonNull ChromaModuleInfo chroma) {
        ContentValues values = new ContentValues();

        // Keys must equal the ChromaModule column names; createOrUpdate uses the same values for
        // both insert and update.
        values.put("batch", chroma.getBatch());
        values.put("protobuf",
                chroma.getInternalBytes());
        values.put("model", chroma.getModel());
        values.put("serial", chroma.getSerialNumber());

        return values;
    }

}
