/*
 * Closes whichever fullscreen ad AdView holds statically, shared by all views. When none is held,
 * it does nothing.
 */
package com.brabeto.android.ads;

/**
 * Closes the fullscreen ad that is showing.
 */
final class FullscreenCloseRunnable implements Runnable {
    private AdView adView;

    FullscreenCloseRunnable(AdView adView) {
        this.adView = adView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (AdView.getFullscreenAd() != null) {
            AdView.getFullscreenAd().close();
        }
    }
}
