/*
 * A Runnable that, when posted and run, calls AdView.fadeIn on the view it was built with.
 */
package com.brabeto.android.ads;

/**
 * Fades the first ad in once the page has sized it.
 */
final class FirstLoadRunnable implements Runnable {
    private AdView adView;

    FirstLoadRunnable(AdView adView) {
        this.adView = adView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AdView.fadeIn(this.adView);
    }
}
