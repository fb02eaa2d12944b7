/*
 * Turns query strings into a key-to-value map or an ordered list of values, URL-decoding every
 * part as UTF-8.
 */
package com.jallatix.android;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parses the query strings that ad pages hand to the "ad" bridge.
 */
final class JallaTixURIUtility {

	private JallaTixURIUtility() {
	}

	/**
	 * Splits "k=v&k2=v2" (or a whole URI, from its '?') into a map. Values are URL-decoded; a key
	 * without '=' maps to "".
	 */
	static HashMap<String, String> parserURIQuery(String query) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (query == null)
			return map;
		int mark = query.indexOf('?');
		int equal = query.indexOf('=');
		if (mark >= 0 && (equal < 0 || mark < equal))
			query = query.substring(mark + 1);
		for (String pair : query.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			if (eq < 0)
				map.put(decode(pair), "");
			else
				map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
		return map;
	}

	/**
	 * The track URLs of an "adtrack" string: the values of its query pairs, decoded, in order.
	 */
	static ArrayList<String> parserTrackURL(String query) {
		ArrayList<String> urls = new ArrayList<String>();
		if (query == null)
			return urls;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			// A pair without '=' has eq -1, so substring(0) keeps the whole pair as the URL; empty
			// values, such as those from "&&", are skipped.
			String url = decode(pair.substring(eq + 1));
			if (url.length() != 0)
				urls.add(url);
		}
		return urls;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
