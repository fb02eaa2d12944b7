/*
 * Sends each of an ad's beacon URLs through BeaconReporter on its own thread, one by one in list
 * order.
 */
package com.calvidor.adsdk;

final class BeaconSendThread extends Thread {

	private final AdData adData;

	BeaconSendThread(AdDisplayRunnable task, AdData adData) {
		this.adData = adData;
	}

	@Override
	public final void run() {
		int len = adData.beaconUrls.size();
		if (len != 0) {
			for (int i = 0; i < len; i++) {
				BeaconReporter.report(adData.beaconUrls.get(i));
			}
		}
	}
}
