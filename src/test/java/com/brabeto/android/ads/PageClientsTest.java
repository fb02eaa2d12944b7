/*
 * Tests the WebChromeClient and WebViewClient that a loaded banner installs on its web view, plus
 * the in-app browser. Each client is taken from the web view's shadow and its callbacks are called
 * directly, as the WebView engine would call them. Script dialogs appear as AlertDialogs. click()
 * presses a button on the newest dialog and idles the main looper so the pressed button's handler
 * can settle the page's JsResult. The last test opens the in-app browser twice in fullscreen mode
 * and checks that only the first call adds a view.
 */
package com.brabeto.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The banner's web view clients, called as the WebView engine calls them, and the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class PageClientsTest {
    @After
    public void stopTimers() {
        for (AdView view : AdViewTest.views) view.setRefreshTimer(false);
        AdViewTest.views.clear();
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The button's handler settles the result, and work it posts runs only once the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageDialogsSettleThePagesResult() throws Exception {
        AdWebView web = AdView.getWebView(AdViewTest.banner(AdViewTest.activity(), "dialogs"));
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        JsResult alert = new JsResult(result -> { });
        // Returning true means the client shows its own dialog; the result stays unsettled until a
        // button is pressed.
        assertTrue(chrome.onJsAlert(web, "u", "hi", alert));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.getResult());
        JsResult confirm = new JsResult(result -> { });
        assertTrue(chrome.onJsConfirm(web, "u", "sure?", confirm));
        // On a confirm dialog the neutral button cancels, so the result is false.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(confirm.getResult());
        JsPromptResult prompt = new JsPromptResult(result -> { });
        assertTrue(chrome.onJsPrompt(web, "u", "name?", "ann", prompt));
        assertEquals("name?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        // No text was typed, so pressing the positive button confirms the default value "ann".
        assertEquals("ann", prompt.getStringResult());
    }

    @Test
    public void linksLoadInPlaceIntentLinksOpenOutsideAndSslErrorsCancel() throws Exception {
        Activity activity = AdViewTest.activity();
        AdWebView web = AdView.getWebView(AdViewTest.banner(activity, "links"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Plain web links are loaded into the same web view, and the call returns true so the
        // engine does not load them itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18732/next"));
        assertEquals("http://127.0.0.1:18732/next", shadowOf(web).getLastLoadedUrl());
        // An intent-style link (hidden prefix 455) goes to the page listener, which opens it outside.
        assertTrue(client.shouldOverrideUrlLoading(web, "#455app"));
        // The listener opens the link through the main looper, so the started activity is only
        // visible after idling. The banner's loaded URL does not change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("#455app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("http://127.0.0.1:18732/next", shadowOf(web).getLastLoadedUrl());
        boolean[] cancelled = {false};
        // This subclass records cancel() so the test can check that the client refuses the page
        // rather than proceeding.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        client.onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://x"));
        assertTrue(cancelled[0]);
    }

    @Test
    public void fullscreenModeOpensOneInAppBrowser() {
        Activity activity = AdViewTest.activity();
        // Fullscreen mode is global AdManager state, so the finally block always resets it for the
        // other tests.
        AdManager.setFullscreen(true);
        try {
            AdUtils.openBrowser(activity, "http://127.0.0.1:18732/landing", null);
            AdUtils.openBrowser(activity, "http://127.0.0.1:18732/other", null);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The second call adds no view while the first browser is showing, so the content view
            // holds one child still loaded with the first address.
            assertEquals(1, content.getChildCount());
            BannerView browser = (BannerView) content.getChildAt(0);
            assertEquals("http://127.0.0.1:18732/landing", shadowOf((AdWebView) browser.getChildAt(0)).getLastLoadedUrl());
            // Sends a back press to the browser; nothing is asserted about its result.
            browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } finally {
            AdManager.setFullscreen(false);
        }
    }
}
