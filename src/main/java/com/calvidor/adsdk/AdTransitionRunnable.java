/*
 * Runs once the turn-out finishes. It changes the view's children and its ad field, so it must run
 * on the UI thread.
 */
package com.calvidor.adsdk;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The second half of a rotation: the old ad has turned out, so it is removed and the new one
 * turns in and becomes the view's ad.
 */
final class AdTransitionRunnable implements Runnable {

	private final AdwoAdView adView;
	private final AdLayout adLayout;
	private final AdSlot adSlot;

	AdTransitionRunnable(AdwoAdView adView, AdLayout adLayout, AdSlot adSlot) {
		this.adView = adView;
		this.adLayout = adLayout;
		this.adSlot = adSlot;
	}

	public final void run() {
		adView.removeView(adSlot.oldAd);
		// Made visible before the animation starts, so the turn-in can be seen.
		adLayout.setVisibility(View.VISIBLE);
		adView.ad = adLayout;
		// Scales the height from 0 to full around the layout's own middle while the width stays
		// full.
		ScaleAnimation turnIn = new ScaleAnimation(1f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		turnIn.setDuration(AdwoAdView.ANIMATION_MILLIS);
		adLayout.startAnimation(turnIn);
	}
}
