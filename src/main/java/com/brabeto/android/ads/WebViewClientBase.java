/*
 * Swaps the platform's SslError for an SslErrorInfo before delegating.
 */
package com.brabeto.android.ads;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the platform's SSL error to the SslErrorInfo overload, which a subclass decides on.
 */
abstract class WebViewClientBase extends WebViewClient {
    @Override // android.webkit.WebViewClient
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        onReceivedSslError(view, handler, new SslErrorInfo(error));
    }

    /**
     * The base overload neither proceeds nor cancels through the handler. What happens to the load
     * is left to a subclass.
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslErrorInfo error) {
    }
}
