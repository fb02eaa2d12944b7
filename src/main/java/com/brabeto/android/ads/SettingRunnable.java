/*
 * A Runnable built with the setting's previous value and the page's callback name. It sends that
 * value through AdView.sendCallback, so a previous true sends 1.
 */
package com.brabeto.android.ads;

/**
 * Answers the page's setting change with the previous value: 1 if ads were enabled, else 0.
 */
final class SettingRunnable implements Runnable {
    private AdView adView;
    private String callback;
    private boolean previous;

    SettingRunnable(AdView adView, String callback, boolean previous) {
        this.adView = adView;
        this.callback = callback;
        this.previous = previous;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AdView.sendCallback(this.adView, this.callback, this.previous ? 1 : 0);
    }
}
