package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The search page of JallaTixActivity "baidu": loads the results for the intent's "keyword" and
 * sends a keyword track. The search address is the app's JALLATIX_SEARCH_URL meta-data, to which
 * the encoded keyword is appended.
 */
final class BaiduSearchView extends AdWebView2 {

	BaiduSearchView(Activity activity, Intent intent) {
		super(activity);
		String keyword = intent.getStringExtra("keyword");
		setWebViewClient(new WebViewClient());
		try {
			String searchUrl = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("JALLATIX_SEARCH_URL");
			loadUrl(searchUrl + URLEncoder.encode(keyword, "UTF-8"));
		} catch (PackageManager.NameNotFoundException e) {
			getClass();
		} catch (UnsupportedEncodingException e) {
			getClass();
		}

		JallaTixManager.getInstance().initJallaTixManager(activity);
		JallaTixAction action = new JallaTixAction();
		action.params.putString("keyword", keyword);
		JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_Baidu_Action, action);
	}
}
