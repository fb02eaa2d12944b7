/*
 * Runs off the UI thread. Found content is handed back by storing it on the view and posting a
 * RefreshTask to the view's handler, so tryLoad then runs on that handler's thread.
 */
package com.brabeto.android.ads;

import android.content.Context;

/**
 * Fetches an ad for the view, trying each server in turn from the last one that worked. A fetch
 * that fails on every server falls back to the content cached from the last success (six hours);
 * with none, it tells the listener when the app lacks a permission the ads need.
 */
final class LoadThread extends Thread {
    private AdView adView;

    LoadThread(AdView adView) {
        this.adView = adView;
    }

    @Override // java.lang.Thread
    public final void run() {
        Context context = AdView.getHostContext(this.adView);
        String content = null;
        try {
            String[] servers = AdView.getServerUrls();
            // Makes at most one try per server and stops at the first content. Each try asks the
            // server at the view's current index, so a later load starts where the last failure
            // left the index.
            for (int i = 0; i < servers.length && content == null; i++) {
                String url = AdView.buildRequest(this.adView, servers[AdView.getServerIndex(this.adView)] + AdManager.getApplicationId());
                BufferInfo response = AdRequestTask.fetchAd(context, url);
                // Only a body that was read carries its read times; any other answer is a label.
                if (response.endTime > 0) {
                    content = AdView.parseResponse(this.adView, response);
                    AdView.setCachedContent(content);
                    AdView.setCacheTime(System.currentTimeMillis());
                } else {
                    AdLog.logWarn(response.text);
                    // A failure moves the index on modulo the server count: with three servers,
                    // index 2 goes to 0.
                    AdView.setServerIndex(this.adView, (AdView.getServerIndex(this.adView) + 1) % servers.length);
                }
            }
        } catch (Throwable t) {
            // An exception ends all remaining tries at once, but the cache fallback below still
            // runs.
            AdLog.logError(t.toString());
        }
        if (content == null) {
            content = AdView.getCachedContent();
        }
        // Without a handler there is nowhere to post the result, so even content that was found
        // takes the failure branch.
        if (content != null && AdView.getAdHandler(this.adView) != null) {
            AdView.setAdContent(this.adView, content);
            AdView.clearContentRequested(this.adView, false);
            AdView.markContentPending(this.adView);
            AdView.getAdHandler(this.adView).post(new RefreshTask(this.adView));
        } else {
            if (!AdView.hasPermissions(this.adView, context)) {
                AdView.dispatchEvent(this.adView, AdView.EVENT_INCOMPLETE_PERMISSION);
            }
            AdView.clearLoading(this.adView, false);
        }
    }
}
