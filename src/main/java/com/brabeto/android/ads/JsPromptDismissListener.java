/*
 * Handles a cancel of the prompt dialog itself by cancelling the prompt result, so the page's
 * prompt() call still returns. The client argument is unused.
 */
package com.brabeto.android.ads;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class JsPromptDismissListener implements DialogInterface.OnCancelListener {
    private JsPromptResult result;

    JsPromptDismissListener(DialogChromeClient dialogChromeClient, JsPromptResult result) {
        this.result = result;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.result.cancel();
    }
}
