/*
 * Fetches ad data for the publisher key on a background thread, then on the UI thread decides what
 * to do with it. An ad equal to the one already shown only triggers onReceiveAd. A different ad
 * gets a new AdLayout sized to the view and centred horizontally, the listener is told, and an
 * AdDisplayRunnable is posted to attach it. A null result, or one carrying an error, goes to
 * onFailedToReceiveAd.
 */
package com.calvidor.adsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.RelativeLayout;

final class AdLoadTask extends AsyncTask {

	AdwoAdView adView;

	AdLoadTask(AdwoAdView adView) {
		this.adView = adView;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return AdImageLoader.load(adView.getContext(), AdwoAdView.publisherKey);
	}

	@Override
	protected final void onPostExecute(Object rawData) {
		AdData adData = (AdData) rawData;
		Context context = adView.getContext();
		if (adData != null) {
			if (adData.getError() == null) {
				// success
				synchronized(this) {
					if (adView.ad != null &&
							adData.equals(adView.ad.getAdData())) {
						// not change
						if (adView.listener != null) {
							adView.listener.onReceiveAd(adView);
						}
					} else {
						// change
						adView.isFirst = false;
						// Fade in only when no ad has been shown yet; replacing an existing ad
						// uses rotation instead.
						boolean fadeIn = adView.ad == null;
						int visibility = adView.getAdVisibility();
						AdLayout adLayout = new AdLayout(adData, context);
						adLayout.setVisibility(visibility);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adView.getAdWidth(), adView.getAdHeight());
						params.addRule(RelativeLayout.CENTER_HORIZONTAL);
						adLayout.setLayoutParams(params);
						if (adView.listener != null) {
							adView.listener.onReceiveAd(adView);
						}
						adView.mHandler.post(new 
							AdDisplayRunnable(this, adLayout, visibility, fadeIn, adData, context));
					}
				}
			} else {
				// data has error
				if (adView.listener != null) {
					if (adData != null) {
						adView.listener.onFailedToReceiveAd(adView, adData.getError());
					} else {
						adView.listener.onFailedToReceiveAd(adView, new ErrorCode(-22, "ERR_SOCKET_TIMEOUT"));
					}
				}
			}
		} else {
			if (adView.listener != null) {
				if (adData != null) {
					adView.listener.onFailedToReceiveAd(adView, adData.getError());
				} else {
					// A null result from the loader is reported as a -22 socket timeout.
					adView.listener.onFailedToReceiveAd(adView, new ErrorCode(-22, "ERR_SOCKET_TIMEOUT"));
				}
			}
		}
	}

}
