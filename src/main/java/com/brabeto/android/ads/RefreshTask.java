/*
 * Can run either on a Timer thread or from a handler post.
 */
package com.brabeto.android.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Runs tryLoad on the view's thread: from the refresh timer it hands itself to the view's handler.
 */
final class RefreshTask extends TimerTask {
    private AdView adView;

    RefreshTask(AdView adView) {
        this.adView = adView;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        Handler handler = AdView.getAdHandler(this.adView);
        // On a foreign thread it re-posts itself, so its second run, now on the handler's looper,
        // reaches tryLoad. With no handler, nothing happens.
        if (handler != null && handler.getLooper() != Looper.myLooper()) {
            handler.post(this);
        } else if (handler != null) {
            this.adView.tryLoad();
        }
    }
}
