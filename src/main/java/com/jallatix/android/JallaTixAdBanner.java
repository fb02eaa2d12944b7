/*
 * Rotating ad banner that picks a show/hide animation pair for viewSwitcher after each ad load.
 * When the hide animation ends, it swaps the front and back BannerWebView and clears the one now
 * hidden. The config value "adanimation" picks the type: 0 defers to setAnimeType, 1 means a
 * random type, and animations are rebuilt only when the type differs from the one last installed.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

public final class JallaTixAdBanner extends RefreshingAdView {

	public JallaTixAdBanner(Context context, String publisherID, String keyword, String customData) {
		super(context, publisherID, keyword, customData);
	}

	public JallaTixAdBanner(Context context, int adSize, String publisherID, String keyword, String customData) {
		super(context, adSize, publisherID, keyword, customData);
	}

	public JallaTixAdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final class BannerAnimationListener implements Animation.AnimationListener {
		private JallaTixAdBanner jallatixAdBanner = JallaTixAdBanner.this;

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			// Swapping when the hide animation ends keeps frontWebView pointing at the view now on
			// screen.
			BannerWebView temp = jallatixAdBanner.frontWebView;
			jallatixAdBanner.frontWebView = jallatixAdBanner.backWebView;
			jallatixAdBanner.backWebView = temp;

			// release the content of the web view that is now hidden
			jallatixAdBanner.backWebView.clearCache(true);
			jallatixAdBanner.backWebView.destroyDrawingCache();
			jallatixAdBanner.backWebView.clearView();
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}
	}

	private int animType = 1;
	private int currentAnimType = 1;

	public final int getAnimeType() {
		return this.animType;
	}

	public final void setAnimeType(int type) {
		this.animType = type;
	}

	@Override
	protected final void onLoadAdFinish() {
		int anim = (Integer) ConfigManager.getInstance().getConfigValue("adanimation");
		if (anim == 0) {
			anim = animType;
		}
		if (anim == 1) {
			// random animation type from 65 to 69
			anim = (int) (Math.random() * 5.0) + 65;
		}

		// currentAnimType starts at 1, and type 1 is always replaced above, so the first load
		// always installs animations. Two equal random picks in a row keep the current ones.
		if (currentAnimType != anim) {
			currentAnimType = anim;

			AnimationFactory f = AnimationRegistry.factoryFor(anim);
			viewSwitcher.setInAnimation(f.createShowAnimation(adSize));
			Animation animation = f.createHideAnimation(adSize);
			animation.setAnimationListener(new BannerAnimationListener());
			viewSwitcher.setOutAnimation(animation);
		}

		super.onLoadAdFinish();
	}

	@Override
	protected final void switchAdView() {
		// Replaces the inherited switch with nothing more than a reset of adViewState to 0.
		adViewState = 0;
	}
}
