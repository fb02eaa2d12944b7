/*
 * A WebView subclass for the ad page that adds no behaviour and passes its three constructor
 * arguments straight to WebView.
 */
package cn.domob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 显示广告页面的WebView。加载页面时{@link AdPageLoader}会设置自己的WebViewClient。
 * 
 */
class AdWebView extends WebView {

	AdWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
