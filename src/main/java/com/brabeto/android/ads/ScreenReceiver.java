/*
 * Listens for screen broadcasts and switches the view's refresh timer according to the action.
 */
package com.brabeto.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops the refresh timer while the screen is off and starts it again otherwise.
 */
final class ScreenReceiver extends BroadcastReceiver {
    private AdView adView;

    ScreenReceiver(AdView adView) {
        this.adView = adView;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // Every action except screen-off turns the timer on, including screen-on and a null
        // action.
        this.adView.setRefreshTimer(!Intent.ACTION_SCREEN_OFF.equals(intent.getAction()));
    }
}
