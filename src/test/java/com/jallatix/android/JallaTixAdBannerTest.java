/*
 * Exercises JallaTixAdBanner and JallaTixAdWordBanner inside a plain Activity against a local ad
 * server, from the request and template filling through asset caching, refresh, destruction and
 * error paths. configure initialises JallaTixManager for the activity and changes the config
 * reply. add records a banner for tearDown, attaches a listener that appends each callback's name
 * to heard, and puts the banner in the content view. The SDK works on other threads, so until
 * idles the main looper in 10 ms steps for up to 5 s. finishLoading waits for adViewState 1, then
 * calls the engine's page-finished hook by hand. Assertions read the server's request log and
 * heard.
 */
package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The banners as an app lays them out, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class JallaTixAdBannerTest {
	/**
	 * Path prefix of ad requests; adRequests counts logged paths that start with it.
	 */
	private static final String AD = "/jallatix/ad";
	private StandInServer server;
	private Activity activity;
	/**
	 * Every added banner, so tearDown destroys each one even when a test fails midway.
	 */
	private final List<JallaTixAdView> banners = new ArrayList<JallaTixAdView>();
	/**
	 * Callback names in arrival order; tests compare its toString, such as "[show, click]".
	 */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = JallaTixStandIn.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		// Destroying each banner stops its refreshing, as
		// destroyCancelsTheRunningRequestAndStopsRefreshing checks, so none keeps requesting after
		// its test.
		for (JallaTixAdView banner : banners)
			banner.destoryAdView();
		server.stop();
	}

	/** The config reply with these values changed, read as ConfigManager reads it. */
	private void configure(String values) {
		JallaTixManager.getInstance().initJallaTixManager(activity);
		JallaTixStandIn.configure(server, values);
	}

	private <T extends JallaTixAdView> T add(T banner) {
		banners.add(banner);
		// The listener is set before the banner joins the view tree, so its earliest callbacks are
		// recorded.
		banner.setJallaTixAdViewListener(new IJallaTixAdViewListener() {
			public void onJallaTixAdViewShow(Object obj) { heard.add("show"); }
			public void onJallaTixAdViewHide(Object obj) { heard.add("hide"); }
			public void onJallaTixAdViewUpdate(Object obj) { heard.add("update"); }
			public void onJallaTixAdViewError(Object obj) { heard.add("error"); }
			public void onJallaTixAdViewClick(Object obj) { heard.add("click"); }
		});
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
		return banner;
	}

	/** Runs the UI thread until cond holds (the dispatcher may run on it or on the SDK's worker). */
	private static void until(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// The condition is checked before each idle, so one that already holds returns at once;
		// after 5 s the test fails with "timed out".
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private int adRequests() {
		int n = 0;
		for (StandInServer.Request r : server.requests())
			n += r.path.startsWith(AD) ? 1 : 0;
		return n;
	}

	private static String ad(String template) {
		// Builds the ad JSON: the template with its double quotes escaped, plus one data object
		// whose t field is hi "A/B" with escaped quotes. The first test checks that this object
		// replaces {#data#} unchanged.
		return "{\"template\":\"" + template.replace("\"", "\\\"") + "\",\"data\":[{\"t\":\"hi \\\"A/B\\\"\"}]}";
	}

	/** Loads the HTML the back view was given, as the engine would, and returns it. */
	private static String finishLoading(final JallaTixAdView banner) throws Exception {
		// State 1 means the back view has been given its HTML. onPageFinished is then called by
		// hand because Robolectric's WebView loads nothing.
		until(() -> banner.adViewState == 1);
		BannerWebView back = banner.backWebView;
		String html = shadowOf(back).getLastLoadDataWithBaseURL().data;
		shadowOf(back).getWebViewClient().onPageFinished(back, "file:///");
		return html;
	}

	@Test
	public void bannerFetchesTheTemplateLocalisesItsAssetsShowsAndRefreshes() throws Exception {
		// These settings make the banner refresh by itself; the test ends by waiting for a further
		// ad request.
		configure(",\"intervalswitchtype\":1,\"intervaltime\":1");
		// Three bytes, so the cached copy can be recognised by its length.
		server.put("/jallatix/logo.png", 200, "image/png", new byte[] { 1, 2, 3 });
		server.put(AD, ad("<img src='" + StandInServer.BASE + "/jallatix/logo.png'><script>d=[{#data#}]</script>"));
		JallaTixAdBanner banner = add(new JallaTixAdBanner(activity, JallaTixAdSize.Size_320X50, "P1", "k w", "cd"));

		String html = finishLoading(banner);
		BannerWebView back = banner.backWebView;
		assertTrue(html, html.contains("d=[{\"t\":\"hi \\\"A/B\\\"\"}]"));
		String local = html.substring(html.indexOf("file://") + 7, html.indexOf("'>"));
		assertEquals(3, new File(local).length());
		// The space in the keyword k w is form-encoded as +; Size_320X50 is sent as as=38 with
		// w=320 and h=50.
		assertTrue(server.await(AD, 1000).path.contains("pid=P1&kw=k+w&cd=cd&as=38&w=320&h=50"));
		assertEquals("[show]", heard.toString());
		// After a show, the back view is the switcher's current view and an out animation is set.
		assertEquals(back, banner.viewSwitcher.getCurrentView());
		assertTrue(banner.viewSwitcher.getOutAnimation() != null);
		// the ad page's click reaches the app's listener
		((AdClickHandler) shadowOf(back).getJavascriptInterface("ad")).clickAd("action=1&lpg=x");
		assertEquals("[show, click]", heard.toString());

		final int sent = adRequests();
		// The refresh is shown by the ad request count rising above its value after the first
		// load.
		until(() -> adRequests() > sent);
	}

	@Test
	public void aLandingPageAndItsPagesAreCachedWithTheirAssets() throws Exception {
		configure(",\"adanimation\":68");
		// A chain of pages: the ad links lp.html, which shows a.png and links sub.htm, which shows
		// b.png.
		String base = StandInServer.BASE + "/jallatix/";
		server.put("/jallatix/a.png", 200, "image/png", new byte[] { 1 });
		server.put("/jallatix/b.png", 200, "image/png", new byte[] { 2 });
		server.put("/jallatix/sub.htm", "<img src='" + base + "b.png'>");
		server.put("/jallatix/lp.html", "<img src='" + base + "a.png'><a href='" + base + "sub.htm'>");
		server.put(AD, ad("<a href='" + base + "lp.html'>go</a>"));
		JallaTixAdBanner banner = add(new JallaTixAdBanner(activity, JallaTixAdSize.Size_320X50, "P1", null, null));

		String html = finishLoading(banner);
		final File lp = new File(html.substring(html.indexOf("file://") + 7, html.indexOf("'>")));
		// the page is written anew for each address it localises (and reads empty meanwhile): wait for both
		until(() -> String.valueOf(CacheFileIO.readFile(lp)).matches("<img src='file://.*<a href='file://.*"));
		String page = CacheFileIO.readFile(lp);
		final File sub = new File(page.substring(page.indexOf("file://", page.indexOf("<a")) + 7, page.indexOf("'>", page.indexOf("<a"))));
		// the linked page is cached and localised on its own download
		until(() -> String.valueOf(CacheFileIO.readFile(sub)).startsWith("<img src='file://"));
	}

	@Test
	public void wordBannerRequestsWithItsFontAndColoursAndShowsAtItsSize() throws Exception {
		configure("");
		server.put(AD, ad("<b>word</b>"));
		JallaTixAdWordBanner banner = new JallaTixAdWordBanner(activity, "P1", null, null);
		// The size and colours are set before add, so the first request already carries them.
		banner.setBannerAttribute(300, 40);
		banner.setWordAttribute("14px Arial", "#80ff0000", "#ffffff");
		add(banner);

		finishLoading(banner);
		String path = server.await(AD, 1000).path;
		// #80ff0000 is sent as rgba with alpha 0x80/255 = 128/255 = 0.5019607843137255,
		// percent-encoded. #ffffff is sent as %23ffffff, and the space in the font becomes +.
		assertTrue(path, path.contains("&w=300&h=40&fs=14px+Arial&fc=rgba%28255%2C0%2C0%2C0.5019607843137255%29&bc=%23ffffff"));
		FrameLayout.LayoutParams size = (FrameLayout.LayoutParams) banner.viewSwitcher.getLayoutParams();
		assertEquals(300 + "x" + 40, size.width + "x" + size.height);
		assertEquals("[show]", heard.toString());
	}

	@Test
	public void destroyCancelsTheRunningRequestAndStopsRefreshing() throws Exception {
		configure("");
		server.put("/jallatix/x.png", 200, "image/png", new byte[] { 1 });
		server.put(AD, ad("<img src='" + StandInServer.BASE + "/jallatix/x.png'>"));
		JallaTixAdBanner banner = add(new JallaTixAdBanner(activity, JallaTixAdSize.Size_320X50, "P1", null, null));
		// the dispatcher gets 1005 and 1007 together, as when the app destroys the banner at once
		final CountDownLatch hold = new CountDownLatch(1);
		// A blocking task on the dispatcher's handler holds it, so the request and the destroy
		// queue behind it.
		ActionDispatcher.getInstance().handler.post(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		// Exactly one main-looper task is run, leaving the banner's request (currentAction) queued
		// behind the held dispatcher.
		shadowOf(Looper.getMainLooper()).runOneTask();
		JallaTixAction request = banner.currentAction;
		banner.destoryAdView();
		hold.countDown();
		final ActionManager slot = ActionDispatcher.getInstance().slotMap.get(JallaTixCode.Request_AD_Action);
		// Waits until the request slot no longer runs the cancelled request.
		until(() -> !slot.isRunning(request));
		shadowOf(Looper.getMainLooper()).idle();
		// No asset fetch, state 0, requestADFromDE returning false and no callbacks together show
		// the request was dropped and refreshing stopped.
		assertEquals(null, server.await("/jallatix/x.png", 300));
		assertEquals(0, banner.adViewState);
		assertFalse(banner.requestADFromDE());
		assertEquals("[]", heard.toString());
	}

	@Test
	public void errorsBadJsonTheRequestLimitAndTheSwitchEndRequestsWithoutAnAd() throws Exception {
		configure("");
		// A 500 reply is the first failure and gives one error callback.
		server.put(AD, 500, "busy");
		final JallaTixAdBanner banner = add(new JallaTixAdBanner(activity, JallaTixAdSize.Size_320X50, "P1", null, null));
		until(() -> heard.size() == 1);

		// the limit of 0 above has reset the 10 s window: one request passes, the next is not sent
		configure(",\"intervalcountlimit\":1");
		// Truncated JSON makes the next refresh fail with a second error.
		server.put(AD, "{\"template\":");
		banner.mainHandler.sendEmptyMessage(JallaTixCode.ADView_Refresh_Task);
		until(() -> heard.size() == 2);
		int sent = adRequests();
		// This refresh is over the limit of one: it reports an error without a request reaching
		// the server.
		banner.mainHandler.sendEmptyMessage(JallaTixCode.ADView_Refresh_Task);
		until(() -> heard.size() == 3);
		assertEquals(sent, adRequests());
		assertEquals("[error, error, error]", heard.toString());

		// With adswitch false, neither a new banner nor a refresh of the old one sends an ad
		// request.
		configure(",\"adswitch\":false");
		add(new JallaTixAdBanner(activity, JallaTixAdSize.Size_320X50, "P1", null, null));
		banner.mainHandler.sendEmptyMessage(JallaTixCode.ADView_Refresh_Task);
		// Three idle passes with pauses stand in for waiting, since the check is that nothing is
		// sent.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(sent, adRequests());
	}

	@Test
	public void aTemplateAssetThatCantBeDownloadedFailsTheRequestWhichIsMadeAgainIn15Seconds() throws Exception {
		configure("");
		// missing.png is never served, so the asset download fails, the request reports error, and
		// no HTML is loaded.
		server.put(AD, ad("<img src='" + StandInServer.BASE + "/jallatix/missing.png'>"));
		JallaTixAdBanner banner = add(new JallaTixAdBanner(activity, JallaTixAdSize.Size_320X50, "P1", null, null));
		until(() -> heard.size() == 1);
		assertEquals("[error]", heard.toString());
		assertEquals(0, banner.adViewState);
		assertEquals(null, shadowOf(banner.backWebView).getLastLoadDataWithBaseURL());

		// 14 s of looper time pass with no retry; the extra second reaches 15 s and the retry is
		// sent. The 200 ms sleep gives the worker time to show a request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		Thread.sleep(200);
		assertEquals(1, adRequests());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		until(() -> adRequests() == 2);
	}
}
