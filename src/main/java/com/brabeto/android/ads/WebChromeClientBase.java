/*
 * A WebChromeClient whose file chooser hook becomes an openFileChooser call for subclasses to
 * override.
 */
package com.brabeto.android.ads;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the platform's file chooser request to openFileChooser. The platform then cancels the
 * request itself.
 */
abstract class WebChromeClientBase extends WebChromeClient {
    @Override // android.webkit.WebChromeClient
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        openFileChooser(new FileChooserCallback(callback));
        // Returning false tells the WebView that no chooser was shown.
        return false;
    }

    /**
     * Does nothing here; a subclass overrides it to act on the request.
     */
    public void openFileChooser(FileChooserCallback callback) {
    }
}
