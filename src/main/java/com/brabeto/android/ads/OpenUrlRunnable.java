package com.brabeto.android.ads;

/**
 * Any throwable from opening the URL is swallowed so that updateCoveredState always runs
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
            AdUtils.openUrlWithFallback(AdView.getHostContext(this.adView), this.url, AdView.getTracker(this.adView));
        } catch (Throwable th) {
        }
        AdView.updateCoveredState(this.adView);
    }
}
