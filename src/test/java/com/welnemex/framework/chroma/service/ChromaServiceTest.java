/*
 * Checks how DataUpdater and the service's error reporting behave when StandInWebServer refuses
 * key verification. Each test runs with a fresh web server and a ChromaServiceErrorListener
 * registered on the shared DefaultNotifier. The first test drives a sync both directly and through
 * run(), then moves the stored last-sync time. The second test waits for the listener to record a
 * web-failure code.
 */
package com.welnemex.framework.chroma.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.welnemex.Await;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.stubs.StandInWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import retrofit.RetrofitError;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChromaServiceTest {

    private StandInWebServer web;
    /**
     * Holds the tag id of each onError call. A copy-on-write list lets entries be added while
     * Await.until iterates it on another thread.
     */
    private final List<Integer> errors = new CopyOnWriteArrayList<>();
    private final ChromaServiceErrorListener errorListener = new ChromaServiceErrorListener() {
        @Override
        public void onError(int tagId, Bundle bundle) {
            errors.add(tagId);
        }
    };

    /**
     * Registering here and removing in stopWeb keeps listeners from piling up on the notifier
     * singleton across tests.
     */
    @Before
    public void startWeb() throws Exception {
        web = StandInWebServer.start();
        DefaultNotifier.instance().addChromaErrorListener(errorListener);
    }

    @After
    public void stopWeb() {
        DefaultNotifier.instance().removeChromaErrorListener(errorListener);
        web.stop();
    }

    @Test
    public void dataUpdaterSyncsADeviceThatNeverSyncedAndKeepsTryingWhileRefused() {
        Context context = RuntimeEnvironment.getApplication();
        StoredKeys.store(context);
        DataUpdater updater = new DataUpdater(context);
        // With no sync ever recorded, a sync is required.
        assertTrue(updater.requiresSync());
        try {
            // A refused verification may surface as a RetrofitError, which must carry status 403;
            // if performSync returns normally, the test goes on.
            updater.performSync();
        } catch (RetrofitError refused) {
            assertEquals(403, refused.getResponse().getStatus());
        }
        // The server logs each verification query, so this proves the stored API key was sent.
        assertTrue(web.keyVerifications().contains("api_key=" + StoredKeys.API_KEY));
        // A refused sync leaves the device still needing one.
        assertTrue(updater.requiresSync());
        // On the executor, a refused key ends the run without an uncaught error.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // canSync is checked only after a connected Wi-Fi network has been set on the shadow
        // ConnectivityManager.
        assertTrue(updater.canSync());
        updater.run();
        // run() also ends without recording a sync, so a sync stays required.
        assertTrue(updater.requiresSync());
        // A last sync recorded one hour ago (3,600,000 ms) is recent enough that requiresSync
        // turns false.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("LAST_SYNC_MILLIS", System.currentTimeMillis() - 3600000).apply();
        assertFalse(updater.requiresSync());
    }

    @Test
    public void refusedKeyCheckReportsAWebFailure() {
        // Nothing here starts a request; the test waits until the listener has recorded a
        // WEB_FAILURE code and then checks that the server saw the literal key query.
        Await.until("web failure", () -> errors.contains(ChromaServiceErrorListener.Codes.WEB_FAILURE));
        assertTrue(web.keyVerifications().contains("api_key=YOUR_APP_KEY"));
    }
}
