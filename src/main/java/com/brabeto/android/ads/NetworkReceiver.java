/*
 * Calls tryLoad on every broadcast it receives, whatever the intent's action, on the thread that
 * runs onReceive.
 */
package com.brabeto.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a network change the view tries its load again; tryLoad itself skips it while offline.
 */
final class NetworkReceiver extends BroadcastReceiver {
    private AdView adView;

    NetworkReceiver(AdView adView) {
        this.adView = adView;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        this.adView.tryLoad();
    }
}
