/*
 * Landing-page view built from the launching intent: the ad's identity strings are set on the
 * AdWebView before the page loads, and no banner listener is attached.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

/**
 * The landing page of a clicked ad in JallaTixActivity: loads the intent's "lpg" with the ad's ids
 * on its "ad" bridge, so clicks inside the page (onWebClickAd) are handled and tracked too.
 */
final class DefaultAdWebView extends AdWebView {

	DefaultAdWebView(Activity activity, Intent intent) {
		super(activity, null);
		setAdId(intent.getStringExtra("adid"));
		setAdGroupId(intent.getStringExtra("adgroupid"));
		setToken(intent.getStringExtra("token"));
		setPublisherId(intent.getStringExtra("pid"));
		setCustomData(intent.getStringExtra("customdata"));
		// Links open in this view, so the menu's back and forward walk the page history.
		setWebViewClient(new WebViewClient());
		// Loading comes last, so the ids are already set when the page first calls the bridge.
		loadUrl(intent.getStringExtra("lpg"));
	}
}
