package com.welnemex.framework.chroma.service;

import android.os.Bundle;

/**
 * Receives errors that the service sends as what 7 messages.
 */
public interface ChromaServiceErrorListener {

    /**
     * Reports an error code from {@link Codes} together with its data.
     */
    void onError(int messageID, Bundle data);

    /**
     * These values are sent in arg1 of error replies. Changing them breaks clients that compare
     * against them.
     */
    public static class Codes {
        public static final int WEB_FAILURE = 0;
        public static final int ACCOUNT_DEACTIVATED = 1;
        public static final int CONVERSION_FAILURE = 2;
        public static final int LIBRARY_LOOKUP_FAILURE = 3;
        public static final int SWATCH_LOOKUP_FAILURE = 4;
    }
}
