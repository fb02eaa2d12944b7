/*
 * Replaces WebView's JavaScript alert, confirm and prompt dialogs with AlertDialogs that cannot be
 * cancelled and take localized titles, with buttons wired to the listener classes that confirm or
 * cancel the pending result. Returning true tells WebView the dialog is handled and the page waits
 * for that result; if building or showing throws, returning false leaves the default behaviour.
 * Icon and title events reach the web view's pageListener only while its pageState is 0, and
 * console messages and file-chooser requests are ignored.
 */
package com.brabeto.android.ads;

import strings.StringDecoder;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

final class DialogChromeClient extends WebChromeClientBase {
    private AdWebView webView;
    private Context context;

    DialogChromeClient(AdWebView webView, Context context) {
        this.webView = webView;
        this.context = context;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
            dialog.setTitle(AdUtils.getLocalizedString(StringDecoder.decode(276)));
            dialog.setMessage(message);
            dialog.setPositiveButton(android.R.string.ok, new JsAlertOkListener(this, result));
            // With cancel turned off, only the button resolves the JsResult, which the page's
            // script waits on.
            dialog.setCancelable(false);
            dialog.create();
            dialog.show();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
            dialog.setTitle(AdUtils.getLocalizedString(StringDecoder.decode(268)));
            dialog.setMessage(message);
            dialog.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result));
            // Cancel sits in the neutral slot and calls result.cancel(), so confirm() returns
            // false in the page.
            dialog.setNeutralButton(android.R.string.cancel, new JsConfirmCancelListener(this, result));
            dialog.setCancelable(false);
            dialog.create();
            dialog.show();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
            dialog.setTitle(AdUtils.getLocalizedString(StringDecoder.decode(261)));
            dialog.setMessage(message);
            // The field starts with the page's default value and is read when OK is pressed.
            EditText input = new EditText(this.context);
            input.setSingleLine();
            input.setText(defaultValue);
            dialog.setView(input);
            dialog.setPositiveButton(android.R.string.ok, new JsPromptOkListener(this, result, input));
            dialog.setNeutralButton(android.R.string.cancel, new JsPromptCancelListener(this, result));
            // A cancel of the dialog itself also cancels the prompt result.
            dialog.setOnCancelListener(new JsPromptDismissListener(this, result));
            dialog.setCancelable(false);
            dialog.create();
            dialog.show();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        // Forwarding happens only while pageState is 0; listener exceptions are swallowed and the
        // superclass call still runs.
        if (this.webView.pageListener != null && this.webView.pageState == 0) {
            try {
                this.webView.pageListener.onReceivedIcon(view, icon);
            } catch (Exception e) {
            }
        }
        super.onReceivedIcon(view, icon);
    }

    @Override // android.webkit.WebChromeClient
    public final void onReceivedTitle(WebView view, String title) {
        if (this.webView.pageListener != null && this.webView.pageState == 0) {
            try {
                this.webView.pageListener.onReceivedTitle(view, title);
            } catch (Exception e) {
            }
        }
        super.onReceivedTitle(view, title);
    }

    @Override // android.webkit.WebChromeClient
    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
    }

    @Override // com.brabeto.android.ads.WebChromeClientBase
    public final void openFileChooser(FileChooserCallback callback) {
    }
}
