package com.welnemex.framework.web;

import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Endpoint;

/**
 * Blocking HTTP calls to the framework's web services.
 */
public final class HttpUtil {

    /**
     * System property naming a server, such as "http://127.0.0.1:8089", that takes the place of
     * the scheme and host of every coded web address; unset, the coded addresses are used.
     */
    public static final String SERVER_PROPERTY = "com.welnemex.web.server";

    private HttpUtil() {
    }

    /**
     * @return the coded address, or the same path and query on the server that
     * {@link #SERVER_PROPERTY} names
     */
    public static String serverUrl(String codedUrl) {
        // Read on every call, so a change takes effect at the next request.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return codedUrl;
        }
        return codedUrl.replaceFirst("^[a-zA-Z]+://[^/?#]+", server);
    }

    /**
     * @return a Retrofit endpoint that resolves the coded address with {@link #serverUrl} at each
     * request
     */
    public static Endpoint endpoint(final String codedUrl) {
        return new Endpoint() {
            @Override
            public String getUrl() {
                // Resolved per request, not when the endpoint is built.
                return serverUrl(codedUrl);
            }

            @Override
            public String getName() {
                // The name stays the coded address even when a server is set.
                return codedUrl;
            }
        };
    }

    /**
     * GETs url + path and stores the body text in response.
     *
     * @throws IOException when the server can't be reached or answers with an error
     */
    public static void sendInternalGETRequest(String url, @Nullable String path, AtomicReference<String> response) throws IOException {
        // Set only on success; after an IOException, response keeps its earlier value.
        response.set(get(url, path));
    }

    /**
     * GETs url + path and reads the JSON body as type.
     */
    public static <T> T sendInternalGETRequest(String url, @Nullable String path, Class<T> type) throws IOException {
        // Gson returns null for an empty body, so callers must allow for null.
        return new Gson().fromJson(get(url, path), type);
    }

    private static String get(String url, @Nullable String path) throws IOException {
        // path is appended as given, so it must already be encoded; the server swap applies to the
        // joined address.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(path == null ? url : url + path)).openConnection();
        // 15 seconds each for connecting and reading; a stalled server ends in a timeout
        // exception.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int status = connection.getResponseCode();
            // Any status outside 2xx becomes an IOException, and the body is not read.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + connection.getURL());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on failure.
            connection.disconnect();
        }
    }
}
