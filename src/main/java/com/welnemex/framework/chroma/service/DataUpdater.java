package com.welnemex.framework.chroma.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welnemex.framework.chroma.proto.InternalAccessKey;
import com.welnemex.framework.chroma.proto.InternalColorLibraryIndex;
import com.welnemex.framework.chroma.proto.InternalColorMatch;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

/**
 * This class will be used to keep a user's API Access Key and
 * Color Library data updated. This is a low priority task that will run at
 * most once every 6 hours.
 *
 * Things downloaded + policies
 *  - API Access Key ALWAYS stored
 *  - Color Libraries ALWAYS stored
 *      - If a Color Library is no longer returned by the server it is deleted from the device
 */
class DataUpdater implements Runnable {
    private final Context mContext;
    private final InternalColorLibraryKeyDataSource mLibraryKeyDS;
    private final InternalColorLibraryDataSource mLibraryDS;

    public DataUpdater(Context context) {
        mContext = context;
        mLibraryKeyDS = new InternalColorLibraryKeyDataSource(mContext);
        mLibraryDS = new InternalColorLibraryDataSource(mContext);
    }

    /**
     * If more than 6 hours has passed since we last sync'd
     * @return true if syncing necessary
     */
    public boolean requiresSync() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // With no stored timestamp the default is 0, so a device that never synced syncs first.
        long lastUpdate = sharedPrefs.getLong("LAST_SYNC_MILLIS", 0L);
        // For example, a last sync 7 hours ago gives 25,200,000 ms, which exceeds 21,600,000 ms,
        // so a sync is needed.
        return (System.currentTimeMillis() - lastUpdate) > TimeUnit.HOURS.toMillis(6);
    }

    public boolean canSync() {
        return isOnline(mContext);
    }

    public void performSync() {
        final ChromaMinerService mRestService = ChromaService.prepareChromaMinerService(mContext);
        // Null when no stored key is enabled. Then nothing is synced and the timestamp is not
        // advanced.
        String apiAccessKey = syncApiAccessKeys(mRestService);
        if (apiAccessKey != null) {
            List<InternalAccessKey.ColorLibraryAccessKey> libraryKeys = mLibraryKeyDS.selectAll();
            // The timestamp only moves when every library synced. After a partial failure, the
            // next run retries everything.
            if (syncColorLibraries(mRestService, apiAccessKey, libraryKeys)) {
                //update the last updated value
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                sharedPrefs
                        .edit()
                        .putLong("LAST_SYNC_MILLIS", System.currentTimeMillis())
                        .apply();
            }
        }
    }

    /**
     * Verifies each color library key and downloads its libraries, storing
     * the keys, the libraries and the key to library relation.
     * Libraries that are not part of the downloaded set are deleted.
     *
     * @param mRestService a reference to the ChromaMinerService used to download the colorlibrary
     * @param accessKey active api access key
     * @param libraryKeys the Keys in the client's phone used to download a library
     * @return true if ALL libraries were succesfully downloaded, false otherwise
     */
    private boolean syncColorLibraries(ChromaMinerService mRestService, String accessKey, List<InternalAccessKey.ColorLibraryAccessKey> libraryKeys) {
        boolean success = true;
        for (InternalAccessKey.ColorLibraryAccessKey l : libraryKeys) {
            try {
                        //verify the library key
                InternalAccessKey.ColorLibraryAccessKey cok = mRestService.verifyColorLibraryAccessKey(l.getKey());
                mLibraryKeyDS.createOrUpdate(cok);
    
                //download the library
                InternalColorLibraryIndex.LibraryIndex index = mRestService.downloadColorLibrary(accessKey, cok.getKey());
    
                //create or update
                mLibraryDS.createOrUpdate(index.getLibrariesList());
                //save the library key to library relation
                mLibraryKeyDS.enforceLibraryKeyToLibrariesRelation(cok, index.getLibrariesList());

                //remove libraries that were not returned by the server
                StringBuilder sb = new StringBuilder();
                for (InternalColorMatch.ColorLibrary library : index.getLibrariesList()) {
                    sb.append(library.getId()).append(",");
                }
                // Drops the trailing comma, so ids 3 and 7 give "3,7". On an empty builder, max(0,
                // -1) is 0 and nothing changes.
                sb = sb.replace(Math.max(0, sb.length() - 1), sb.length(), "");
                final ChromaMatchDatabaseHelper dbHelper = ChromaMatchDatabaseHelper.instance(mContext);
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                // Libraries that another key still links are kept.
                String deleteClause = "webID not in (" + sb.toString() + ") AND webID not in"
                        + " (SELECT colorLibraryId FROM ColorApiKeyColorLibrary WHERE colorApiKeyId != ?)";
                database.delete("ColorLibrary", deleteClause, new String[] {cok.getKey()});
            } catch (RetrofitError e) {
                //syncing has failed
                success = false;
            } catch (Exception e) {
                success = false;
            }

        }
        return success;
    }

    @Nullable
    private String syncApiAccessKeys(ChromaMinerService mRestService) {
        String accessKey = null;
        InternalAccessKeyDataSource accessKeyDS = new InternalAccessKeyDataSource(mContext);
        List<InternalAccessKey.ApiAccessKey> accessKeys = accessKeyDS.selectAll();
        for (InternalAccessKey.ApiAccessKey a : accessKeys) {
            //verify each stored key against the server
            InternalAccessKey.ApiAccessKey remoteAccessKey = mRestService.verifyAccessKey(a.getKey());
            accessKeyDS.createOrUpdate(remoteAccessKey);
            if (remoteAccessKey.getIsCurrentlyEnabled()) {
                // When several keys are enabled, the last one in list order is returned.
                accessKey = remoteAccessKey.getKey();
            }
        }
        return accessKey;
    }

    @Override
    public void run() {
        if (requiresSync() && canSync()) {
            try {
                performSync();
            } catch (RetrofitError e) {
                //syncing has failed, the next run tries again
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean isOnline(@NonNull Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo =
                connectivityManager.getActiveNetworkInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Only connected, unmetered Wi-Fi counts as online.
            return (networkInfo != null && networkInfo.isConnected() &&
                    networkInfo.getType() == ConnectivityManager.TYPE_WIFI && !connectivityManager.isActiveNetworkMetered());
        } else {
            // Before Jelly Bean no metered check exists, so any connected Wi-Fi counts.
            return (networkInfo != null && networkInfo.isConnected() &&
                    networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        }

    }
}
