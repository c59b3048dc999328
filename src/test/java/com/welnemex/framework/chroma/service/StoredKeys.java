package com.welnemex.framework.chroma.service;

import android.content.Context;

import com.welnemex.Await;
import com.welnemex.framework.chroma.proto.InternalAccessKey;

import org.robolectric.Robolectric;

/**
 * Stores the app's keys through the framework's own data sources, as a valid licence would have
 * left them; the stand-in server refuses every key verification.
 */
public final class StoredKeys {

    public static final String API_KEY = "YOUR_APP_KEY";
    public static final String LIBRARY_KEY = "YOUR_APP_SECRET";

    private StoredKeys() {
    }

    /**
     * Returns the library key so that callers can link downloaded libraries to it.
     */
    public static InternalAccessKey.ColorLibraryAccessKey store(Context context) {
        new InternalAccessKeyDataSource(context).createOrUpdate(InternalAccessKey.ApiAccessKey.newBuilder()
                .setKey(API_KEY).setFriendlyName("test").setIsCurrentlyEnabled(true).build());
        // Key dates are in seconds. The key is active from one day (86400 s) before now to one day
        // after, so it is valid whenever the test runs.
        long now = System.currentTimeMillis() / 1000;
        InternalAccessKey.ColorLibraryAccessKey libraryKey = InternalAccessKey.ColorLibraryAccessKey.newBuilder()
                .setKey(LIBRARY_KEY).setIsEnabled(true).setActivationDate(now - 86400).setExpirationDate(now + 86400).build();
        new InternalColorLibraryKeyDataSource(context).createOrUpdate(libraryKey);
        return libraryKey;
    }

    /**
     * Downloads the stand-in server's libraries for the stored library key, as the service does
     * once a key is verified.
     */
    public static void downloadLibraries(Context context, InternalAccessKey.ColorLibraryAccessKey libraryKey) {
        Robolectric.buildService(ChromaService.class).create().get().downloadColorLibraries(API_KEY, libraryKey, null);
        // The download finishes in the background, so the test waits until both fixture libraries
        // are stored.
        Await.until("libraries stored", () -> new InternalColorLibraryDataSource(context).fromLibraryAccessKey(libraryKey.getKey()).size() == 2);
    }
}
