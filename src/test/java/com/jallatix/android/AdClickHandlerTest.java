/*
 * Tests AdClickHandler, the script bridge that AdWebView registers as "ad", by calling its methods
 * with URL-encoded query strings the way an ad page would. setUp starts the server, initializes
 * SdkEnvironment, and builds an AdWebView with a publisher id, custom data and a listener that
 * records clicks, then takes the bridge from the web view's shadow. The action parameter selects
 * handling for landing pages, apps, phone calls or the browser. Results are read as the activities
 * and services started through the shadow activity. ok() presses the positive button of the newest
 * dialog to accept a tip.
 */
package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The "ad" bridge that AdWebView adds, called as an ad page calls it. */
@RunWith(RobolectricTestRunner.class)
public class AdClickHandlerTest {
	/**
	 * The landing address carries its own query with "&", which must survive encoding, parsing and
	 * the intent extras unchanged.
	 */
	private static final String LPG = StandInServer.BASE + "/lp.html?a=1&b=2";
	private StandInServer server;
	private Activity activity;
	private ShadowActivity shadow;
	private AdClickHandler ad;
	private final List<Object> clicks = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		server = JallaTixStandIn.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadow = shadowOf(activity);
		SdkEnvironment.initialize(activity);
		AdWebView view = new AdWebView(activity, new IJallaTixAdViewListener() {
			public void onJallaTixAdViewShow(Object obj) {}
			public void onJallaTixAdViewHide(Object obj) {}
			public void onJallaTixAdViewUpdate(Object obj) {}
			public void onJallaTixAdViewError(Object obj) {}
			public void onJallaTixAdViewClick(Object obj) { clicks.add(obj); }
		});
		view.setPublisherId("P1");
		// The space in this custom data shows up URL-encoded as "+" in the browser test.
		view.setCustomData("c d");
		ad = (AdClickHandler) shadowOf(view).getJavascriptInterface("ad");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void clickAdOpensTheLandingPageAndTellsTheApp() throws Exception {
		// action=1 starts JallaTixActivity. The decoded lpg and the ad ids travel as extras, along
		// with the pid and customdata set on the view.
		ad.clickAd("action=1&lpg=" + enc(LPG) + "&adid=A1&adgroupid=G1&token=T1");
		Intent page = shadow.getNextStartedActivity();
		assertEquals(JallaTixActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("ad", page.getStringExtra("type"));
		assertEquals(LPG, page.getStringExtra("lpg"));
		assertEquals("A1|G1|T1|P1|c d", page.getStringExtra("adid") + "|" + page.getStringExtra("adgroupid") + "|"
				+ page.getStringExtra("token") + "|" + page.getStringExtra("pid") + "|" + page.getStringExtra("customdata"));
		assertEquals(1, clicks.size());

		// A video click uses the type "vad", and every click tells the listener once.
		ad.clickVideo("action=1&lpg=" + enc(StandInServer.BASE + "/v.mp4"));
		assertEquals("vad", shadow.getNextStartedActivity().getStringExtra("type"));
		assertEquals(2, clicks.size());
	}

	@Test
	public void appActionLaunchesTheInstalledVersionElseDownloadsAfterTheTip() throws Exception {
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.versionName = "1.2";
		shadowOf(activity.getPackageManager()).installPackage(game);
		String app = "action=2&packagename=com.example.game&activityname=com.example.game.Main&lpg="
				+ enc(StandInServer.BASE + "/game.apk");

		// The version matches the installed versionName "1.2", so the app's named activity is
		// launched with ACTION_MAIN.
		ad.clickAd(app + "&version=1.2");
		Intent launch = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertEquals("com.example.game.Main", launch.getComponent().getClassName());

		ad.clickAd(app + "&version=1.3");
		// A version mismatch starts a service instead. Its ExtraData bundle has action 0, the
		// address, and the file name taken from the last path segment, "game.apk".
		Bundle download = shadow.getNextStartedService().getBundleExtra("ExtraData");
		assertEquals(0, download.getInt("action"));
		assertEquals(StandInServer.BASE + "/game.apk", download.getString("lpg"));
		assertEquals("game.apk", download.getString("name"));

		// With a tip, no service starts until the dialog's positive button is pressed.
		ad.onWebClickAd(app + "&version=1.3&tip=" + enc("下载?"));
		assertNull(shadow.getNextStartedService());
		ok();
		assertEquals(0, shadow.getNextStartedService().getBundleExtra("ExtraData").getInt("action"));
	}

	@Test
	public void phoneActionAsksThenCallsOrDialsWithoutThePermission() throws Exception {
		ad.clickAd("action=3&lpg=" + enc("tel://10086") + "&tip=" + enc("拨打?"));
		assertNull(shadow.getNextStartedActivity());
		ok();
		Intent call = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:10086"), call.getData());

		// A landing page's click asks nothing first, so it dials, with or without CALL_PHONE.
		ad.onWebClickAd("action=3&lpg=" + enc("tel://10086"));
		assertEquals(Intent.ACTION_DIAL, shadow.getNextStartedActivity().getAction());
		// After the package's requested permissions are emptied, the landing-page click still
		// dials.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
		ad.onWebClickAd("action=3&lpg=" + enc("tel://10086"));
		assertEquals(Intent.ACTION_DIAL, shadow.getNextStartedActivity().getAction());
	}

	@Test
	public void belowApi17AdPagesGetNoBridge() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is changed through reflection and restored in finally, so later tests see the
		// real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		try {
			assertNull(shadowOf(new AdWebView(activity, null)).getJavascriptInterface("ad"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void browserActionFillsTheUrlAndTrackUrlsAreSent() throws Exception {
		ad.clickAd("action=4&lpg=" + enc(StandInServer.BASE + "/go?cd=[{#customdata#}]"));
		Intent browser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("com.android.browser", browser.getComponent().getPackageName());
		// The placeholder is replaced by the URL-encoded custom data, "c d" becoming "c+d", and
		// the page opens in the stock browser package.
		assertEquals(StandInServer.BASE + "/go?cd=c+d", browser.getDataString());
		// Without the stock browser, the app that views web addresses opens the page.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LPG)), new ResolveInfo());
		ad.clickAd("action=4&lpg=" + enc(LPG));
		browser = shadow.getNextStartedActivity();
		assertEquals(LPG, browser.getDataString());
		assertNull(browser.getComponent());

		// Each u parameter holds one encoded tracking address, and every one is decoded and
		// requested; the server sees the first with its query intact.
		ad.adtrack("u1=" + enc(StandInServer.BASE + "/t1?a=1&b=2") + "&u2=" + enc(StandInServer.BASE + "/t2"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(server.await("/t1?a=1&b=2", 5000));
		assertNotNull(server.await("/t2", 5000));
	}
}
