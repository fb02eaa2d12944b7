/*
 * Builds a query from the publisher key, the test flag, the per-key show counts and the last shown
 * key. It reads the whole reply as UTF-8 and parses it into AdData.
 */
package com.calvidor.adsdk;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches one ad from the server named by the manifest meta-data ADWO_AD_SERVER.
 */
final class AdImageLoader {

	static final int TIMEOUT_MILLIS = 20000;

	/** Displays per ad key, sent with every request. */
	static Map<String, Short> showCounts = new ConcurrentHashMap<String, Short>();

	private AdImageLoader() {
	}

	/**
	 * Asks the server for an ad for the key publisherKey, blocking. Returns the parsed reply, which may
	 * carry the server's error, or null when no usable reply came.
	 */
	static AdData load(Context context, String publisherKey) {
		HttpURLConnection conn = null;
		try {
			String server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("ADWO_AD_SERVER");
			StringBuilder shows = new StringBuilder();
			for (Map.Entry<String, Short> e : showCounts.entrySet()) {
				// Joins the entries as key:count separated by commas, so {a=3, b=1} gives
				// "a:3,b:1". ConcurrentHashMap gives the entries no fixed order.
				shows.append(shows.length() == 0 ? "" : ",").append(e.getKey()).append(':').append(e.getValue());
			}
			String query = "?key=" + URLEncoder.encode(publisherKey, "UTF-8")
					+ "&test=" + (AdConfig.testMode ? 1 : 0)
					+ "&shows=" + URLEncoder.encode(shows.toString(), "UTF-8")
					+ (BeaconReporter.lastShownKey == null ? "" : "&last=" + URLEncoder.encode(BeaconReporter.lastShownKey, "UTF-8"));
			conn = (HttpURLConnection) new URL(server + query).openConnection();
			// Both connecting and reading time out after 20000 ms.
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			// A non-success status makes getInputStream throw. That ends in null, as do missing
			// server meta-data, a network failure and bad JSON.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new AdData(new JSONObject(out.toString("UTF-8")));
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				// Disconnects in every case, including the returns from both try and catch.
				conn.disconnect();
			}
		}
	}
}
