/*
 * Web view in the banner's pair whose own WebViewClient tells JallaTixAdView when its page has
 * finished loading.
 */
package com.jallatix.android;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * One of the banner's two web views. When the ad loading into it has finished, it has its banner
 * switch to it.
 */
final class BannerWebView extends AdWebView {

	BannerWebView(Context context, final JallaTixAdView owner, IJallaTixAdViewListener listener) {
		super(context, listener);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Only the back view in state 1 counts; moving to state 2 first means a repeat
				// onPageFinished for the same load does not call onLoadAdFinish twice.
				if (owner.backWebView == BannerWebView.this && owner.adViewState == 1) {
					owner.adViewState = 2;
					owner.onLoadAdFinish();
				}
			}
		});
	}
}
