/*
 * Listens for the end of an ad view animation and, when the ad view has a handler, posts an
 * AnimationEndTask built from this listener onto that handler, so the follow-up work runs on the
 * handler's thread; repeat and start events are ignored.
 */
package com.brabeto.android.ads;

import android.view.animation.Animation;

final class AdAnimationListener implements Animation.AnimationListener {
    final AdView adView;
    /**
     * The content and size are only stored here, for whatever receives this listener.
     */
    final String content;
    final int height;
    final int width;

    AdAnimationListener(AdView adView, String content, int width, int height) {
        this.adView = adView;
        this.content = content;
        this.width = width;
        this.height = height;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        if (AdView.getAdHandler(this.adView) != null) {
            AdView.getAdHandler(this.adView).post(new AnimationEndTask(this));
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
    }
}
