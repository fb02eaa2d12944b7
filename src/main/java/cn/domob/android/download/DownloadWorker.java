/*
 * Copies a URL's body into a file on whichever thread runs it, checking a volatile stop flag
 * before each 8192-byte read. It always ends by telling the owning Downloader whether the copy
 * finished, and when it did not, it deletes the file first.
 */
package cn.domob.android.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 执行一个下载的传输，把URL的内容写入文件。{@link #stop()}以标志位结束传输。
 * 
 */
public class DownloadWorker implements Runnable {
	private static final String TAG = DownloadWorker.class.getSimpleName();

	private Downloader downloader;
	private String url;
	private File file;
	private volatile boolean stopped = false;

	DownloadWorker(Downloader downloader, String url, File file) {
		this.downloader = downloader;
		this.url = url;
		this.file = file;
	}

	/**
	 * 停止传输。传输在读下一块数据之前结束，未完成的文件被删除。
	 */
	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		boolean complete = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			try {
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while (!stopped && (n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					// A stop that arrives after the final read still marks the copy incomplete, so
					// the file is deleted.
					complete = !stopped;
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		if (!complete) {
			file.delete();
		}
		downloader.onFinished(complete);
	}
}
