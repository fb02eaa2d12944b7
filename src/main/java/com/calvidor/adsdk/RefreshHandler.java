/*
 * Drives periodic ad refresh. Each message requests a fresh ad while the view has window focus and
 * refresh isn't disabled globally or by the current ad, then schedules the next message unless the
 * view is set to request only once.
 */
package com.calvidor.adsdk;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
	
	private AdwoAdView adView;
	
	RefreshHandler(AdwoAdView adView) {
		this.adView = adView;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (adView.hasWindowFocus()) {
			boolean noRefresh = adView.ad != null && adView.ad.getAdData() != null ? adView.ad.getAdData().noRefresh : false;
			if (!AdLayout.refreshDisabled && !noRefresh) {
				adView.requestFreshAd();
			}
		}
		
		if (!adView.isSingleRequest) {
			// The interval is in seconds, so a value of 30 gives a 30000 ms delay.
			sendEmptyMessageDelayed(100, AdConfig.refreshInterval * 1000);
		}
	}
}
