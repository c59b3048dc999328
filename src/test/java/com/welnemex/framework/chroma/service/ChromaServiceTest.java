package com.welnemex.framework.chroma.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.welnemex.Await;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.stubs.StandInWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChromaServiceTest {

    private StandInWebServer web;
    private final List<Integer> errors = new CopyOnWriteArrayList<>();
    private final ChromaServiceErrorListener errorListener = new ChromaServiceErrorListener() {
        @Override
        public void onError(int tagId, Bundle bundle) {
            errors.add(tagId);
        }
    };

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
    public void refusedKeyCheckReportsAWebFailure() {
        Await.until("web failure", () -> errors.contains(ChromaServiceErrorListener.Codes.WEB_FAILURE));
        assertTrue(web.keyVerifications().contains("api_key=YOUR_APP_KEY"));
    }
}
