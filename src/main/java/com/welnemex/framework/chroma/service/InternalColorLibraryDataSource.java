/*
 * Stores and loads ColorLibrary protobufs across the ColorLibrary and ColorLibraryCountry tables.
 * Country names go through InternalCountriesDataSource, and swatches through a shared
 * InternalLibrarySwatchDataSource. Writes are upserts: insert, fall back to an update keyed by
 * webID, then in every case sync countries and swatches. Reads rebuild a full library with its
 * countries and, unless disabled by enableSwatchSelection, every swatch. The key-based queries
 * join through ColorApiKeyColorLibrary so they return only libraries linked to a given API key.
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

import com.welnemex.framework.chroma.proto.InternalColorMatch.ColorLibrary;
import com.welnemex.framework.chroma.proto.InternalColorMatch.ColorLibrary.LibrarySwatch;

import java.util.ArrayList;
import java.util.List;

class InternalColorLibraryDataSource{
    private final Context mContext;
    /**
     * When true, cursorToType also loads every swatch of each library and sets swatchCount;
     * defaults to true.
     */
    private       boolean mFetchSwatches = true;
    /**
     * One swatch data source is reused, and its library id is reset before each library's swatches
     * are written.
     */
    private final InternalLibrarySwatchDataSource mLibrarySwatchDS;

    InternalColorLibraryDataSource(Context context){
        mContext = context;
        mLibrarySwatchDS = new InternalLibrarySwatchDataSource(context);
    }

    public boolean createOrUpdate(List<ColorLibrary >colorLibraries){
        boolean results = true;
        for( ColorLibrary library : colorLibraries){
            // The &= does not short-circuit, so every library is written even after an earlier one
            // gives false. The test is on the returned library id; for example, ids 4 and -1 give
            // false.
            results &= (createOrUpdate(library) > -1);
        }
        return results;
    }

    @NonNull
    public Integer createOrUpdate(ColorLibrary colorLibrary){
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getWritableDatabase();
        try{
            // A conflicting insert throws SQLException, and the catch retries the same values as
            // an update matched on webID.
            db.insertOrThrow("ColorLibrary", null, prepare(colorLibrary));
        }catch(SQLException e){
            // row already exists, update it instead
            db.update("ColorLibrary",
                    prepare(colorLibrary),
                    "webID=?",
                    new String[]{ colorLibrary.getId() + "" });
        }finally{
            // The finally block runs after either the insert or the update path, so countries and
            // swatches are synced on every call. If the update itself throws, they still run
            // before the exception propagates.
            createOrUpdateCountries(colorLibrary.getId(), colorLibrary.getCountriesList());
            long s = System.currentTimeMillis();
            // The library id is set on the shared swatch source before writing, so the swatches
            // are stored under this library.
            mLibrarySwatchDS.setColorLibraryID(colorLibrary.getId()).createOrUpdate(colorLibrary.getLibrarySwatchesList());
            long e = System.currentTimeMillis();
            Log.d("Node.Framework-BENCMARK", (e - s) + " ms (INSERT/UPDATE LS&CS");
        }
        return colorLibrary.getId();
    }

    public boolean delete(ColorLibrary item){
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getWritableDatabase();
        // Only the ColorLibrary row and its ColorLibraryCountry links are deleted here.
        int res = db.delete( "ColorLibrary",
                "webID = ?",
                new String[]{ item.getId() + "" });
        db.delete( "ColorLibraryCountry",
                " colorLibraryId=?",
                new String[]{ item.getId() + "" });
        // The result reflects only whether a ColorLibrary row was removed.
        return res > 0;
    }

    @Nullable
    public List<ColorLibrary> selectAll(){
        ChromaMatchDatabaseHelper helper = ChromaMatchDatabaseHelper.instance(mContext);
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM ColorLibrary", null);
        List<ColorLibrary> list = cursorToArrayList(c);
        c.close();
        return list;
    }

    @Nullable
    public ColorLibrary select(Integer pk){
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM ColorLibrary WHERE webID=" + pk.toString(), null);
        ColorLibrary lib = null;
        if(c.moveToFirst()){
            lib = cursorToType(c);
        }
        c.close();
        return lib;
    }

    public ColorLibrary select(Integer pk, String libraryKey){
        SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getReadableDatabase();
        // The API key is bound as a parameter; the join yields nothing, and so null, when the
        // library is not linked to that key.
        Cursor c = db.rawQuery("SELECT ColorLibrary.* FROM ColorLibrary INNER JOIN ColorApiKeyColorLibrary cakcl " +
                "ON ColorLibrary.webID=cakcl.colorLibraryId AND cakcl.colorApiKeyId=? " +
                "WHERE ColorLibrary.webID=" + pk.toString(), new String[]{ String.valueOf(libraryKey) });
        ColorLibrary lib = null;
        if(c.moveToFirst()){
            lib = cursorToType(c);
        }
        c.close();
        return lib;
    }

    @NonNull
    public List<ColorLibrary> fromLibraryAccessKey(@NonNull String libraryAccess){
        ChromaMatchDatabaseHelper helper = ChromaMatchDatabaseHelper.instance(mContext);
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT ColorLibrary.webID, ColorLibrary.vendor, ColorLibrary.name, ColorLibrary.description, " +
                        "ColorLibrary.createdAt, ColorLibrary.updatedAt,ColorLibrary.textureType, ColorLibrary.vendorUrl " +
                        "FROM ColorApiKeyColorLibrary " +
                        " INNER JOIN ColorLibrary ON ColorApiKeyColorLibrary.colorLibraryId=ColorLibrary.webID " +
                        "WHERE ColorApiKeyColorLibrary.colorApiKeyId=?", new String[]{ libraryAccess });
        List<ColorLibrary> libs = cursorToArrayList(c);
        c.close();
        return libs;
    }

    private void createOrUpdateCountries(long libID, List<String> countries){
        InternalCountriesDataSource countriesDataSource = new InternalCountriesDataSource(mContext);
        for(String country : countries){
            // Each country name is first resolved to its id. The link row is inserted only when
            // the pair is not already present, so repeated upserts add no duplicates.
            long id = countriesDataSource.createOrUpdate(country);
            SQLiteDatabase db = ChromaMatchDatabaseHelper.instance(mContext).getWritableDatabase();
            Cursor cur = null;
            try{
                cur = db.rawQuery("SELECT * FROM " + "ColorLibraryCountry" +
                        " WHERE ColorLibraryCountry.countryId=? AND ColorLibraryCountry.colorLibraryId=?", new String[]{ id + "", libID + "" });
                if( cur.getCount() <= 0 ){
                    // The positional VALUES depend on the table's column order being library id,
                    // then country id.
                    db.execSQL("INSERT INTO " + "ColorLibraryCountry" + "  VALUES (" + libID + ", " + id + ")");
                }
            }finally{
                if( cur != null ) cur.close();
            }
        }
    }

    @NonNull
    public ColorLibrary cursorToType(Cursor c){
        // Column 0 is the library's webID, used both as the id and as the key for loading its
        // countries and swatches.
        final int colorLibId = c.getInt(0);
        final InternalCountriesDataSource countriesDS = new InternalCountriesDataSource(mContext);
        ColorLibrary.Builder colorLibBuilder =  ColorLibrary.newBuilder()
                .setId(colorLibId)
                .setColorVendor(c.getString(1))
                .setName(c.getString(2))
                .setDescription(c.getString(3))
                .setCreatedAt(c.getInt(4))
                .setUpdatedAt(c.getInt(5))
                .setPhysicalTextureType(c.getString(6))
                .setColorVendorUrl(c.getString(7))
                .addAllCountries(countriesDS.fromColorLibrary(colorLibId));
        // swatchCount is set only when swatches are loaded; otherwise it stays at the protobuf
        // default.
        if(this.mFetchSwatches){
            List<LibrarySwatch> swatches = mLibrarySwatchDS.selectAll(colorLibId);
            colorLibBuilder.addAllLibrarySwatches(swatches);
            colorLibBuilder.setSwatchCount(swatches.size());
        }
        return colorLibBuilder.build();
    }

    @NonNull
    public List<ColorLibrary> cursorToArrayList(Cursor c) {
        List<ColorLibrary> list = new ArrayList<>();
        if(c.moveToFirst()){
            while(!c.isAfterLast()){
                list.add(cursorToType(c));
                c.moveToNext();
            }
        }
        return list;
    }

    @NonNull
    public ContentValues prepare(ColorLibrary colorLibrary) {
        ContentValues values = new ContentValues();
        values.put("name", colorLibrary.getName());
        values.put("vendor", colorLibrary.getColorVendor());
        values.put("webID", colorLibrary.getId());
        values.put("description", colorLibrary.getDescription());
        values.put("createdAt", colorLibrary.getCreatedAt());
        values.put("updatedAt", colorLibrary.getUpdatedAt());
        values.put("textureType", colorLibrary.getPhysicalTextureType());
        values.put("vendorUrl", colorLibrary.getColorVendorUrl());
        return values;
    }

    /**
     * Chainable. For example, enableSwatchSelection(false).selectAll() returns libraries with
     * their countries but with no swatches.
     */
    public InternalColorLibraryDataSource enableSwatchSelection(boolean swatches){
        mFetchSwatches = swatches;
        return this;
    }
}
