/*
 * Builds a fullscreen ad layer. It creates a new AdWebView with page state 1, placed at x, y with
 * the given size, adds three JavaScript bridges taken from the owner AdView, and loads the content
 * at once. A positive duration schedules a FullscreenCloseRunnable on the owner's handler. close
 * hands the teardown to AdView only once, guarded by the closing flag.
 */
package com.brabeto.android.ads;

import strings.StringDecoder;

import android.graphics.Color;
import android.widget.RelativeLayout;

/**
 * The fullscreen ad: its own web view at the page's position and size over the activity. type 1
 * is skippable; closing keeps it from being closed twice.
 */
final class AdLayout extends RelativeLayout {
    int type;
    boolean closing = false;
    AdView owner;
    String callback;
    private AdWebView webView;

    AdLayout(AdView owner, String content, boolean closable, int x, int y, int width, int height,
            int duration, boolean transparent, String callback) {
        super(AdView.getHostContext(owner));
        this.owner = owner;
        this.callback = callback;
        this.type = closable ? 1 : 0;
        if (!transparent) {
            // When the ad is not transparent, a black background covers the area outside the web
            // view's rectangle.
            setBackgroundColor(Color.BLACK);
        }
        setFocusable(true);
        webView = new AdWebView(getContext(), null, 0, 1);
        VisibilityBridge visibilityBridge = new VisibilityBridge(owner);
        visibilityBridge.setCallback(AdView.getAdCallback(owner));
        webView.addJavascriptInterface(visibilityBridge, StringDecoder.decode(2038));
        webView.addJavascriptInterface(AdView.getAudioPlayer(owner), StringDecoder.decode(2052));
        webView.addJavascriptInterface(AdView.getLogProxy(owner), StringDecoder.decode(2058));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        addView(webView, params);
        webView.loadContent(content);
        // A positive duration closes the ad by itself after that many seconds.
        if (duration > 0 && AdView.getAdHandler(owner) != null) {
            // This is skipped when the owner has no handler; the ad then stays up until it is
            // closed some other way.
            AdView.getAdHandler(owner).postDelayed(new FullscreenCloseRunnable(owner), duration * 1000L);
        }
    }

    final void resize(int width, int height, boolean animated) {
        webView.resize(width, height);
    }

    final void close() {
        if (!closing) {
            // Set before the AdView calls, so a second close reached while they run returns at
            // once.
            closing = true;
            AdView.closeFullscreenAd(owner);
            AdView.updateCoveredState(owner);
        }
    }
}
