package com.jallatix.android;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * A message whose file holds one complete track URL.
 */
final class TrackFileMessage extends JallaTixMessage {
	public String filePath;

	public TrackFileMessage() {
		messageType = 3;
	}

	@Override
	public HttpRequestBase createHttpRequest() {
		// The file content is used verbatim as the request URL.
		String Url = CacheFileIO.read(new File(this.filePath));
		HttpGet Get = new HttpGet(Url);
		// Asks the server to close the connection after the reply, so no connection is reused.
		Get.setHeader("Connection", "close");
		return Get;
	}

	@Override
	public Runnable createMessageRunnable() {
		return new HttpSendTask(this);
	}
}
