/*
 * Thread that marks a FullScreenAd clicked and reports the click; isCharged keeps repeat clicks
 * from charging again, while the beacons go out on every click.
 */
package com.calvidor.adsdk;

/**
 * Reports a click on a FullScreenAd: its charge URL once per ad, then its beacon list.
 */
final class ClickTracker extends Thread {

	private final FullScreenAd ad;

	ClickTracker(FullScreenAd ad) {
		this.ad = ad;
	}

	@Override
	public final void run() {
		ad.isClicked = true;
		if (ad.clickChargeURL != null && !ad.isCharged) {
			ad.isCharged = true;
			BeaconReporter.report(ad.clickChargeURL);
		}
		for (Object url : ad.beaconUrlList) {
			BeaconReporter.report((String) url);
		}
	}
}
