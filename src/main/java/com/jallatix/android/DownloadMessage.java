/*
 * Download message with public fields the caller fills in before submitting it; its messageType is
 * set to 2, and createMessageRunnable hands it to a DownloadTask.
 */
package com.jallatix.android;

/**
 * A message that downloads url into partPath and then moves the file to savePath. Its result holds
 * the reply's "StatusCode", or "ErrorText" when the transfer failed.
 */
final class DownloadMessage extends JallaTixMessage {
	public String url;
	public String partPath;
	public String savePath;

	public DownloadMessage() {
		messageType = 2;
	}

	@Override
	public Runnable createMessageRunnable() {
		return new DownloadTask(this);
	}
}
