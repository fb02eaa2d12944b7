/*
 * Downloads APK files and opens the system package installer for them, driven by start intents
 * whose "ExtraData" bundle carries an "action" number: 0 starts a download, 1 cancels, 2 retries,
 * 3 reports the outcome of a queued download, and 4 handles a DownloadManager completion. From API
 * level 9 the platform DownloadManager does the transfer, and a one-off broadcast receiver turns
 * its completion into action 4. On older devices tasks pass through the static pendingDownloads
 * map and downloadQueue, and startNextDownload runs one ApkDownloadTask at a time. Notifications
 * there carry PendingIntents that send actions 1 and 2 back to this service.
 */
package com.jallatix.android;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class JallaTixApkService extends Service {
	/**
	 * Every queued, running or failed-and-awaiting-retry task, keyed by its messageId string; an
	 * entry leaves only on cancel (action 1) or on a successful result (action 3).
	 */
	private static ConcurrentHashMap<String, ApkDownloadMessage> pendingDownloads = new ConcurrentHashMap<String, ApkDownloadMessage>();
	/**
	 * Tasks waiting for the single download slot; action 0 and retries (action 2) append, and
	 * startNextDownload polls from the head.
	 */
	private static LinkedBlockingQueue<ApkDownloadMessage> downloadQueue = new LinkedBlockingQueue<ApkDownloadMessage>();
	/**
	 * The task whose thread is running; while it is non-null startNextDownload starts nothing, and
	 * actions 1 and 3 set it back to null.
	 */
	private static ApkDownloadTask currentTask;
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null makes this a started-only service that cannot be bound.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no request, so nothing is done.
		if (intent == null)
			return super.onStartCommand(intent, flags, startId);
		// Any exception, for example a missing bundle or key, is printed and swallowed, so a
		// malformed request stops where it failed and the service carries on.
		try {
			Bundle data = intent.getBundleExtra("ExtraData");
			switch (data.getInt("action")) {
			case 0:
				File dlRoot = Environment.getExternalStorageDirectory();
				
				File dlDir = null;
				try {
					dlDir = new File(dlRoot.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
				} catch (NoSuchFieldError e) {
					dlDir = new File(dlRoot.getPath() + "/" + "Download" + "/");
				}
				dlDir.mkdirs();
				// getName keeps only the last path segment of "name", so a value like
				// "a/b/app.apk" gives "app.apk".
				String fileName = new File(data.getString("name")).getName();
				
				String targetFile = null;
				try {
					targetFile = dlRoot.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName;
				} catch (NoSuchFieldError e) {
					targetFile = dlRoot.getPath() + "/" + "Download" + "/" + fileName;
				}
				// ext includes the dot ("app.apk" gives ".apk"); a name with no dot makes
				// substring(-1) throw, the outer catch absorbs it, and no download starts.
				String ext = fileName.substring(fileName.lastIndexOf("."));
				File check = new File(targetFile);
				int count = 1;
				// Each attempt rebuilds from targetFile rather than from check, so suffixes do not
				// pile up: if "app.apk" and "app(1).apk" both exist, the loop stops at
				// "app(2).apk".
				while (check.exists()) {
					check = new File(targetFile.replace(ext, "(" + Integer.toString(count) + ")" + ext));
					count += 1;
				}
				Toast.makeText(this, "程序下载中...请稍候!", Toast.LENGTH_SHORT).show();
				// DownloadManager exists only from Gingerbread (API 9) on; below that the
				// service's own queue does the work.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					DownloadManager dm = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request req ;
					req = new DownloadManager.Request(Uri.parse(data.getString("lpg")));
					// Only the name of the free file found above is used; the folder is the public
					// Downloads directory.
					req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, check.getName());

					req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
					req.setAllowedOverRoaming(true);
					req.setMimeType("application/" + "vnd.android." + "package-archive");
					final long downloadId = dm.enqueue(req);
					// When this download completes, action 4 offers its APK for install.
					getApplicationContext().registerReceiver(new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							// ACTION_DOWNLOAD_COMPLETE fires for every download on the device, so
							// any id other than this one, or a missing extra (-1), is ignored.
							if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
								return;
							// Unregistering on the first matching broadcast makes the receiver run
							// once per download.
							context.unregisterReceiver(this);
							Bundle extra = new Bundle();
							extra.putInt("action", 4);
							extra.putLong("did", downloadId);
							context.startService(new Intent(context, JallaTixApkService.class).putExtra("ExtraData", extra));
						}
					}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				} else {
					ApkDownloadMessage task = new ApkDownloadMessage();
					task.url = data.getString("lpg");
					task.name = data.getString("name");
					task.filePath = check.getPath();
					// The temporary path is built from targetFile, not from the deduplicated name,
					// and action 1 deletes this file when the running task is cancelled.
					task.tempPath = targetFile + ".tp";
					
					// The task goes into the map before the queue, so a cancel tap can find it
					// even before it starts.
					pendingDownloads.put(task.messageId.toString(), task);
					downloadQueue.add(task);
					
					Context ctx = SdkEnvironment.appContext;
					NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
					Intent serviceIntent = new Intent(ctx, JallaTixApkService.class);
					Bundle extra = new Bundle();
					extra.putString("did", task.messageId.toString());
					extra.putInt("action", 1);
					serviceIntent.putExtra("ExtraData", extra);
					// messageId.hashCode() serves as both the PendingIntent request code and the
					// notification id, pairing each task with one notification;
					// FLAG_UPDATE_CURRENT refreshes the extras if the same code is reused.
					PendingIntent mPendingIntent = PendingIntent.getService(ctx, task.messageId.hashCode(), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					Notification notification = new Notification();
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.tickerText = task.name;
					notification.icon = android.R.drawable.stat_sys_download;
					notification.setLatestEventInfo(ctx, task.name, "下载准备中，点击取消下载", mPendingIntent);
					nm.notify(task.messageId.hashCode(), notification);
					// Starts this task at once if the slot is free; otherwise it waits in the
					// queue.
					JallaTixApkService.startNextDownload();
				}
				break;
				
			case 1:
				String id = data.getString("did");
				// An id that is no longer tracked, such as one that already finished, is ignored.
				if (JallaTixApkService.pendingDownloads.containsKey(id)) {
					ApkDownloadMessage task = JallaTixApkService.pendingDownloads.get(id);
					JallaTixApkService.pendingDownloads.remove(id);
					
					// A task still queued is simply dropped; otherwise the running task is
					// aborted, the slot is freed and the partial temporary file is deleted.
					if (JallaTixApkService.downloadQueue.contains(task))
						JallaTixApkService.downloadQueue.remove(task);
					else {
						if (JallaTixApkService.currentTask != null) {
							JallaTixApkService.currentTask.abort();
							JallaTixApkService.currentTask = null;
						}
						
						File f = new File(task.tempPath);
						f.delete();
					}
					
					NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(task.messageId.hashCode());				
					// Freeing the slot lets the next queued task begin.
					JallaTixApkService.startNextDownload();
				}
				break;
				
			case 2:
				if (JallaTixApkService.pendingDownloads.containsKey(data.getString("did"))) {
					ApkDownloadMessage task = JallaTixApkService.pendingDownloads.get(data.getString("did"));
					// The old result is replaced with an empty bundle before the task goes back to
					// the tail of the queue.
					task.result = new Bundle();
					JallaTixApkService.downloadQueue.add(task);
					JallaTixApkService.startNextDownload();
				}
				break;
			
			case 3:
				if (JallaTixApkService.pendingDownloads.containsKey(data.getString("did"))) {
					ApkDownloadMessage task = JallaTixApkService.pendingDownloads.get(data.getString("did"));
					// getInt returns 0 when "StatusCode" is absent, so with no "ErrorText" a
					// missing code counts as success; 404 counts as failure, 200 as success.
					if (data.containsKey("ErrorText") || data.getInt("StatusCode") >= 400) {
						Context ctx = SdkEnvironment.appContext;
						NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
						Intent serviceIntent = new Intent(ctx, JallaTixApkService.class);
						Bundle extra = new Bundle();
						extra.putString("did", task.messageId.toString());
						extra.putInt("action", 2);
						serviceIntent.putExtra("ExtraData", extra);
						PendingIntent mPendingIntent = PendingIntent.getService(ctx, task.messageId.hashCode(), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						Notification notification = new Notification();
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.tickerText = task.name;
						notification.icon = android.R.drawable.stat_notify_error;
						notification.setLatestEventInfo(ctx, task.name, "下载失败，点击重试", mPendingIntent);
						// Posting under the same id replaces the progress notification with one
						// whose tap sends action 2 (retry).
						nm.notify(task.messageId.hashCode(), notification);
					} else {
						NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(task.messageId.hashCode());
						JallaTixApkService.pendingDownloads.remove(task.messageId.toString());
						Context context = SdkEnvironment.appContext;
						Intent installIntent = new Intent();
						installIntent.setAction("android.intent.action.VIEW");
						installIntent.setDataAndType(Uri.parse("file://" + task.filePath), "application/" + "vnd.android." + "package-archive");
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(installIntent);
					}
					
					// Success and failure both free the slot, so the queue keeps moving after a
					// failed task.
					JallaTixApkService.currentTask = null;
					JallaTixApkService.startNextDownload();
				} else {
					NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
					// For an id no longer tracked, only a cancel call keyed on the hash of the id
					// string is made.
					nm.cancel(data.getString("did").hashCode());
				}
				break;
			
			case 4:
				DownloadManager.Query q = new DownloadManager.Query();
				q.setFilterById(data.getLong("did"));
				DownloadManager dm = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
				Cursor c = dm.query(q);
				// An id the DownloadManager no longer knows gives an empty cursor; only a
				// STATUS_SUCCESSFUL row opens the installer, and any other status does nothing.
				if (c.getCount() != 0) {
					c.moveToFirst();
					int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						// COLUMN_LOCAL_URI already holds a file:// URI
						String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						Context context = SdkEnvironment.appContext;
						Intent installIntent = new Intent();
						installIntent.setAction("android.intent.action.VIEW");
						installIntent.setDataAndType(Uri.parse(localUri), "application/" + "vnd.android." + "package-archive");
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(installIntent);
					}
				}
				// The cursor is closed whether or not a row was found.
				c.close();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Keeps at most one download running: it does nothing while currentTask is set or the queue is
	 * empty, and otherwise runs the head task's runnable on a new thread.
	 */
	private static void startNextDownload() {
		if (JallaTixApkService.currentTask == null) {
			if (JallaTixApkService.downloadQueue.size() != 0) {
				ApkDownloadMessage task = JallaTixApkService.downloadQueue.poll();
				JallaTixApkService.currentTask = (ApkDownloadTask) task.createMessageRunnable();
				Thread t = new Thread(JallaTixApkService.currentTask);
				t.start();
			}
		}
	}
	
}
