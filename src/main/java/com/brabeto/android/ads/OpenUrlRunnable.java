package com.brabeto.android.ads;

/**
 * Any throwable from opening the URL is swallowed so that updateFullscreenState always runs
 * afterwards.
 */
final class OpenUrlRunnable implements Runnable {
    private AdView adView;
    private String url;

    OpenUrlRunnable(AdView adView, String url) {
        this.adView = adView;
        this.url = url;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            AdUtils.openUrlWithFallback(AdView.getContext(this.adView), this.url, AdView.getTracker(this.adView));
        } catch (Throwable th) {
        }
        AdView.updateFullscreenState(this.adView);
    }
}
