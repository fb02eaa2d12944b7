/*
 * Wraps an SslError in a type of its own, for the overload in WebViewClientBase.
 */
package com.brabeto.android.ads;

import android.net.http.SslError;

/**
 * The SSL error a page load met.
 */
final class SslErrorInfo {
    final SslError error;

    SslErrorInfo(SslError error) {
        this.error = error;
    }
}
