/*
 * Shows a CaseeAdView in an AdWhirlLayout and reports its results back to the layout. handle
 * creates the view, makes this adapter its listener, adds it at full width and starts the layout's
 * daemon. Both the first-load and the refresh failure callbacks detach the listener and roll over.
 * Only a first successful load resets rollover and posts the view.
 */
package com.adwhirl.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;

import cn.casee.adsdk.CaseeAdView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.obj.Extra;
import com.adwhirl.obj.Ration;

public class CaseeAdapter extends AdWhirlAdapter implements CaseeAdView.AdListener {
    CaseeAdView cav = null;

    public CaseeAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
        super(adWhirlLayout, ration);
    }

    @Override
    public void handle() {
        AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
        if (adWhirlLayout == null) return;

        Activity activity = adWhirlLayout.activityReference.get();
        if (activity == null) return;

        Extra extra = adWhirlLayout.extra;

        
        // The refresh value here is the fixed 60000, not derived from extra.cycleTime, which is
        // only passed to the daemon below.
        cav = new CaseeAdView(activity, ration.key, AdWhirlTargeting.getTestMode(), 60000, Color.BLACK, Color.WHITE, false );
        cav.setListener(this);
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adWhirlLayout.addView(cav, adParams);
        
        adWhirlLayout.startDeamon(extra.cycleTime);
    }

	@Override
	public void onFailedToReceiveAd(CaseeAdView view) {
		// Clearing the listener before the layout check stops this view from reporting again after
		// it has failed.
		cav.setListener(null);
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) return;
		adWhirlLayout.rollover();
		callOnFailedToReceiveAd(adWhirlLayout, "Casee");
		
	}

	/**
	 * A failed refresh is handled the same way as a failed first load: detach, roll over, then
	 * report.
	 */
	public void onFailedToReceiveRefreshAd(CaseeAdView view) {
		cav.setListener(null);
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) return;
		adWhirlLayout.rollover();
		callOnFailedToReceiveAd(adWhirlLayout, "Casee");
		
	}

	/**
	 * Successful refreshes change nothing in the layout; the view already posted stays in place.
	 */
	public void onReceiveRefreshAd(CaseeAdView view) {
		
		
	}


	public void onReceiveAd(CaseeAdView view) 
	{

	   	if (adWhirlLayoutReference == null) return;

		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) return;
        adWhirlLayout.adWhirlManager.resetRollover();
        // Posts the cav field rather than the callback's view argument.
        adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, cav));
        callOnReceiveAd(adWhirlLayout, "Casee");
		
	}
}
