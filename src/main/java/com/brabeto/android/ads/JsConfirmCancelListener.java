/*
 * Cancel-button handler for the confirm dialog; cancelling the result makes the page's confirm()
 * call return false. The client argument is not stored.
 */
package com.brabeto.android.ads;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmCancelListener implements DialogInterface.OnClickListener {
    private JsResult result;

    JsConfirmCancelListener(DialogChromeClient dialogChromeClient, JsResult result) {
        this.result = result;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.result.cancel();
    }
}
