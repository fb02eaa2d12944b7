/*
 * Builds a WebView with JavaScript and plugins turned on, normal render priority and a 100 percent
 * initial scale.
 */
package com.jallatix.android;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

class ConfiguredWebView extends WebView
{
  ConfiguredWebView(Context context)
  {
    super(context);

    getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
    getSettings().setJavaScriptEnabled(true);
    // If PluginState cannot be loaded, the error is printed and construction goes on with the
    // other settings.
    try {
		getSettings().setPluginState(WebSettings.PluginState.ON);
	} catch (NoClassDefFoundError e) {
		e.printStackTrace();
	}
    setInitialScale(100);
  }
}
