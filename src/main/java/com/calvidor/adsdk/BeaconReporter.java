/*
 * Fires tracking URLs with a plain HTTP GET and waits only for the status code, using
 * AdImageLoader's timeout for both connect and read. The call blocks, so ClickTracker and
 * ShowTracker call it from their own threads.
 */
package com.calvidor.adsdk;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends beacons and charges: one GET on each URL, off the UI thread.
 */
final class BeaconReporter {

	/** Key of the last ad shown whose filter app is installed; AdImageLoader sends it. */
	static String lastShownKey;

	private BeaconReporter() {
	}

	/**
	 * Requests url once and reads only its status; a failed report is dropped.
	 */
	static void report(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(AdImageLoader.TIMEOUT_MILLIS);
			conn.setReadTimeout(AdImageLoader.TIMEOUT_MILLIS);
			// Reading the response code is what sends the request; the body is never read.
			conn.getResponseCode();
		} catch (Exception e) {
			// dropped
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
