/*
 * Keeps link navigation inside the same WebView, except for URLs that AdUtils.isIntentUrl matches,
 * which go to the listener, and refuses pages that raise certificate errors.
 */
package com.brabeto.android.ads;

import android.graphics.Bitmap;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * Relays WebView page events to the owning web view's pageListener. Exceptions thrown by the
 * listener are swallowed so they never propagate back into WebView.
 */
final class ForwardingWebViewClient extends WebViewClientBase {
    private AdWebView webView;

    ForwardingWebViewClient(AdWebView webView) {
        this.webView = webView;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true claims every URL: ordinary ones are loaded again in this view, and
        // matched ones go to the listener, or are dropped when there is none.
        if (!AdUtils.isIntentUrl(url)) {
            view.loadUrl(url);
        } else if (this.webView.pageListener != null) {
            try {
                this.webView.pageListener.shouldOverrideMarketUrlLoading(view, url);
            } catch (Exception e) {
            }
        }
        return true;
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The listener runs first, then the default handling.
        if (this.webView.pageListener != null) {
            try {
                this.webView.pageListener.onReceivedError(view, errorCode, description, failingUrl);
            } catch (Exception e) {
            }
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (this.webView.pageListener != null) {
            try {
                this.webView.pageListener.onPageStarted(view, url, favicon);
            } catch (Exception e) {
            }
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView view, String url) {
        if (this.webView.pageListener != null) {
            try {
                this.webView.pageListener.onPageFinished(view, url);
            } catch (Exception e) {
            }
        }
        super.onPageFinished(view, url);
    }

    @Override // com.brabeto.android.ads.WebViewClientBase
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslErrorInfo error) {
        // Pages with certificate errors are not loaded
        handler.cancel();
        super.onReceivedSslError(view, handler, error);
    }
}
