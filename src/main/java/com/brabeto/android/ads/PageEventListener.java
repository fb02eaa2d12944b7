/*
 * Receives page events passed on by ForwardingWebViewClient and DialogChromeClient;
 * shouldOverrideMarketUrlLoading gets the URLs AdUtils.isIntentUrl matches, instead of the WebView
 * loading them.
 */
package com.brabeto.android.ads;

import android.graphics.Bitmap;
import android.webkit.WebView;

interface PageEventListener {
    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedIcon(WebView view, Bitmap icon);

    void onReceivedTitle(WebView view, String title);

    void shouldOverrideMarketUrlLoading(WebView view, String url);
}
