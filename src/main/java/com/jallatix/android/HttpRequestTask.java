/*
 * Runs a message's HTTP request on the task thread with AndroidHttpClient and stores "StatusCode"
 * and "ResponseBody" in message.result. Any failure is swallowed, yet the callback still fires
 * from finally, so a callback must handle a result without these keys.
 */
package com.jallatix.android;

import android.net.http.AndroidHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

final class HttpRequestTask extends MessageTask {


	HttpRequestTask(JallaTixReqMessage message) {
		super(message);
	}

	@Override
	public final void run() {
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("JallaTixSDK");
		HttpResponse response;
		try {
			response = httpClient.execute(message.createHttpRequest());
			message.result.putInt("StatusCode", response.getStatusLine()
					.getStatusCode());
			message.result.putByteArray("ResponseBody", EntityUtils
					.toByteArray(response.getEntity()));
		} catch (Exception e) {
		}
		finally {
			if (httpClient != null) {
				httpClient.close();
			}
			if (message.callback != null) {
				message.callback.onJallaTixMessageFinish(message);
			}
		}
		// Runs only after the client is closed and the callback has fired.
		super.run();
	}

}
