/*
 * Builds an AdLayout from the page's request, records it as the static fullscreen ad and lays it
 * over the host activity's content. It then refreshes the covered state.
 */
package com.brabeto.android.ads;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Lays the fullscreen ad over the activity; if that fails the page is answered with -1.
 */
final class FullscreenRunnable implements Runnable {
    private AdView adView;
    private String content;
    private boolean closable;
    private int x, y, width, height, duration;
    private boolean transparent;
    private String callback;

    FullscreenRunnable(AdView adView, String content, boolean closable, int x, int y, int width, int height,
            int duration, boolean transparent, String callback) {
        this.adView = adView;
        this.content = content;
        this.closable = closable;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.transparent = transparent;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            AdLayout ad = new AdLayout(this.adView, this.content, this.closable, this.x, this.y, this.width,
                    this.height, this.duration, this.transparent, this.callback);
            // The ad is recorded before it is added to the screen, so a failure in any later step
            // must clear it again; the catch does that.
            AdView.setFullscreenAd(ad);
            AdView.enterFullscreen(this.adView);
            ((Activity) AdView.getHostContext(this.adView)).addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ad.requestFocus();
        } catch (Throwable t) {
            AdView.setFullscreenAd(null);
            // Failures include a host context that is not an Activity, because the cast throws.
            AdView.sendCallback(this.adView, this.callback, -1);
        }
        // Runs on success and on failure alike, so the covered state matches whether an ad is now
        // showing.
        AdView.updateCoveredState(this.adView);
    }
}
