/*
 * Chrome client that keeps a page's custom view and its callback from onShowCustomView until
 * onHideCustomView; isShowingCustomView tells the activity whether one is up. The view is added
 * straight to the window's decor view with COVER_SCREEN_PARAMS, so it lies over all of the
 * activity's content.
 */
package com.jallatix.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of JallaTixActivity's pages: shows a page's fullscreen (HTML5 video) view over the
 * activity until it is hidden, and moves the title-bar progress with the page load.
 */
final class FullscreenChromeClient extends WebChromeClient {
	private final Activity activity;
	private View customView;
	private CustomViewCallback customViewCallback;

	FullscreenChromeClient(Activity activity) {
		this.activity = activity;
	}

	final boolean isShowingCustomView() {
		return customView != null;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		customView = view;
		customViewCallback = callback;
		((ViewGroup) activity.getWindow().getDecorView()).addView(view, JallaTixActivity.COVER_SCREEN_PARAMS);
	}

	@Override
	public void onHideCustomView() {
		// A hide with no view shown does nothing, so repeated calls have no effect.
		if (customView == null)
			return;
		((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
		customView = null;
		// The callback is told after the view has been removed, and clearing both fields makes
		// isShowingCustomView false.
		customViewCallback.onCustomViewHidden();
		customViewCallback = null;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The window progress runs from 0 to 10000.
		activity.setProgress(newProgress * 100);
		activity.setProgressBarIndeterminateVisibility(newProgress < 100);
	}
}
