/*
 * When run, clears the AdView's handler by passing null to AdView.clearHandler.
 */
package com.brabeto.android.ads;

/**
 * Drops the detached view's handler once what was already posted to it has run.
 */
final class DetachRunnable implements Runnable {
    private AdView adView;

    DetachRunnable(AdView adView) {
        this.adView = adView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AdView.clearHandler(this.adView, null);
    }
}
