/*
 * A white, full-size layer holding one AdWebView with page state 0. A static showing flag is set
 * when a layer is constructed and cleared when it leaves the window; the static tracker is dropped
 * at the same moment. The back key removes the layer from its parent, which triggers that cleanup.
 */
package com.brabeto.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The in-app browser that openBrowser lays over the activity in fullscreen mode. At most one is
 * shown; the back key closes it.
 */
final class BannerView extends RelativeLayout {
    private static boolean showing = false;
    private static AdTracker tracker;
    private AdWebView webView;

    BannerView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setFocusableInTouchMode(true);
        webView = new AdWebView(context, null, 0, 0);
        addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        showing = true;
    }

    static final boolean isShowing() {
        return showing;
    }

    static final void setTracker(AdTracker adTracker) {
        tracker = adTracker;
    }

    final void loadUrl(String url) {
        webView.loadUrl(url);
        // Taking focus lets this view receive the back key in dispatchKeyEvent.
        requestFocus();
    }

    @Override // android.view.ViewGroup
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // With no parent, the back key passes through to normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override // android.view.View
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        showing = false;
        tracker = null;
    }
}
