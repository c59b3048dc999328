/*
 * Keeps ChromaMatch.db as one process-wide SQLiteOpenHelper, reached through instance(). The
 * nested contract classes hold the table and column names that the SQL here and in the match task
 * is built from. Creating the schema executes the API key table statement and then a SQL script
 * from the app assets. Device calibration records are stored in the ChromaModule table, with a
 * small in-memory LRU cache in front of them. Library and swatch lookups join through
 * ColorApiKeyColorLibrary, so they return only libraries linked to the given access key.
 */
package com.welnemex.framework.chroma.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.proto.InternalPhotonDeviceMessage;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.chroma.service.util.CursorHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ChromaMatchDatabaseHelper extends SQLiteOpenHelper {
    public static final String CHROMA_MATCH_DATABASE_NAME = "ChromaMatch.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    public static final int CHROMA_MATCH_DATABASE_VERSION = 3;

    /**
     * Uses "if not exists" so that onUpgrade can rerun onCreate on a database that already has
     * this table.
     */
    private static final String API_ACCESS_KEY_TABLE_CREATE =
            "create table if not exists " +
                    ApiAccessKeyContract.TABLE_NAME + "(" +
                    ApiAccessKeyContract.KEY + " TEXT PRIMARY KEY, " +
                    ApiAccessKeyContract.IS_ENABLED + " INTEGER  DEFAULT 1, " +
                    ApiAccessKeyContract.NAME + " TEXT " +
                    ")";

    static final class ApiAccessKeyContract {
        public static final String TABLE_NAME = "ApiAccessKey";

        public static final String KEY = "key";
        public static final String NAME = "friendly_name";
        public static final String IS_ENABLED = "isEnabled";
    }

    /**
     * Holds the calibration records written and read by the photon methods below; the protobuf
     * column actually stores the calibration JSON text.
     */
    static final class ChromaModuleContract {
        public static final String TABLE_NAME = "ChromaModule";

        public static final String SERIAL = "serial";
        public static final String PROTOBUF_BLOB = "protobuf";

        public static final String MODEL = "model";
        public static final String BATCH = "batch";
    }


    static final class ColorApiKeyContract {
        public static final String TABLE_NAME = "ColorApiKey";

        public static final String API_KEY = "apiKey";
        public static final String ACTIVATION_DATE = "activationDate";
        public static final String EXPIRATION_DATE = "expirationDate";
        public static final String IS_ENABLED = "is_enabled";
    }

    static final class ChromaScanContract {
        public static final String TABLE_NAME = "ChromaScan";

        public static final String ID = "identifier";
        public static final String L = "d50LabL";
        public static final String A = "d50LabA";
        public static final String B = "d50LabB";

        public static final String COLOR_LIBRARY_ID = "colorLibraryId";
        public static final String LIBRARY_SWATCH_ID = "librarySwatchId";
        public static final String BATCH_NUMBER = "batchNumber";
    }

    static final class CountriesContract {
        public static final String TABLE_NAME = "Country";

        public static final String ID = "identifier";
        public static final String NAME = "name";
    }

    static final class ColorLibraryContract {
        public static final String TABLE_NAME = "ColorLibrary";

        public static final String WEB_ID = "webID";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String VENDOR = "vendor";
        public static final String TEXTURE_TYPE = "textureType";
        public static final String VENDOR_URL = "vendorUrl";
        public static final String CREATED_AT = "createdAt";
        public static final String UPDATED_AT = "updatedAt";
    }

    /**
     * The vendorR/G/B columns hold 0 to 255 channel values, which the match task reads as floats
     * and scales.
     */
    static final class LibrarySwatchContract {
        public static final String TABLE_NAME = "LibrarySwatch";

        public static final String WEB_ID = "webID";
        public static final String CODE = "code";
        public static final String VENDOR_R = "vendorR";
        public static final String VENDOR_G = "vendorG";
        public static final String VENDOR_B = "vendorB";
        public static final String COLOR_LIBRARY_ID = "colorLibraryId";
        public static final String FRIENDLY_NAME = "friendlyName";
        public static final String LEVEL_1 = "level1Index";
        public static final String LEVEL_2 = "level2Index";
        public static final String LEVEL_3 = "level3Index";
        public static final String ORDER_IN_LIBRARY = "orderInLibrary";
        public static final String META_DATA = "metadata";
    }

    /**
     * Links access keys to the library ids they may use. Every library and swatch query in this
     * document filters on LIBRARY_KEY through this table.
     */
    static final class ColorApiKeyColorLibraryContract {
        public static final String TABLE_NAME = "ColorApiKeyColorLibrary";

        public static final String LIBRARY_KEY = "colorApiKeyId";
        public static final String COLOR_LIBRARY_WEB_ID = "colorLibraryId";
    }

    private static ChromaMatchDatabaseHelper INSTANCE;

    private final Context mContext;

    /**
     * Synchronized so that concurrent first calls create only one helper. The application context
     * is kept so the long-lived singleton does not hold a shorter-lived context.
     */
    public static synchronized ChromaMatchDatabaseHelper instance(@NonNull Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new ChromaMatchDatabaseHelper(ctx.getApplicationContext());
        }
        return INSTANCE;
    }

    private ChromaMatchDatabaseHelper(Context context) {
        super(context, CHROMA_MATCH_DATABASE_NAME, null, CHROMA_MATCH_DATABASE_VERSION);

        mContext = context;
    }

    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {
        Log.i("ChromaMatchService", "creating database");
        try {
            db.execSQL(API_ACCESS_KEY_TABLE_CREATE);
            insertFromFile(mContext, db, "chroma_service_create.sql");
            Log.i("ChromaMatchService", "database created succesfully");
        } catch (final java.io.IOException e) {
            throw new RuntimeException("Unable to Create the Database");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("ChromaMatchService", "database update");
        try {
            db.execSQL("DROP INDEX physical_texture_type_idx ");
            db.execSQL("DROP INDEX swatch_order_idx ");
            db.execSQL("DROP INDEX swatch_code_idx ");
        } catch (SQLException ignored) {
        }
        onCreate(db);
    }

    /**
     * Each non-empty line of the asset not starting with "--" is executed as one complete
     * statement. A statement spread over several lines would therefore fail. Returns the number of
     * lines executed. The reader is closed even when a statement throws.
     */
    public int insertFromFile(Context context, SQLiteDatabase db, String filename)
            throws java.io.IOException {
        // Reseting Counter
        int result = 0;

        // Open the asset
        InputStream insertsStream = context.getAssets().open(filename);
        BufferedReader insertReader = new BufferedReader(new InputStreamReader(insertsStream));

        // Iterate through lines (assuming each insert has its own line and theres no other stuff)
        try {
            while (insertReader.ready()) {
                String insertStmt = insertReader.readLine();
                if (!TextUtils.isEmpty(insertStmt) && !insertStmt.startsWith("--")) {
                    db.execSQL(insertStmt);
                    result++;
                }
            }
        } finally {
            insertReader.close();
        }

        // returning number of executed statements
        return result;
    }

    public ChromaModuleInfo selectChromaModuleInfo(String serial) {
        // Builds a new ChromaModuleDataSource for every call.
        return new ChromaModuleDataSource(mContext).select(serial);
    }

    /**
     * Holds up to 10 devices keyed by serial. It is filled only by createOrUpdatePhotonDevice,
     * never by database reads.
     */
    private LruCache<String, InternalPhotonDeviceMessage.PhotonDevice> mPhotonCache = new LruCache<String, InternalPhotonDeviceMessage.PhotonDevice>(10);

    public void createOrUpdatePhotonDevice(InternalPhotonDeviceMessage.PhotonDevice photonDevice) {
        // Only serial and the calibration JSON are bound; model and batch are always written as
        // -1.
        final String insert = String.format(
                "INSERT OR REPLACE INTO %s (%s, %s, %s, %s) VALUES (?, ?, -1, -1)",
                ChromaModuleContract.TABLE_NAME,
                ChromaModuleContract.SERIAL,
                ChromaModuleContract.PROTOBUF_BLOB,
                ChromaModuleContract.MODEL,
                ChromaModuleContract.BATCH
        );

        // The cache is updated only after execSQL succeeds; an SQLException is printed and
        // swallowed, leaving the cache unchanged.
        try {
            getWritableDatabase().execSQL(insert, new Object[]{photonDevice.getSerial(), photonDevice.getCalJsonData()});
            mPhotonCache.put(photonDevice.getSerial(), photonDevice);

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks the cache first, then the table. Returns null when the serial is in neither. A device
     * loaded from the table is rebuilt with only serial and calibration JSON, and is not added to
     * the cache.
     */
    public InternalPhotonDeviceMessage.PhotonDevice selectPhoton(String serial) {

        InternalPhotonDeviceMessage.PhotonDevice device = mPhotonCache.get(serial);

        if (device == null) {
            String select = String.format("SELECT %s, %s FROM %s WHERE %s=?",
                    ChromaModuleContract.SERIAL,
                    ChromaModuleContract.PROTOBUF_BLOB,
                    ChromaModuleContract.TABLE_NAME,
                    ChromaModuleContract.SERIAL);

            Cursor cursor = getReadableDatabase().rawQuery(select, new String[]{serial});
            if (cursor.moveToFirst()) {
                device = InternalPhotonDeviceMessage.PhotonDevice.newBuilder().setSerial(
                        cursor.getString(0)).setCalJsonData(cursor.getString(1)).build();
            }
            cursor.close();
        }

        return device;
    }

    /**
     * Requires a stored device for the serial. Reads "integration_time" from its calibration JSON
     * and falls back to 400. Example: {"integration_time": 250} gives 250, and {} gives 400.
     */
    public int selectPhotonIntegrationTime(String serial) {
        InternalPhotonDeviceMessage.PhotonDevice device = selectPhoton(serial);

        JsonObject json = new Gson().fromJson(device.getCalJsonData(), JsonObject.class);

        return json.has("integration_time") ? json.get("integration_time").getAsInt() : 400;
    }

    @Nullable
    public InternalColorMatch.ColorLibrary.LibrarySwatch legacySelectLibrarySwatch(String libraryAccessKey, String uuid) {

        // The uuid is split on a literal "$" into a vendor name and a swatch code. A uuid without
        // "$" has no second part and finds no swatch.
        String[] inspire_uuid_parts = uuid.split(Pattern.quote("$"));

        String vendor_name = inspire_uuid_parts[0];
        Integer colorLibraryID = null;

        if (vendor_name.startsWith("Behr"))
            colorLibraryID = 15;
        else if (vendor_name.startsWith("Sherwin"))
            colorLibraryID = 1;
        else if (vendor_name.startsWith("Valspar"))
            colorLibraryID = 16;
        else if (vendor_name.startsWith("Benjamin"))
            colorLibraryID = 20;
        else if (vendor_name.startsWith("PPG"))
            colorLibraryID = 19;
        else if (vendor_name.startsWith("KILZ"))
            colorLibraryID = 2;
        else if (vendor_name.startsWith("Olympic"))
            colorLibraryID = 39;
        else if (vendor_name.startsWith("Sikkens"))
            colorLibraryID = 28;
        else if (vendor_name.contains("Original"))
            colorLibraryID = 21;
        else if (vendor_name.contains("Histolith"))
            colorLibraryID = 2;
        else if (vendor_name.contains("3D System Plus"))
            colorLibraryID = 23;

        // An unknown vendor is logged through Log.wtf and returns null. A known vendor without a
        // code part also returns null, without logging.
        if (colorLibraryID == null) {
            Log.wtf("Node.Framework", "Unknown Color Library");
            return null;
        } else if (inspire_uuid_parts.length < 2) {
            return null;
        } else {
            return selectLibrarySwatch(libraryAccessKey, colorLibraryID, inspire_uuid_parts[1]);
        }
    }

    @NonNull
    public List<InternalColorMatch.ColorLibrary> selectColorLibraries(@NonNull String libraryAccess) {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT " + ColorLibraryContract.TABLE_NAME + "." + ColorLibraryContract.WEB_ID + ", " +
                        ColorLibraryContract.TABLE_NAME + "." + ColorLibraryContract.VENDOR + ", " +
                        ColorLibraryContract.TABLE_NAME + "." + ColorLibraryContract.NAME + ", " +
                        ColorLibraryContract.TABLE_NAME + "." + ColorLibraryContract.DESCRIPTION + ", " +
                        ColorLibraryContract.TABLE_NAME + "." + ColorLibraryContract.CREATED_AT + ", " +
                        ColorLibraryContract.TABLE_NAME + "." + ColorLibraryContract.UPDATED_AT + ", " +
                        ColorLibraryContract.TABLE_NAME + "." + ColorLibraryContract.TEXTURE_TYPE + ", " +
                        ColorLibraryContract.TABLE_NAME + "." + ColorLibraryContract.VENDOR_URL + " " +
                        "FROM " + ColorApiKeyColorLibraryContract.TABLE_NAME + " INNER JOIN " + ChromaMatchDatabaseHelper.ColorLibraryContract
                        .TABLE_NAME +
                        " ON " + ColorApiKeyColorLibraryContract.TABLE_NAME + "." + ColorApiKeyColorLibraryContract.COLOR_LIBRARY_WEB_ID + "=" + ColorLibraryContract.TABLE_NAME + "." + ColorLibraryContract.WEB_ID + " " +
                        "WHERE " + ChromaMatchDatabaseHelper.ColorApiKeyColorLibraryContract.TABLE_NAME + "." + ChromaMatchDatabaseHelper.ColorApiKeyColorLibraryContract
                        .LIBRARY_KEY + "=?", new String[]{libraryAccess});

        List<InternalColorMatch.ColorLibrary> libraries = new ArrayList<>();

        if (c.moveToFirst()) {
            libraries = CursorHelper.toColorLibraries(c, 0);
        }
        c.close();

        return libraries;
    }

    /**
     * The library id is formatted straight into the SQL with %d, while the key and code are bound.
     * Only the first matching row is converted; the result is null when no row matches.
     */
    public InternalColorMatch.ColorLibrary.LibrarySwatch selectLibrarySwatch(
            @NonNull String libraryAccessKey, long colorLibraryID, @NonNull String code) {
        String select = String.format(
                "SELECT %s.* FROM %s INNER JOIN %s ON %s.%s=%s.%s WHERE %s.%s=? AND %s.%s=%d AND %s.%s=?",
                LibrarySwatchContract.TABLE_NAME,
                LibrarySwatchContract.TABLE_NAME,
                ColorApiKeyColorLibraryContract.TABLE_NAME,
                ColorApiKeyColorLibraryContract.TABLE_NAME, ColorApiKeyColorLibraryContract.COLOR_LIBRARY_WEB_ID,
                LibrarySwatchContract.TABLE_NAME, LibrarySwatchContract.COLOR_LIBRARY_ID,
                ColorApiKeyColorLibraryContract.TABLE_NAME, ColorApiKeyColorLibraryContract.LIBRARY_KEY,
                LibrarySwatchContract.TABLE_NAME, LibrarySwatchContract.COLOR_LIBRARY_ID, colorLibraryID,
                LibrarySwatchContract.TABLE_NAME, LibrarySwatchContract.CODE
        );

        Cursor c = getReadableDatabase().rawQuery(select, new String[]{libraryAccessKey, code});
        InternalColorMatch.ColorLibrary.LibrarySwatch swatch = null;
        if (c.moveToFirst()) {
            swatch = CursorHelper.toLibrarySwatch(c, 0);
        }
        c.close();

        return swatch;
    }

    /**
     * Looks up a swatch by its webID, which is formatted in with %d, still limited to libraries
     * linked to the key. Returns null when nothing matches.
     */
    @Nullable
    public InternalColorMatch.ColorLibrary.LibrarySwatch selectLibrarySwatch(
            String libraryAccessKey, long id) {
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase();

        String select = String.format(
                "SELECT %s.* FROM %s INNER JOIN %s ON %s.%s=%s.%s WHERE %s.%s=? AND %s.%s=%d",
                LibrarySwatchContract.TABLE_NAME,
                LibrarySwatchContract.TABLE_NAME,
                ColorApiKeyColorLibraryContract.TABLE_NAME,
                ColorApiKeyColorLibraryContract.TABLE_NAME, ColorApiKeyColorLibraryContract.COLOR_LIBRARY_WEB_ID,
                LibrarySwatchContract.TABLE_NAME, LibrarySwatchContract.COLOR_LIBRARY_ID,
                ColorApiKeyColorLibraryContract.TABLE_NAME, ColorApiKeyColorLibraryContract.LIBRARY_KEY,
                LibrarySwatchContract.TABLE_NAME, LibrarySwatchContract.WEB_ID, id
        );

        Cursor c = db.rawQuery(select, new String[]{libraryAccessKey});
        InternalColorMatch.ColorLibrary.LibrarySwatch swatch = null;
        if (c.moveToFirst()) {
            swatch = CursorHelper.toLibrarySwatch(c, 0);
        }
        c.close();
        return swatch;
    }
}
