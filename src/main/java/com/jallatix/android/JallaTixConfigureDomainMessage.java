/*
 * Builds a configuration request: an HTTP POST to the "cfgurl" parameter whose body is a JSON
 * object with a fixed key, the command "svrinfo" and, when asked, a version flag. Execution goes
 * through ConfigureDomainRunnable rather than the inherited HttpRequestTask.
 */
package com.jallatix.android;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JallaTixConfigureDomainMessage extends JallaTixReqMessage {

	@Override
	public HttpRequestBase createHttpRequest() {
		HttpPost post = null;
		try {
			// "cfgurl" must be a valid URL; any failure while building leaves post null, so
			// callers must handle a null request.
			post = new HttpPost(params.getString("cfgurl"));
			post.setHeader("Connection", "close");
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");
			JSONObject obj = new JSONObject();
			String key = "abcdefghijklmnopqrstuvwxyz012345";
			obj.put("key", key);
			obj.put("c", "svrinfo");
			// getBoolean returns false when "isupdate" is absent, so the "f":"version" field is
			// added only when it is set to true.
			if (params.getBoolean("isupdate")) {
				obj.put("f", "version");
			}
			StringEntity entity = new StringEntity(obj.toString());
			post.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			post = null;
		} catch (JSONException e) {
			e.printStackTrace();
			post = null;
		} catch (Exception e) {
			e.printStackTrace();
			post = null;
		}
		return post;
	}

	@Override
	public Runnable createMessageRunnable() {
		return new ConfigureDomainRunnable(this);
	}
	
}
