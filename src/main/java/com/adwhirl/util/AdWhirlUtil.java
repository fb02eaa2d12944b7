/*
 * Static pass-throughs to Log.d and Log.e using the caller's tag.
 */
package com.adwhirl.util;

import android.util.Log;

public class AdWhirlUtil {
	public static void log_d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void log_e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
