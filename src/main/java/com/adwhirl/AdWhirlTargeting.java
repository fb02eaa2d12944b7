/*
 * Holds a single process-wide test-mode flag in a static field; it is off until setTestMode is
 * called.
 */
package com.adwhirl;

/**
 * The app's test-mode switch for every mediated network.
 */
public class AdWhirlTargeting {
	private static boolean testMode = false;

	public static boolean getTestMode() {
		return testMode;
	}

	public static void setTestMode(boolean testMode) {
		AdWhirlTargeting.testMode = testMode;
	}
}
