/*
 * Holds one APK download's fields; createMessageRunnable wraps it in an ApkDownloadTask, which
 * reads url when built and the paths when it runs.
 */
package com.jallatix.android;

/**
 * An APK download of JallaTixApkService (below API 9, where there is no DownloadManager): "url"
 * is fetched into "tempPath" and then renamed to "filePath"; "name" titles its notification.
 */
final class ApkDownloadMessage extends JallaTixMessage {
	String url;
	String name;
	String filePath;
	String tempPath;

	ApkDownloadMessage() {
	}

	@Override
	public Runnable createMessageRunnable() {
		return new ApkDownloadTask(this);
	}
}
