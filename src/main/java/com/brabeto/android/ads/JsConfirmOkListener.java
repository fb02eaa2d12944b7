/*
 * OK-button handler for the confirm dialog; confirming the result makes the page's confirm() call
 * return true. The client argument is not stored.
 */
package com.brabeto.android.ads;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmOkListener implements DialogInterface.OnClickListener {
    private JsResult result;

    JsConfirmOkListener(DialogChromeClient dialogChromeClient, JsResult result) {
        this.result = result;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.result.confirm();
    }
}
