/*
 * Each view enables JavaScript and installs a ForwardingWebViewClient, a DialogChromeClient and a
 * ResizeHandler, all bound to itself. loadContent chooses between loading the string as a URL and
 * loading it as an HTML document. resize stores the new width and height, then sends message 0 to
 * the handler.
 */
package com.brabeto.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.webkit.WebView;

/**
 * The web view that shows an ad page. pageState 1 is a banner page; 0 is a browser-like page whose
 * title and icon go to the page listener. It installs its own clients and resize handler.
 */
final class AdWebView extends WebView {
    PageEventListener pageListener;
    int pageState;
    int width;
    int height;
    private ResizeHandler resizeHandler;

    AdWebView(Context context, AttributeSet attrs, int defStyle, int pageState) {
        super(context, attrs, defStyle);
        this.pageState = pageState;
        this.resizeHandler = new ResizeHandler(this);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new ForwardingWebViewClient(this));
        setWebChromeClient(new DialogChromeClient(this, context));
    }

    /**
     * A URL or a script URL is loaded as such; anything else is loaded as an HTML document.
     */
    final void loadContent(String content) {
        if (URLUtil.isNetworkUrl(content) || URLUtil.isJavaScriptUrl(content)) {
            loadUrl(content);
        } else {
            // With a null base URL, the document loads as about:blank.
            loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    /**
     * Keeps the size and lets the handler apply it to the layout.
     */
    final void resize(int width, int height) {
        this.width = width;
        this.height = height;
        this.resizeHandler.sendEmptyMessage(0);
    }
}
