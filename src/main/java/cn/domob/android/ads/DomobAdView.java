/*
 * Builds a banner that reads the ad server address from manifest meta-data, fetches the ad page on
 * a background thread, and then hands the text to AdPageLoader on the UI thread. The view holds
 * the activity, the publisher id, the size and one AdWebView, which is added as a full-size child.
 * The listener is read only when a result arrives. A fetch that fails calls notifyFailed directly,
 * while the outcome of loading the page reaches the listener through PageCallback. requestFreshAd
 * is called only from the constructor, so each view makes exactly one request.
 */
package cn.domob.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 广告条视图。向广告服务器请求广告页面，并通过{@link AdPageLoader}载入其中的{@link AdWebView}。
 * 广告服务器的地址是应用manifest中的meta-data DOMOB_AD_SERVER。
 * 
 */
public class DomobAdView extends RelativeLayout {
	private static final AdLogger LOGGER = new AdLogger(DomobAdView.class
			.getSimpleName());

	private Activity activity;
	private String publisherId;
	private String size;
	private AdWebView webView;
	private DomobAdListener listener;

	/**
	 * 构造函数，创建后即开始请求广告。
	 * 
	 * @param activity
	 *            显示广告的activity
	 * @param publisherId
	 *            发布者ID
	 * @param size
	 *            广告尺寸，如"320x50"
	 */
	public DomobAdView(Activity activity, String publisherId, String size) {
		super(activity);
		this.activity = activity;
		this.publisherId = publisherId;
		this.size = size;
		webView = new AdWebView(activity, null, 0);
		addView(webView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// The fetch starts here, before setOnAdListener can be called. Because the listener is
		// read only when the result is handled on the UI thread, a listener set right after
		// construction is still used.
		requestFreshAd();
	}

	/**
	 * 设置广告结果监听器，null表示不再监听。
	 */
	public void setOnAdListener(DomobAdListener listener) {
		this.listener = listener;
	}

	/**
	 * 读取manifest中的meta-data（服务器地址）。
	 */
	static String getMetaData(Context context, String name) {
		// Returns null when the package lookup throws or the key is absent from the meta-data.
		try {
			return context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			LOGGER.printException(e);
			return null;
		}
	}

	/**
	 * 在后台线程请求广告，服务器返回的内容就是广告页面。
	 */
	private void requestFreshAd() {
		// Read on the calling thread. A null address makes Uri.parse throw inside the thread,
		// which ends in the catch below and a failed result.
		final String server = getMetaData(activity, "DOMOB_AD_SERVER");
		new Thread() {
			@Override
			public void run() {
				String page = null;
				try {
					String url = Uri.parse(server).buildUpon()
							.appendQueryParameter("pid", publisherId)
							.appendQueryParameter("size", size).build().toString();
					LOGGER.debugWithSource(DomobAdView.this, "Request ad: " + url);
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					try {
						// Any 2xx status counts as success; for example, 204 / 100 == 2. Any other
						// code logs the status and leaves page null.
						if (conn.getResponseCode() / 100 == 2) {
							page = readAll(conn.getInputStream());
						} else {
							LOGGER.error("Ad server replied " + conn.getResponseCode());
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					LOGGER.printException(e);
				}
				// Copied into a final local so the UI-thread Runnable can capture it. Null here
				// means the request failed at some step.
				final String content = page;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (content == null) {
							notifyFailed();
						} else {
							// A new loader and callback are made for every page, and the server
							// address goes to loadPage together with the content.
							new AdPageLoader(activity, new PageCallback()).loadPage(
									webView, server, content);
						}
					}
				});
			}
		}.start();
	}

	private void notifyFailed() {
		if (listener != null) {
			listener.onFailedToReceiveFreshAd(this);
		}
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// All bytes are collected before the UTF-8 decode, so a multibyte character split across
		// two 4096-byte reads is still decoded correctly.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * 页面加载结果决定回调监听器的哪个方法。超时失败来自超时监视线程，所以回调转到UI线程。
	 */
	private class PageCallback implements LoadCallback {
		/**
		 * Unlike the failure path, success is not reposted, so it reaches the listener on whatever
		 * thread AdPageLoader calls it from.
		 */
		@Override
		public void onLoadSuccess(AdWebView view) {
			if (listener != null) {
				listener.onReceivedFreshAd(DomobAdView.this);
			}
		}

		@Override
		public void onLoadFailed(AdWebView view) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyFailed();
				}
			});
		}
	}
}
