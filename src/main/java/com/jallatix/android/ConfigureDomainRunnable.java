/*
 * Runs a JallaTixConfigureDomainMessage: it fetches the config JSON and copies its string, integer
 * and boolean values into the message result. The callback is made in the finally block, so it
 * also runs after a non-200 reply or a failure, when the result may be empty.
 */
package com.jallatix.android;

import android.net.http.AndroidHttpClient;

import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 发送服务器信息请求，把回复 JSON 的每个值 (字符串、整数、布尔) 放入 message.result，然后回调.
 */
final class ConfigureDomainRunnable extends MessageTask {

	ConfigureDomainRunnable(JallaTixConfigureDomainMessage message) {
		super(message);
	}

	@Override
	public final void run() {
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("JallaTixSDK");
		try {
			HttpResponse response = httpClient.execute(message.createHttpRequest());
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject obj = new JSONObject(body);
				for (Iterator<String> it = obj.keys(); it.hasNext();) {
					String key = it.next();
					Object value = obj.get(key);
					// Other JSON types are skipped, such as doubles, nested objects, arrays or a
					// number too big for an int, like 3000000000, which is a Long.
					if (value instanceof String)
						message.result.putString(key, (String) value);
					else if (value instanceof Integer)
						message.result.putInt(key, ((Integer) value).intValue());
					else if (value instanceof Boolean)
						message.result.putBoolean(key, ((Boolean) value).booleanValue());
				}
			}
		} catch (Exception e) {
		} finally {
			httpClient.close();
			if (message.callback != null) {
				message.callback.onJallaTixMessageFinish(message);
			}
		}
		super.run();
	}
}
