/*
 * Two-outcome callback from AdPageLoader; each method receives the AdWebView that was loaded.
 */
package cn.domob.android.ads;

/**
 * {@link AdPageLoader}的回调接口：每次加载只回调成功或失败中的一个。
 * 超时失败在超时监视线程里回调。
 * 
 */
interface LoadCallback {
	void onLoadSuccess(AdWebView webView);

	void onLoadFailed(AdWebView webView);
}
