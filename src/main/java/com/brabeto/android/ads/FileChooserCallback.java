/*
 * Wraps the platform's chooser callback in a type of its own, so openFileChooser overrides take
 * this one argument.
 */
package com.brabeto.android.ads;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * The page's file chooser request: the chosen files go back through callback.
 */
final class FileChooserCallback {
    final ValueCallback<Uri[]> callback;

    FileChooserCallback(ValueCallback<Uri[]> callback) {
        this.callback = callback;
    }
}
