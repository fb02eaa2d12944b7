/*
 * Downloads an APK, streaming it into the temp file and renaming it when done, and reports back to
 * the service through an intent. run records the status code, or the error text, in the message
 * result. It then copies that result into extras with action 3 and the message id as "did", starts
 * the service and calls the message callback. abort may come from another thread: the volatile
 * flag stops the copy loop, aborting the HttpGet ends a blocked read, and an aborted run sends
 * nothing.
 */
package com.jallatix.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Runs an ApkDownloadMessage on its own thread: shows the progress in the task's notification (a tap
 * cancels, action 1), and at the end hands the outcome to JallaTixApkService as action 3 with
 * "StatusCode" and, on a failure without a reply, "ErrorText". abort() stops it silently.
 */
final class ApkDownloadTask extends MessageTask {
	private final ApkDownloadMessage task;
	private final HttpGet request;
	private volatile boolean aborted = false;

	ApkDownloadTask(ApkDownloadMessage task) {
		super(task);
		this.task = task;
		this.request = new HttpGet(task.url);
	}

	final void abort() {
		aborted = true;
		request.abort();
	}

	@Override
	public final void run() {
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("JallaTixSDK");
		try {
			HttpResponse response = httpClient.execute(request);
			task.result.putInt("StatusCode", response.getStatusLine().getStatusCode());
			// Any reply under 400 has its body saved; a 404 leaves only the status code for the
			// service.
			if (response.getStatusLine().getStatusCode() < 400)
				save(response.getEntity());
		} catch (Exception e) {
			// String.valueOf turns a null message into the text "null" instead of failing the put.
			task.result.putString("ErrorText", String.valueOf(e.getMessage()));
		} finally {
			httpClient.close();
		}
		// A cancelled download has already been dropped by the service.
		if (aborted)
			return;
		Context ctx = SdkEnvironment.appContext;
		// The copy carries StatusCode or ErrorText without changing task.result.
		Bundle extra = new Bundle(task.result);
		extra.putInt("action", 3);
		// The id text matches the "did" in the progress notification's cancel intent, so the
		// service can pair the two.
		extra.putString("did", task.messageId.toString());
		Intent intent = new Intent(ctx, JallaTixApkService.class);
		intent.putExtra("ExtraData", extra);
		ctx.startService(intent);
		if (task.callback != null) {
			task.callback.onJallaTixMessageFinish(task);
		}
		super.run();
	}

	private void save(HttpEntity entity) throws IOException {
		long total = entity.getContentLength();
		long done = 0;
		// shown starts at -1 so that the first chunk always posts a notification.
		int shown = -1;
		File temp = new File(task.tempPath);
		InputStream in = entity.getContent();
		FileOutputStream out = new FileOutputStream(temp);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while (!aborted && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// With an unknown length (0 or less) percent stays 0, so one notification appears.
				// With 3 MB of 10 MB done, percent is 30, step 3 differs from step 2, and a new
				// notification is posted; there are at most 11 in all.
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent / 10 != shown) {
					shown = percent / 10;
					notifyProgress(percent);
				}
			}
		} finally {
			out.close();
			in.close();
		}
		// After an abort the partial temp file is left as it is; a failed rename ends up as
		// ErrorText through the catch in run.
		if (!aborted && !temp.renameTo(new File(task.filePath)))
			throw new IOException("rename " + task.tempPath);
	}

	private void notifyProgress(int percent) {
		Context ctx = SdkEnvironment.appContext;
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(ctx, JallaTixApkService.class);
		Bundle extra = new Bundle();
		extra.putString("did", task.messageId.toString());
		extra.putInt("action", 1);
		intent.putExtra("ExtraData", extra);
		// Request code and notification id are both the message id's hash, so each download keeps
		// its own entry; FLAG_UPDATE_CURRENT refreshes the extras.
		PendingIntent pendingIntent = PendingIntent.getService(ctx, task.messageId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification();
		// The ongoing flag keeps the notification from being swiped away while the download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.tickerText = task.name;
		notification.icon = android.R.drawable.stat_sys_download;
		// The Chinese text reads "downloaded N%, tap to cancel the download", matching action 1 in
		// the intent.
		notification.setLatestEventInfo(ctx, task.name, "已下载 " + percent + "%，点击取消下载", pendingIntent);
		nm.notify(task.messageId.hashCode(), notification);
	}
}
