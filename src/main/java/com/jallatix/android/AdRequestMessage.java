/*
 * Builds the GET request for an ad by appending the query straight onto the adsvr URL from
 * ConfigManager, so that URL must already end where parameters can begin. String params are
 * URL-encoded, with null sent as empty, and numeric ones are sent as they are. The device id and
 * screen size come from DeviceInfo, and the request asks the server to close the connection after
 * replying.
 */
package com.jallatix.android;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * The ad request of slot 1005. Its params are the banner's (see JallaTixAdView.sendADRequest); the
 * reply is the ad JSON {"template": html, "data": [...]}.
 */
final class AdRequestMessage extends JallaTixReqMessage {

	public AdRequestMessage() {
		super();
	}

	@Override
	public HttpRequestBase createHttpRequest() {
		StringBuilder builder = new StringBuilder();
		builder.append(ConfigManager.getInstance().getServerUrl("adsvr"));
		builder.append("ver=1");
		builder.append("&pid=" + encode(params.getString("PublisherID")));
		builder.append("&kw=" + encode(params.getString("Keyword")));
		builder.append("&cd=" + encode(params.getString("CustomData")));
		builder.append("&as=" + params.getInt("AdSize"));
		builder.append("&w=" + params.getInt("Width"));
		builder.append("&h=" + params.getInt("Height"));
		// The word banner's font and colours; other banners send them empty.
		builder.append("&fs=" + encode(params.getString("FontSize")));
		builder.append("&fc=" + encode(params.getString("FontColor")));
		builder.append("&bc=" + encode(params.getString("BackgroundColor")));
		builder.append("&uid=" + DeviceInfo.deviceId);
		builder.append("&scr=" + DeviceInfo.screenSize);
		HttpGet get = new HttpGet(builder.toString());
		get.setHeader("Connection", "close");
		return get;
	}

	private static String encode(String value) {
		// Spaces become plus signs, so "red car" is sent as red+car; null gives an empty value
		// rather than the word null.
		return value == null ? "" : URLEncoder.encode(value);
	}
}
