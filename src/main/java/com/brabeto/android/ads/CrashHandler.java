/*
 * Appends each uncaught exception's stack trace to one private file, then passes the exception to
 * the default handler captured at construction. readReports returns the collected text, or null
 * when there is none. clearReports deletes the file.
 */
package com.brabeto.android.ads;

import android.content.Context;
import android.util.Log;

/**
 * Records each uncaught exception's stack trace in a private file, then hands the exception to the
 * handler it replaced. The reports go with the next ad request until an ad shows.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String REPORTS = "crash_reports";
    private Context context;
    private Thread.UncaughtExceptionHandler previous;

    CrashHandler(Context context) {
        // Keeping the application context means this handler holds no activity.
        this.context = context.getApplicationContext();
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable e) {
        try {
            String reports = readReports(context);
            // Traces are joined with no separator. Any failure while saving is ignored, so the
            // previous handler still runs.
            ConfigStore.write(context, REPORTS, ((reports != null ? reports : "") + Log.getStackTraceString(e)).getBytes());
        } catch (Throwable t) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }

    static final String readReports(Context context) {
        byte[] data = ConfigStore.read(context, REPORTS);
        return data != null && data.length > 0 ? new String(data) : null;
    }

    static final void clearReports(Context context) {
        context.deleteFile(REPORTS);
    }
}
