/*
 * OK-button handler for the prompt dialog: the text in the EditText at click time, not at
 * construction, becomes the value the page's prompt() returns. The client argument is not stored.
 */
package com.brabeto.android.ads;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

final class JsPromptOkListener implements DialogInterface.OnClickListener {
    private EditText input;
    private JsPromptResult result;

    JsPromptOkListener(DialogChromeClient dialogChromeClient, JsPromptResult result, EditText input) {
        this.result = result;
        this.input = input;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.result.confirm(this.input.getText().toString());
    }
}
