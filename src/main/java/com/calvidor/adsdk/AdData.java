/*
 * Built from a reply object by AdImageLoader.load. An error reply leaves only error set.
 */
package com.calvidor.adsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad reply of the server: {"key", "text", "beacons", "filterApps", "noRefresh"}, or
 * {"error", "message"} when the server has no ad to give.
 */
final class AdData {

	String key;
	String text;
	List<String> beaconUrls;
	List<String> filterApps;
	boolean noRefresh;
	private ErrorCode error;

	AdData(JSONObject json) throws JSONException {
		if (json.has("error")) {
			error = new ErrorCode(json.getInt("error"), json.optString("message"));
			return;
		}
		// A missing key throws JSONException, which the loader turns into null. A missing text
		// becomes the empty string, and absent beacons or filterApps stay null.
		key = json.getString("key");
		text = json.optString("text");
		beaconUrls = list(json.optJSONArray("beacons"));
		filterApps = list(json.optJSONArray("filterApps"));
		noRefresh = json.optBoolean("noRefresh");
	}

	private static List<String> list(JSONArray array) throws JSONException {
		if (array == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	/**
	 * Null for an ad, the server's error otherwise.
	 */
	final ErrorCode getError() {
		return error;
	}

	/**
	 * The same ad: the same key showing the same text.
	 */
	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof AdData)) {
			return false;
		}
		AdData p = (AdData) o;
		// An error reply has a null key, so it never equals anything, not even itself.
		return key != null && key.equals(p.key) && text.equals(p.text);
	}

	@Override
	public final int hashCode() {
		// String.valueOf turns a null key into "null", so all error replies share one hash, and
		// this stays consistent with equals.
		return String.valueOf(key).hashCode();
	}
}
