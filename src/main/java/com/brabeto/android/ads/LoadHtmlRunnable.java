/*
 * Task that starts the ad view's flip-out with new HTML; any Throwable is swallowed so it cannot
 * escape the thread that runs the task.
 */
package com.brabeto.android.ads;

final class LoadHtmlRunnable implements Runnable {
    private AdView adView;
    private String html;

    LoadHtmlRunnable(AdView adView, String html) {
        this.adView = adView;
        this.html = html;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            AdView.startFlipOut(this.adView, this.html);
        } catch (Throwable th) {
        }
    }
}
