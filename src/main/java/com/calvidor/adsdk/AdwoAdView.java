/*
 * Shows a banner that starts an AdLoadTask from its constructor and, when the refresh interval is
 * positive, asks again through a delayed handler message. The constructor writes test mode and
 * interval into AdConfig statics, and requestFreshAd writes the key into publisherKey just before
 * each load, so all banners share these values and the last one written wins. Attaching to the
 * window schedules message 100 and detaching removes it, so refresh runs only while the view is
 * attached. New ads come in through applyFadeIn for the first one and applyRotation after that;
 * applyRotation uses the ad field that an earlier applyFadeIn set.
 */
package com.calvidor.adsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

/**
 * The banner: it loads an ad for its key at once and then every refresh interval, and shows
 * each new ad, the first fading in, the later ones rotating in.
 */
public class AdwoAdView extends RelativeLayout {

	static final int ANIMATION_MILLIS = 300;

	/** The key AdLoadTask asks an ad for. */
	static String publisherKey;

	AdLayout ad;
	AdListener listener;
	boolean isFirst = true;
	Handler mHandler;
	boolean isSingleRequest;

	private final String key;

	/**
	 * @param key the publisher key
	 * @param testMode asks for test ads
	 * @param refreshInterval seconds between two requests; 0 or less asks once
	 */
	public AdwoAdView(Context context, String key, boolean testMode, int refreshInterval) {
		super(context);
		this.key = key;
		AdConfig.testMode = testMode;
		AdConfig.refreshInterval = refreshInterval;
		// A zero or negative interval marks the view as single-request, so onAttachedToWindow
		// never schedules a refresh.
		isSingleRequest = refreshInterval <= 0;
		mHandler = new RefreshHandler(this);
		requestFreshAd();
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isSingleRequest) {
			// The interval is in seconds, so 30 gives a 30000 ms delay; code 100 must match the
			// one removed in onDetachedFromWindow.
			mHandler.sendEmptyMessageDelayed(100, AdConfig.refreshInterval * 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeMessages(100);
		super.onDetachedFromWindow();
	}

	final void requestFreshAd() {
		// publisherKey is static and shared by every banner, so it is set right before each load
		// task starts.
		publisherKey = key;
		new AdLoadTask(this).execute();
	}

	final int getAdVisibility() {
		return getVisibility();
	}

	/**
	 * The 320 by 50 dp banner is turned into pixels; at density 1.5 the width is 480 px and the
	 * height 75 px.
	 */
	final int getAdWidth() {
		return (int) (320 * getResources().getDisplayMetrics().density);
	}

	final int getAdHeight() {
		return (int) (50 * getResources().getDisplayMetrics().density);
	}

	final void applyFadeIn(AdLayout adLayout) {
		// Records the layout as the shown ad, so a later applyRotation can turn it out.
		ad = adLayout;
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(ANIMATION_MILLIS);
		adLayout.startAnimation(fadeIn);
	}

	/**
	 * Turns the shown ad out; AnimationEndListener then has AdTransitionRunnable turn adLayout in.
	 */
	final void applyRotation(AdLayout adLayout) {
		// The incoming layout stays hidden while the shown one collapses about its centre, its y
		// scale going from 1 to 0 over 300 ms.
		adLayout.setVisibility(View.INVISIBLE);
		ScaleAnimation turnOut = new ScaleAnimation(1f, 1f, 1f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		turnOut.setDuration(ANIMATION_MILLIS);
		// The current ad is captured in an AdSlot now, before anything replaces it.
		turnOut.setAnimationListener(new AnimationEndListener(this, adLayout, new AdSlot(ad)));
		ad.startAnimation(turnOut);
	}

	/**
	 * True when the app packageName is installed.
	 */
	final boolean isInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra package details; only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
