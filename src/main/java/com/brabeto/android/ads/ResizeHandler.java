package com.brabeto.android.ads;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

/**
 * Every message, whatever its contents, applies the webView's width and height fields to its
 * layout.
 */
final class ResizeHandler extends Handler {
    private AdWebView webView;

    ResizeHandler(AdWebView webView) {
        this.webView = webView;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        ViewGroup.LayoutParams params = this.webView.getLayoutParams();
        params.width = this.webView.width;
        params.height = this.webView.height;
        // Passing the params back is what requests a new layout; changing the fields alone does
        // not.
        this.webView.setLayoutParams(params);
    }
}
