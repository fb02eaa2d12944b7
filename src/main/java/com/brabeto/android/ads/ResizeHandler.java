package com.brabeto.android.ads;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

/**
 * Every message, whatever its contents, applies the adView's width and height fields to its
 * layout.
 */
final class ResizeHandler extends Handler {
    private AdWebView adView;

    ResizeHandler(AdWebView adView) {
        this.adView = adView;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        ViewGroup.LayoutParams params = this.adView.getLayoutParams();
        params.width = this.adView.width;
        params.height = this.adView.height;
        // Passing the params back is what requests a new layout; changing the fields alone does
        // not.
        this.adView.setLayoutParams(params);
    }
}
