/*
 * Runs after the flip-out. If the AdView still has a web view, it loads the listener's content
 * into that view and starts the flip-in with the listener's width and height.
 */
package com.brabeto.android.ads;

/**
 * After the out-flip, loads the new content and flips it in.
 */
final class AnimationEndTask implements Runnable {
    private AdAnimationListener listener;

    AnimationEndTask(AdAnimationListener listener) {
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (AdView.getWebView(this.listener.adView) != null) {
            AdView.getWebView(this.listener.adView).loadContent(this.listener.content);
            AdView.startFlipIn(this.listener.adView, this.listener.width, this.listener.height, 1);
        }
    }
}
