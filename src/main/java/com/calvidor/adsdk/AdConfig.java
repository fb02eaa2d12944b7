/*
 * Holds process-wide static settings that the request code reads.
 */
package com.calvidor.adsdk;

/**
 * Settings the AdwoAdView constructor gives to the whole SDK.
 */
final class AdConfig {

	/** Seconds between two ad requests of RefreshHandler. */
	static int refreshInterval = 30;

	/** Asks the server for test ads. */
	static boolean testMode = false;

	/**
	 * Private, so the class is never instantiated.
	 */
	private AdConfig() {
	}
}
