/*
 * Runs on the ad view's handler once AdLoadTask has built a new ad layout. It attaches the layout
 * and animates it in when visible, then counts the show per ad key. It starts a BeaconSendThread
 * for any beacon URLs so reporting stays off the UI thread, and marks the ad as last shown when a
 * listed package is installed.
 */
package com.calvidor.adsdk;

import android.content.Context;
import android.view.View;

import java.util.List;

final class AdDisplayRunnable implements Runnable {

	private AdLoadTask task;

	private final AdLayout adLayout;

	private final int visibility;

	private final boolean fadeIn;

	private final AdData adData;
	
	private final Context context;

	AdDisplayRunnable(AdLoadTask task, AdLayout adLayout, int visibility,
			boolean fadeIn, AdData adData, Context context) {
		this.task = task;
		this.adLayout = adLayout;
		this.visibility = visibility;
		this.fadeIn = fadeIn;
		this.adData = adData;
		this.context = context;
	}

    public final void run() {
    	task.adView.addView(adLayout);
    	if (visibility == View.VISIBLE) {
    		if (fadeIn) {
    			task.adView.applyFadeIn(adLayout);
    		} else {
    			task.adView.applyRotation(adLayout);
    		}
    	} else {
    		// A hidden ad is only stored as the current ad, with no animation.
    		task.adView.ad = adLayout;
    	}
    	
    	if (AdImageLoader.showCounts.containsKey(adData.key)) {
    		// The first show stores 1 and later shows add one, so a count of 3 becomes 4.
    		short oldCount = AdImageLoader.showCounts.get(adData.key);
    		AdImageLoader.showCounts.put(adData.key, (short) (oldCount + 1));
    	} else {
    		AdImageLoader.showCounts.put(adData.key, (short) 1);
    	}
    	
    	// send beacon
    	if (adData.beaconUrls != null) {
    		new BeaconSendThread(this, adData).start();
    	}

		List<String> filterApps = adData.filterApps;
		if (filterApps != null && filterApps.size() > 0)
		{
			// lastShownKey gets this ad's key if any listed package is installed.
			for (String packageName : filterApps)
			{
				if (task.adView.isInstalled(context, packageName)){
					BeaconReporter.lastShownKey = adData.key;
				}
			}
		}
    }
}
