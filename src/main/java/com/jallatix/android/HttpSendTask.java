/*
 * Sends one TrackFileMessage over HTTP, stores the reply's status code in the message's result
 * under StatusCode, and then reports back through the message's callback. A new client and a
 * single-connection manager are built for each send, with 5 second connect and read timeouts.
 */
package com.jallatix.android;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 发送追踪请求，并记录返回的状态码.
 */
final class HttpSendTask extends MessageTask {
	
	HttpSendTask(TrackFileMessage paramTrackFileMessage) {
		super(paramTrackFileMessage);
	}

	@Override
	public final void run() {
		try {
			SchemeRegistry supportedSchemes = new SchemeRegistry();
			supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			supportedSchemes.register(new Scheme("https", new SslSocketFactory(), 443));
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			HttpProtocolParams.setVersion(params,  HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params,"UTF-8");
			// A 302 reply counts as delivered (BaseTrackHandler), so it is not followed.
			HttpClientParams.setRedirecting(params, false);

			ClientConnectionManager clientConnectionManager = new SingleClientConnManager(params, supportedSchemes); 
			HttpClient httpClient = new DefaultHttpClient(clientConnectionManager, params); 
			HttpRequestBase request = this.message.createHttpRequest();
			// Any exception, such as a timeout or an unreachable host, skips the status code, so
			// the result carries none.
			HttpResponse httpResponse = httpClient.execute(request);

			this.message.result.putInt("StatusCode",httpResponse.getStatusLine().getStatusCode());
			clientConnectionManager.shutdown();
		} catch (Exception e) { 
			try {
				// The one second pause delays the failure report, and with it any resend that
				// BaseTrackHandler makes.
				Thread.sleep(1000L, 0);
			} catch (InterruptedException e1) {
			}
		}finally {
			// This runs on success and on failure, so a message with a callback reports exactly
			// once per send.
			if (this.message.callback != null) {
				this.message.callback.onJallaTixMessageFinish(this.message);
			}
		}
		super.run();
	}
}
