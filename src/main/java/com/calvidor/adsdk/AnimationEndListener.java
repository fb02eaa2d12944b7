/*
 * Waits for an ad view animation to finish, then posts an AdTransitionRunnable for the layout and
 * slot, so the transition runs only after the animation.
 */
package com.calvidor.adsdk;

import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {

	private AdwoAdView adView;
	private final AdLayout adLayout;
	private final AdSlot adSlot;

	AnimationEndListener(AdwoAdView adView, AdLayout adLayout, AdSlot adSlot) {
		this.adView = adView;
		this.adLayout = adLayout;
		this.adSlot = adSlot;
	}

	public final void onAnimationStart(Animation animation) {}
	public final void onAnimationEnd(Animation animation) {
		adView.post(new AdTransitionRunnable(adView, adLayout, adSlot));
	}
	public final void onAnimationRepeat(Animation animation) {}
}
