/*
 * Cancel-button handler for the prompt dialog; cancelling the prompt result makes the page's
 * prompt() call return null. The client argument is not stored.
 */
package com.brabeto.android.ads;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class JsPromptCancelListener implements DialogInterface.OnClickListener {
    private JsPromptResult result;

    JsPromptCancelListener(DialogChromeClient dialogChromeClient, JsPromptResult result) {
        this.result = result;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.result.cancel();
    }
}
