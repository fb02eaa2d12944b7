/*
 * Keeps two flags set by the view, visible and covered. It reports their combination to the page
 * whenever either changes or the page names its callback. Every other call passes its arguments
 * unchanged to a static AdView method.
 */
package com.brabeto.android.ads;

import strings.StringDecoder;

/**
 * The ad page's view of its banner: _a names the page's callback that learns whether the banner
 * can be seen (1) or not (0); the other calls size the banner, show, size and close the
 * fullscreen ad, load new content, open a URL, change the setting and report events.
 */
final class VisibilityBridge {
    private AdView adView;
    private AdCallback callback;
    private String label;
    /**
     * Starts visible and uncovered, so the first report after _a is 1 unless a setter has run
     * before it.
     */
    private boolean visible = true;
    private boolean covered = false;

    VisibilityBridge(AdView adView) {
        this.adView = adView;
    }

    final void setCallback(AdCallback callback) {
        // A null callback is ignored, so an earlier callback stays in place.
        if (callback != null) this.callback = callback;
    }

    final void setVisible(boolean visible) {
        this.visible = visible;
        notifyState();
    }

    final void setCovered(boolean covered) {
        this.covered = covered;
        notifyState();
    }

    private void notifyState() {
        // Until both a callback and a label exist, changes only update the flags, and the report
        // reflects them once _a runs. Visible but covered gives 0, and so does hidden and
        // uncovered.
        if (callback != null && label != null) {
            callback.onCallback(StringDecoder.decode(170) + label + StringDecoder.decode(182)
                    + (visible && !covered ? 1 : 0) + StringDecoder.decode(184));
        }
    }

    public final void _a(String label) {
        this.label = label;
        notifyState();
    }

    public final void _b(int width, int height, boolean animated) {
        AdView.resizeWebView(adView, width, height, animated);
    }

    public final void _c(String content) {
        AdView.postContent(adView, content);
    }

    public final void _d(String url) {
        AdView.postOpenUrl(adView, url);
    }

    public final void _e(String callback, boolean enabled) {
        AdView.changeSetting(adView, callback, enabled);
    }

    public final void _f(String content, boolean closable, int x, int y, int width, int height, int duration,
            boolean transparent, String callback) {
        AdView.showFullscreenAd(adView, content, closable, x, y, width, height, duration, transparent, callback);
    }

    public final void _g(int width, int height, boolean animated) {
        AdView.resizeFullscreenAd(adView, width, height, animated);
    }

    public final void _h() {
        AdView.requestCloseFullscreen(adView);
    }

    public final void _i(int event) {
        AdView.handleAdEvent(adView, event);
    }
}
