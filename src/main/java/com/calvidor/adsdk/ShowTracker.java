/*
 * Thread that reports one display of a FullScreenAd; unlike clicks, every run sends the show
 * charge again, because there is no once-only flag.
 */
package com.calvidor.adsdk;

/**
 * Reports a display of a FullScreenAd: its show charge URL, then its show beacon list.
 */
final class ShowTracker extends Thread {

	private final FullScreenAd ad;

	ShowTracker(FullScreenAd ad) {
		this.ad = ad;
	}

	@Override
	public final void run() {
		if (ad.showChargeURL != null) {
			BeaconReporter.report(ad.showChargeURL);
		}
		for (Object url : ad.showBeaconList) {
			BeaconReporter.report((String) url);
		}
	}
}
