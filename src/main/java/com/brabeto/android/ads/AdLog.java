/*
 * Static logging helpers that send a message to Android's Log at debug, info, warning or error
 * level under one shared tag, but only while debugEnabled is set and the message is non-null and
 * non-empty.
 */
package com.brabeto.android.ads;

import strings.StringDecoder;

import android.util.Log;

final class AdLog {
    /**
     * A static boolean starts false, so nothing is logged until this is set.
     */
    static boolean debugEnabled;

    private AdLog() {
    }

    protected static final void logDebug(String message) {
        if (message != null && message.length() != 0 && debugEnabled) {
            Log.d(StringDecoder.decode(816), message);
        }
    }

    protected static final void logInfo(String message) {
        if (message != null && message.length() != 0 && debugEnabled) {
            Log.i(StringDecoder.decode(816), message);
        }
    }

    protected static final void logWarn(String message) {
        if (message != null && message.length() != 0 && debugEnabled) {
            Log.w(StringDecoder.decode(816), message);
        }
    }

    protected static final void logError(String message) {
        if (message != null && message.length() != 0 && debugEnabled) {
            Log.e(StringDecoder.decode(816), message);
        }
    }
}
