/*
 * Tracks one app download. start registers the download in the shared DOWNLOADERS map under its
 * appId and runs a DownloadWorker on a new thread. The worker's call to onFinished clears the
 * worker and removes the entry. cancel only removes the entry; the transfer itself is stopped
 * through getWorker().stop().
 */
package cn.domob.android.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个应用的下载。下载进行时以appId登记在{@link #DOWNLOADERS}中，结束或取消后移除。
 * 
 */
public class Downloader {
	private static final String TAG = Downloader.class.getSimpleName();

	/**
	 * 正在进行的下载，以appId为键。
	 */
	public static Map<String, Downloader> DOWNLOADERS = Collections
			.synchronizedMap(new HashMap<String, Downloader>());

	private String appId;
	private String appName;
	private String url;
	private File file;
	private volatile DownloadWorker worker;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            下载文件存放在它的files目录下，文件名为appId.apk
	 * @param appId
	 *            应用ID
	 * @param appName
	 *            应用名称
	 * @param url
	 *            下载地址
	 */
	public Downloader(Context context, String appId, String appName, String url) {
		this.appId = appId;
		this.appName = appName;
		this.url = url;
		this.file = new File(context.getFilesDir(), appId + ".apk");
	}

	/**
	 * 登记并在新线程中开始下载。
	 */
	public void start() {
		Log.d(TAG, appName + " 正在下载");
		// Registered before the thread starts, so a worker that finishes at once still removes an
		// entry that already exists. A second download of the same appId replaces the first entry
		// in the map.
		DOWNLOADERS.put(appId, this);
		worker = new DownloadWorker(this, url, file);
		new Thread(worker).start();
	}

	/**
	 * 取消下载：移除登记。进行中的传输由{@link DownloadWorker#stop()}结束。
	 */
	public void cancel() {
		DOWNLOADERS.remove(appId);
	}

	/**
	 * @return 正在传输的worker，未开始或已结束时为null
	 */
	public DownloadWorker getWorker() {
		return worker;
	}

	/**
	 * 由DownloadWorker在传输结束时调用。
	 */
	void onFinished(boolean complete) {
		Log.d(TAG, appName + (complete ? " 下载完成" : " 下载未完成"));
		worker = null;
		DOWNLOADERS.remove(appId);
	}
}
