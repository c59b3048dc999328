/*
 * Tests whether a URL answers an HTTP request with status 200, running the request on an AsyncTask
 * and reporting through a listener. startReachabilityAttempt creates a one-use task, stores the
 * listener, URL and context, and executes it. doInBackground first checks that the device has an
 * active network and only then connects. onPostExecute hands the result and URL to the listener,
 * and the static helpers wrap this in a latch so callers get a blocking boolean.
 */
package com.welnemex.framework.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/*
* Utility function used to see if we have network connectivity.
*/
@TargetApi(3)
public class
Reachability extends AsyncTask<String, Void, Boolean> {

    protected String host;
    protected ReachabilityListener listener;
    private boolean exists;
    private Context context;

    /**
     * Instances come only from startReachabilityAttempt, which sets the listener, host and context
     * before execute.
     */
    private Reachability() {
    }

    /**
     * Must be called off the main thread, because the latch is released from onPostExecute, which
     * runs on the main thread. If the wait is interrupted, it returns whatever was recorded so
     * far, which is false if the task has not finished.
     */
    public static boolean isReachable(Context context, String url) {
        final AtomicBoolean isNetworkAvailable = new AtomicBoolean(false);
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        Reachability.startReachabilityAttempt(new ReachabilityListener() {

            @Override
            public void onReachabilityResult(boolean result, String hostname) {
                isNetworkAvailable.set(result);
                countDownLatch.countDown();
            }
        }, context, url);
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return isNetworkAvailable.get();
    }

    /*
     * Synchronously checks to see if the Chroma cloud host is reachable.
     */
    public static Boolean isChromaCloudReachable(Context context) {
        // Same blocking pattern as isReachable, aimed at a fixed cloud host URL.
        final AtomicBoolean isNetworkAvailable = new AtomicBoolean(false);
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        Reachability.startReachabilityAttempt(new Reachability.ReachabilityListener() {

            @Override
            public void onReachabilityResult(boolean result, String hostname) {
                isNetworkAvailable.set(result);
                countDownLatch.countDown();
            }
        }, context, "https://www.heroku.com");
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return isNetworkAvailable.get();
    }

    /*
     * Synchronously checks to see if the CAP server is reachable
     */
    public static Boolean isCAPServerReachable(Context context) {
        final AtomicBoolean isNetworkAvailable = new AtomicBoolean(false);
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        Reachability.startReachabilityAttempt(new Reachability.ReachabilityListener() {

            @Override
            public void onReachabilityResult(boolean result, String hostname) {
                isNetworkAvailable.set(result);
                countDownLatch.countDown();
            }
        }, context, "https://server.example");
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return isNetworkAvailable.get();
    }


    @NonNull
    public static Reachability startReachabilityAttempt(ReachabilityListener listener, Context context, String url) {
        Reachability reachability = new Reachability();
        reachability.listener = listener;
        reachability.host = url;
        reachability.context = context;
        // execute runs doInBackground with host as its only argument, so hostnames[0] is the URL.
        // An AsyncTask can be executed only once, hence a new instance for each attempt.
        reachability.execute(reachability.host);
        return reachability;
    }

    @Override
    protected Boolean doInBackground(final String... hostnames) {
        Boolean result = false;
        // Without an active network the request is skipped and false is returned.
        if (isOnline(context)) {
            try {
                URL url = new URL(hostnames[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // The 45-second limit applies to connecting; getResponseCode then sends the
                // request and reads the status.
                con.setConnectTimeout(45 * 1000);
                int responseCode = con.getResponseCode();
                // Any status other than 200, including other 2xx codes, counts as unreachable. So
                // does any IOException, such as a malformed URL or a timeout.
                result = (responseCode == HttpURLConnection.HTTP_OK);
                con.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean exists) {
        Log.d("Reach", "exists is " + exists);
        listener.onReachabilityResult(exists, host);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

  /*
   * Gets the current state of network connectivity
   */

    public boolean isOnline(@NonNull Context context) {
        NetworkInfo netInfo;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        netInfo = connectivityManager.getActiveNetworkInfo();
        //should check null because in airplane mode it will be null
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }


    public interface ReachabilityListener {
        public void onReachabilityResult(boolean result, String hostname);
    }
}
