/*
 * Performs a DownloadMessage and always reports through the message callback from the finally
 * block. StatusCode is stored as soon as the reply arrives, so a failure while writing leaves both
 * StatusCode and ErrorText in the result.
 */
package com.jallatix.android;

import android.net.http.AndroidHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Runs a DownloadMessage: the body goes to the part file, which is renamed to the save path once
 * it is complete. A reply of 400 or above leaves no file.
 */
final class DownloadTask extends MessageTask {

	DownloadTask(DownloadMessage message) {
		super(message);
	}

	@Override
	public final void run() {
		DownloadMessage download = (DownloadMessage) message;
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("JallaTixSDK");
		try {
			HttpResponse response = httpClient.execute(new HttpGet(download.url));
			int statusCode = response.getStatusLine().getStatusCode();
			message.result.putInt("StatusCode", statusCode);
			if (statusCode < 400 && response.getEntity() != null) {
				File partFile = new File(download.partPath);
				File saveFile = new File(download.savePath);
				// Both parent folders are created, since the part and save paths may lie in
				// different directories.
				partFile.getParentFile().mkdirs();
				saveFile.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(partFile);
				try {
					response.getEntity().writeTo(out);
				} finally {
					out.close();
				}
				// An older save file is deleted first; if the rename still fails, the part file
				// stays and the IOException becomes ErrorText.
				saveFile.delete();
				if (partFile.renameTo(saveFile) == false)
					throw new IOException("cannot move " + partFile + " to " + saveFile);
			}
		} catch (Exception e) {
			// String.valueOf(e) keeps the exception class as well as its message, unlike
			// ApkDownloadTask, which stores only the message.
			message.result.putString("ErrorText", String.valueOf(e));
		} finally {
			if (httpClient != null) {
				httpClient.close();
			}
			if (message.callback != null) {
				message.callback.onJallaTixMessageFinish(message);
			}
		}
		super.run();
	}

}
