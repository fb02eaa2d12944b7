/*
 * Search page shown by JallaTixActivity: it initializes JallaTixManager with the activity, loads
 * the results and pushes a Track_Baidu_Action carrying the keyword to the track module.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The search page of JallaTixActivity "baidu": loads the results for the intent's "keyword" and
 * sends a keyword track. The search address is the app's JALLATIX_SEARCH_URL meta-data, to which
 * the encoded keyword is appended.
 */
final class BaiduSearchView extends BaseWebView {

	BaiduSearchView(Activity activity, Intent intent) {
		super(activity);
		JallaTixManager.getInstance().initJallaTixManager(activity);
		String keyword = intent.getStringExtra("keyword");
		// Results open in this view, so the menu's back and forward walk them.
		setWebViewClient(new WebViewClient());
		try {
			// Every Java platform must support UTF-8, so the catch is not reached in practice; the
			// keyword track below is sent either way.
			loadUrl(SdkEnvironment.getMetaData("JALLATIX_SEARCH_URL") + URLEncoder.encode(keyword, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}

		JallaTixAction action = new JallaTixAction();
		action.params.putString("keyword", keyword);
		JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_Baidu_Action, action);
	}
}
