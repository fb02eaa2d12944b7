/*
 * OK-button handler for the alert dialog; confirming the result lets the page's alert() call
 * return. The client argument is accepted but not stored.
 */
package com.brabeto.android.ads;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertOkListener implements DialogInterface.OnClickListener {
    private JsResult result;

    JsAlertOkListener(DialogChromeClient dialogChromeClient, JsResult result) {
        this.result = result;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.result.confirm();
    }
}
