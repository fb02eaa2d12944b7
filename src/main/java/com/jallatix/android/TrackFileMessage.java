/*
 * A message of type 3 whose request is an HTTP GET of the URL stored in its file, sent with
 * Connection: close. Its runnable is an HttpSendTask, which performs the send.
 */
package com.jallatix.android;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

final class TrackFileMessage extends JallaTixMessage {
	public String filePath;

	public TrackFileMessage() {
		messageType = 3;
	}

	@Override
	public HttpRequestBase createHttpRequest() {
		String url = CacheFileIO.read(new File(this.filePath));
		HttpGet get = new HttpGet(url);
		get.setHeader("Connection", "close");
		return get;
	}

	@Override
	public Runnable createMessageRunnable() {
		return new HttpSendTask(this);
	}
}
