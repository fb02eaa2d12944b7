/*
 * read and write keep small byte files in the app's private files directory and swallow every
 * exception: a failed read returns null and a failed write stores nothing. As a PageEventListener,
 * it acts only on market links, which it hands to AdView.postOpenUrl. All other page events are
 * ignored.
 */
package com.brabeto.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Keeps small files in the app's private storage, and is the banner page's listener: market-style
 * links open outside the banner.
 */
final class ConfigStore implements PageEventListener {
    private AdView adView;

    ConfigStore(AdView adView) {
        this.adView = adView;
    }

    /** The file's bytes, or null when it can't be read. */
    static final byte[] read(Context context, String name) {
        try {
            FileInputStream in = context.openFileInput(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // Copies in 1024-byte chunks until the end of the stream. An empty file gives an
                // empty array, not null.
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    static final void write(Context context, String name, byte[] data) {
        try {
            // MODE_PRIVATE replaces any earlier content, so each write stores only the given data.
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                out.write(data);
            } finally {
                // Closed even when the write throws; that exception then ends in the empty catch.
                out.close();
            }
        } catch (Exception e) {
        }
    }

    @Override // com.brabeto.android.ads.PageEventListener
    public final void shouldOverrideMarketUrlLoading(WebView view, String url) {
        // Only posts the URL to the AdView instead of loading it in this view.
        AdView.postOpenUrl(adView, url);
    }

    @Override // com.brabeto.android.ads.PageEventListener
    public final void onPageFinished(WebView view, String url) {
    }

    @Override // com.brabeto.android.ads.PageEventListener
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override // com.brabeto.android.ads.PageEventListener
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override // com.brabeto.android.ads.PageEventListener
    public final void onReceivedIcon(WebView view, Bitmap icon) {
    }

    @Override // com.brabeto.android.ads.PageEventListener
    public final void onReceivedTitle(WebView view, String title) {
    }
}
