/*
 * Instance wrappers that pass a message straight to AdLog: _a is debug, _b info, _c warning and _d
 * error, with the same filtering.
 */
package com.brabeto.android.ads;

final class AdLogProxy {
    AdLogProxy() {
    }

    public final void _d(String message) {
        AdLog.logError(message);
    }

    public final void _c(String message) {
        AdLog.logWarn(message);
    }

    public final void _b(String message) {
        AdLog.logInfo(message);
    }

    public final void _a(String message) {
        AdLog.logDebug(message);
    }
}
