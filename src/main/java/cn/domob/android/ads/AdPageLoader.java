/*
 * Loads a page into an AdWebView, either from a URL or from HTML content with a base URL, and
 * reports at most one outcome to a LoadCallback. loadPage installs a WebViewClient whose finish
 * and error events call notifySuccess or notifyError. Before loading, it also starts a
 * TimeoutWatcher thread that counts seconds and reports an error if the page has not finished in
 * time. The two paths share the flags pageFinished, hasError and callbackFired. The synchronized
 * notify methods check callbackFired, so whichever path reports first wins.
 */
package cn.domob.android.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Webview页面的封装类
 * 
 */
class AdPageLoader {
	/**
	 * Used by the two-argument constructor, so a loader built that way gives up after 10
	 * one-second ticks of the watcher.
	 */
	private final static int DEFAULT_TIMEOUT_SECONDS = 10;

	private final static AdLogger LOGGER =  new AdLogger(AdPageLoader.class
			.getSimpleName());
	private Context context;
	private int timeoutSeconds;
	/**
	 * Read by the watcher only when the timeout expires. It is true unless loadPageStopping passed
	 * false, in which case the WebView keeps loading after the error is reported.
	 */
	private boolean stopOnTimeout = true;
	/**
	 * Set by a WebView error or by the timeout. Once it is set, a later onPageFinished reports
	 * failure instead of success, and the watcher skips its own timeout report.
	 */
	private boolean hasError = false;
	private LoadCallback listener;
	private AdWebView webView;
	/**
	 * Set only on a finish with no prior error; it ends the watcher's sleep loop early.
	 */
	private boolean pageFinished = false;
	/**
	 * Nothing resets this flag, so a loader reports to its listener once over its whole lifetime,
	 * even if loadPage is called again.
	 */
	private boolean callbackFired = false;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            运行WebView的activity的context
	 * @param timeoutSeconds
	 *            页面加载的超时时间，单位秒
	 * @param callback
	 *            页面加载的回调函数
	 */
	AdPageLoader(Context context, int timeoutSeconds, LoadCallback callback) {
		this.context = context;
		this.timeoutSeconds = timeoutSeconds;
		this.listener = callback;
	}

	/**
	 * 构造函数(使用默认的超时时间)
	 * 
	 * @param context
	 *            运行WebView的activity的context
	 * @param callback
	 *            回调函数
	 */
	AdPageLoader(Context context, LoadCallback callback) {
		this(context, DEFAULT_TIMEOUT_SECONDS, callback);
	}

	/**
	 * Synchronized together with notifyError because the UI-thread WebView events and the watcher
	 * thread can both try to report at the same moment.
	 */
	private synchronized void notifySuccess() {
		if (listener != null && !callbackFired) {
			callbackFired = true;
			LOGGER.debugWithSource(this, "Callback success");
			listener.onLoadSuccess(webView);
		}
	}

	private synchronized void notifyError() {
		if (listener != null && !callbackFired) {
			callbackFired = true;
			LOGGER.debugWithSource(this, "Callback error");
			listener.onLoadFailed(webView);
		}
	}

	/**
	 * A null content loads url directly; otherwise content is loaded as UTF-8 HTML with url as its
	 * base.
	 */
	protected void loadPage(AdWebView webView, String url, String content) {
		this.webView = webView;

		// Set callback before load url
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LOGGER.debugWithSource(AdPageLoader.this, "onPageFinished");
				// If an error was already recorded, this finish is reported as failure;
				// notifyError does nothing when the error path already fired.
				if (hasError) {
					notifyError();
				} else { // 页面加载成功
					pageFinished = true;
					notifySuccess();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LOGGER.debugWithSource(AdPageLoader.this, "onPageStarted");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				hasError = true;
				notifyError();
			}
		});

		// Load URL in WebView component
		LOGGER.debugWithSource(this, "load URL time: " + System.currentTimeMillis());
		// Started before the load call, so the timeout is counted from here, on its own thread.
		new TimeoutWatcher().start();
		if (content == null) {
			LOGGER.debugWithSource(this, "Load URL.");
			webView.loadUrl(url);
		} else {
			LOGGER.debugWithSource(this, "Load data with base URL.");
			if (url == null) { // base URL为空时直接传入null
				webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8",
						null);
			} else { // base URL不为空时在末尾加上斜杠符号
				// For example, a base ending in /ad becomes /ad/, so relative links in content
				// resolve beneath it rather than beside it.
				webView.loadDataWithBaseURL(url + "/", content, "text/html",
						"UTF-8", null);
			}
		}
	}

	/**
	 * 与{@link AdPageLoader#loadPage(AdWebView, String, String)}类似，不过可以指定超时时timeout的停止行为。<br>
	 * 注意默认情况下. {@link AdPageLoader#loadPage(AdWebView, String, String)}在超时之后会停止webview里的loading
	 * 
	 * @param webView
	 *            要加载页面的webview
	 * @param url
	 *            所加载页面的url
	 * @param content
	 *            所加载的页面的内容
	 * @param doesStopWhenTimeout
	 *            超时时候的行为，如果此参数true，在超时时候会停止webview实例里的loading,为false时不停止webview实例
	 * 
	 */
	protected void loadPageStopping(AdWebView webView, String url,
			String content, boolean doesStopWhenTimeout) {
		// Must be set before loadPage starts the watcher, which reads it when the timeout expires.
		stopOnTimeout = doesStopWhenTimeout;
		loadPage(webView, url, content);
	}

	/**
	 * 等待页面加载完成的线程
	 * 
	 */
	class TimeoutWatcher extends Thread {
		private int elapsedSeconds = 0;

		@Override
		public void run() {
			// Sleeps in one-second steps. An interrupt is logged and the loop tries again without
			// counting that step.
			while (elapsedSeconds < timeoutSeconds && !pageFinished) {
				try {
					Thread.sleep(1000);
					elapsedSeconds++;
				} catch (InterruptedException e) {
					LOGGER.printException(e);
				}
			}

			// Also reached after a clean finish or an error. Only a full count with no finish and
			// no earlier error reports the timeout. For example, with the default of 10, a page
			// that finishes after 4 ticks leaves elapsedSeconds at 4, and nothing happens here.
			if (elapsedSeconds == timeoutSeconds && !pageFinished && !hasError) {
				LOGGER.error("WebView 加载超时");
				hasError = true;
				notifyError();
				// stopLoading must run on the UI thread, so context is cast to Activity here; a
				// context that is not an Activity would throw ClassCastException at this point.
				if (stopOnTimeout) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.stopLoading();
						}
					});
				}
			}
		}
	}
}
