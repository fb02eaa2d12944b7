/*
 * Shows a DomobAdView in an AdWhirlLayout and passes its results on. handle picks the publisher
 * id, builds a 320x50 view, registers this adapter as its listener, adds it filling the parent and
 * starts the layout's daemon. A failure callback detaches the listener and rolls over to the next
 * network. A success callback resets rollover and posts the view on the layout's handler.
 * Landing-page callbacks leave the layout unchanged.
 */
package com.adwhirl.adapters;

import android.app.Activity;
import android.widget.LinearLayout;

import cn.domob.android.ads.DomobAdListener;
import cn.domob.android.ads.DomobAdView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.obj.Extra;
import com.adwhirl.obj.Ration;
import com.adwhirl.util.AdWhirlUtil;

class DomobAdapter extends AdWhirlAdapter implements DomobAdListener {
	private DomobAdView adView;
	private static final String TEST_KEY = "56OJyM1ouMGoaSnvCK";

	public DomobAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
		super(adWhirlLayout, ration);
	}

	@Override
	public void handle() {
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) return;
		Activity activity = adWhirlLayout.activityReference.get();
		if (activity == null) return;
		
		String pubId = ration.key;
		// In test mode the fixed TEST_KEY replaces ration.key as the publisher id. Otherwise the
		// ration key is used as given.
		if (AdWhirlTargeting.getTestMode()) pubId = TEST_KEY;
		adView = new  DomobAdView(activity,
				                  pubId,
				                  "320x50");

        Extra extra = adWhirlLayout.extra;

        adView.setOnAdListener(this);

        // Unlike the sibling adapters, this view fills its parent in both width and height.
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        adWhirlLayout.addView(adView, adParams);

        adWhirlLayout.startDeamon(extra.cycleTime);
	}
	
	@Override
	public void willDestroy() {
		super.willDestroy();
	}

	@Override
	public void onFailedToReceiveFreshAd(DomobAdView view) {
		
		AdWhirlUtil.log_d("AdWhirl SDK", "Domob failure");

		// The listener is removed through the callback's view argument, so it works without the
		// adView field.
		view.setOnAdListener(null);
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) return;
		adWhirlLayout.rollover();
		callOnFailedToReceiveAd(adWhirlLayout, "Domob");
		
	}

	/**
	 * Landing-page open and close events change nothing here. Rollover and display are driven only
	 * by the fresh-ad callbacks.
	 */
	@Override
	public void onLandingPageClose() {
		
	}

	@Override
	public void onLandingPageOpening() {
		
	}

	@Override
	public void onReceivedFreshAd(DomobAdView view) {
		AdWhirlUtil.log_d("AdWhirl SDK", "Domob success");
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) return;
        adWhirlLayout.adWhirlManager.resetRollover();
        // Posts the view passed to the callback, so the view that reported success is the one
        // shown.
        adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, view));
        callOnReceiveAd(adWhirlLayout, "Domob");
		
	}
	
	

}
