/*
 * Shows an AdwoAdView inside an AdWhirlLayout and turns its callbacks into layout actions. handle
 * builds the view with the ration key and test mode, adds it and starts the layout's daemon. On
 * failure the adapter detaches itself and rolls over to the next network; on success it resets
 * rollover and posts the view for display.
 */
package com.adwhirl.adapters;

import android.view.ViewGroup;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.obj.Extra;
import com.adwhirl.obj.Ration;
import com.calvidor.adsdk.AdListener;
import com.calvidor.adsdk.AdwoAdView;
import com.calvidor.adsdk.ErrorCode;

public class AdwoAdapter extends AdWhirlAdapter implements AdListener {
	private AdwoAdView adView;
	public AdwoAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
		super(adWhirlLayout, ration);
	}

	@Override
	public void handle() {
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) return;
   	
        Extra extra = adWhirlLayout.extra;
        
        // The last argument is four times the configured cycle time, so a cycleTime of 30 passes
        // 120.
        adView = new AdwoAdView(adWhirlLayout.activityReference.get(), ration.key,
                AdWhirlTargeting.getTestMode(), extra.cycleTime*4 );
        adView.setListener(this);
        ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adWhirlLayout.addView(adView, adParams);
        
        adWhirlLayout.startDeamon(extra.cycleTime);
	}
	
	@Override
	public void willDestroy() {
		super.willDestroy();
	}

	@Override
	public void onFailedToReceiveAd(AdwoAdView view, ErrorCode errorCode) {
		// Detaching comes first, so this view stops calling back even when the layout is gone and
		// the method returns early.
		adView.setListener(null);
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) return;
		adWhirlLayout.rollover();
		callOnFailedToReceiveAd(adWhirlLayout, "Adwo");
		
	}

	
	@Override
	public void onReceiveAd(AdwoAdView view) {
	   	if (adWhirlLayoutReference == null) return;

		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) return;
        adWhirlLayout.adWhirlManager.resetRollover();
        // Display goes through the layout's handler, so the view swap runs on the thread that
        // handler serves, not inside this callback.
        adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, adView));
        callOnReceiveAd(adWhirlLayout, "Adwo");
	}

}
