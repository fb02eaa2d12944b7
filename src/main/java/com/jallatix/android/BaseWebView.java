/*
 * Base for the SDK's page views, set up once at construction: normal render priority, JavaScript
 * and plugins on, and a default zoom picked from DeviceInfo.densityDpi. Subclasses add their own
 * WebViewClient and content.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Base of the SDK's page views (AdWebView, BaiduSearchView): JavaScript and plugins on, and the
 * default zoom taken from the screen density.
 */
class BaseWebView extends WebView {

	BaseWebView(Context context) {
		super(context);
		this.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		// The PluginState class may be missing on some platform versions. The error is logged and
		// the view is still built.
		try {
			settings.setPluginState(WebSettings.PluginState.ON);
		} catch (NoClassDefFoundError ncdfe) {
			ncdfe.printStackTrace();
		}
		WebSettings.ZoomDensity zoomDensity;
		// Higher screen densities zoom farther out. Any unlisted density falls back to MEDIUM.
		switch (DeviceInfo.densityDpi) {
		// A 240 dpi screen gets FAR and a 120 dpi one CLOSE; denser screens such as 320 dpi fall
		// to the default.
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		case DisplayMetrics.DENSITY_MEDIUM: // 160
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		default:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		}
		settings.setDefaultZoom(zoomDensity);
	}

}
