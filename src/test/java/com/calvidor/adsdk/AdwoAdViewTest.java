/*
 * Tests AdwoAdView against a StandInServer that answers requests under AD with JSON built by ad().
 * addView() attaches a view whose listener records "ad" or the ErrorCode in heard, then polls the
 * main looper until the first answer arrives. AdImageLoader, BeaconReporter and AdLayout keep
 * static state across tests, so setUp resets it first. Refreshes are driven by idling the main
 * looper through a whole interval and then polling while the real request threads reach the
 * server.
 */
package com.calvidor.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdwoAdViewTest {
	/**
	 * Ad requests carry a query string, so they are matched by this prefix rather than by
	 * equality.
	 */
	private static final String AD = "/adwo/ad";

	private StandInServer server;
	private ActivityController<Activity> controller;
	private Activity activity;
	private final List<Object> heard = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// The window of the resumed activity has the focus, as on a device.
		controller = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
		activity = controller.get();
		// Static counters and flags survive between tests, so they are reset before every test.
		AdImageLoader.showCounts.clear();
		BeaconReporter.lastShownKey = null;
		AdLayout.refreshDisabled = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String ad(String key, String more) {
		// The extra fields in more are appended raw, so more must be empty or start with a comma.
		// For example, ad("a", "") gives {"key":"a","text":"Ad a"}.
		return "{\"key\":\"" + key + "\",\"text\":\"Ad " + key + "\"" + more + "}";
	}

	/** An app lays out the banner with a listener; returns once the first answer is heard. */
	private AdwoAdView addView() throws Exception {
		// The 120 here matches the 120 seconds that tick() idles to pass one refresh interval.
		AdwoAdView view = new AdwoAdView(activity, "pubkey", false, 120);
		view.setListener(new AdListener() {
			public void onReceiveAd(AdwoAdView adView) {
				heard.add("ad");
			}

			public void onFailedToReceiveAd(AdwoAdView adView, ErrorCode errorCode) {
				heard.add(errorCode);
			}
		});
		activity.setContentView(view);
		await(1);
		return view;
	}

	private void await(int count) throws Exception {
		waitFor(() -> heard.size() >= count);
		// An exact count, so an unexpected extra callback also fails.
		assertEquals(count, heard.size());
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// Polls for at most 5 seconds and idles the main looper each round so posted callbacks
		// run. On timeout it returns quietly and leaves the check to the caller.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean()
				&& System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void showsFadesInRotatesInAndReportsEachNewAd() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.installed";
		// One of the two filtered apps is installed; the ad is still shown and reported.
		shadowOf(activity.getPackageManager()).installPackage(installed);
		server.put(AD, ad("a", ",\"beacons\":[\"" + StandInServer.BASE + "/adwo/beacon\"],"
				+ "\"filterApps\":[\"com.missing\",\"com.installed\"]"));
		AdwoAdView view = addView();
		assertEquals("ad", heard.get(0));
		// The constructor's false shows up in the request as test=0.
		assertTrue(adRequests().get(0).contains("key=pubkey&test=0"));
		AdLayout first = view.ad;
		assertEquals("a", first.getAdData().key);
		assertTrue(shadowOf(first).getAnimations().get(0) instanceof AlphaAnimation);
		assertNotNull(server.await("/adwo/beacon", 5000));
		assertEquals(Short.valueOf((short) 1), AdImageLoader.showCounts.get("a"));
		assertEquals("a", BeaconReporter.lastShownKey);

		server.put(AD, ad("b", ""));
		view.requestFreshAd();
		await(2);
		// The second request reports the earlier show as shows=a%3A1, which is "a:1" URL-encoded,
		// and last=a.
		assertTrue(adRequests().get(1).contains("shows=a%3A1&last=a"));
		// One second of looper time lets the rotation animations end, leaving only the new layout
		// as a child.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AdLayout second = view.ad;
		assertEquals("b", second.getAdData().key);
		assertEquals(1, view.getChildCount());
		assertTrue(shadowOf(first).getAnimations().get(1) instanceof ScaleAnimation);
		assertTrue(shadowOf(second).getAnimations().get(0) instanceof ScaleAnimation);

		view.requestFreshAd();
		await(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The server still answers "b", so the view keeps the same layout and the show count for b
		// stays at 1.
		assertSame(second, view.getChildAt(0));
		assertEquals(1, view.getChildCount());
		assertEquals(Short.valueOf((short) 1), AdImageLoader.showCounts.get("b"));
	}

	@Test
	public void failuresCarryTheServersErrorOrTimeout() throws Exception {
		AdwoAdView view = addView();
		// Nothing is registered at AD yet, so the first request ends in the socket-timeout code.
		assertEquals(-22, ((ErrorCode) heard.get(0)).getErrorCode());
		assertEquals("ERR_SOCKET_TIMEOUT", ((ErrorCode) heard.get(0)).getErrorString());

		server.put(AD, "{\"error\":-3,\"message\":\"NO_AD\"}");
		view.requestFreshAd();
		await(2);
		assertEquals(-3, ((ErrorCode) heard.get(1)).getErrorCode());
		assertEquals("NO_AD", heard.get(1).toString());
		// After a failure the view holds no ad layout.
		assertNull(view.ad);
	}

	@Test
	public void refreshesEveryIntervalWithFocusUnlessRefreshIsOff() throws Exception {
		server.put(AD, ad("a", ""));
		addView();
		// Two requests: the first load and one refresh.
		assertEquals(2, tick(2));

		// While refreshDisabled is set, and later while focus is lost, a whole interval passes
		// with no new request.
		AdLayout.refreshDisabled = true;
		assertEquals(2, tick(2));
		AdLayout.refreshDisabled = false;
		controller.windowFocusChanged(false);
		assertEquals(2, tick(2));
		controller.windowFocusChanged(true);
		server.put(AD, ad("n", ",\"noRefresh\":true"));
		// The refresh after focus returns fetches "n", whose noRefresh flag stops every later
		// refresh, so the count stays at 3.
		assertEquals(3, tick(3));
		await(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, tick(3));
	}

	/** Lets one refresh interval pass; returns the ad requests made by then. */
	private int tick(int expected) throws Exception {
		// idleFor only advances the looper clock. The sleep gives a request thread time to start,
		// and the poll then waits up to 5 seconds. When no request is expected, the call therefore
		// returns the unchanged count after the full timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		Thread.sleep(300);
		waitFor(() -> adRequests().size() >= expected);
		return adRequests().size();
	}

	@Test
	public void fullScreenAdReportsClicksChargedOnceAndShows() throws Exception {
		FullScreenAd ad = new FullScreenAd();
		ad.clickChargeURL = StandInServer.BASE + "/adwo/clickcharge";
		ad.beaconUrlList.add(StandInServer.BASE + "/adwo/beacon1");
		ad.showChargeURL = StandInServer.BASE + "/adwo/showcharge";
		ad.showBeaconList.add(StandInServer.BASE + "/adwo/beacon2");
		ad.clickAction();
		// A click sends the click-charge address and click beacons, and a show sends the
		// show-charge address and show beacons.
		ad.showAction();
		for (String path : new String[] {"/adwo/clickcharge", "/adwo/beacon1", "/adwo/showcharge", "/adwo/beacon2"}) {
			assertNotNull(path, server.await(path, 5000));
		}
		ad.clickAction();
		// A second click sends the beacon again, but the click charge is sent only once.
		waitFor(() -> count("/adwo/beacon1") == 2);
		assertEquals(2, count("/adwo/beacon1"));
		assertEquals(1, count("/adwo/clickcharge"));

		// Ads with the same show URL are one key of a set.
		FullScreenAd same = new FullScreenAd();
		ad.showURL = same.showURL = StandInServer.BASE + "/adwo/show";
		// Equality follows showURL, so two ads with the same show address collapse into one set
		// entry.
		assertEquals(1, new java.util.HashSet<Object>(List.of(ad, same)).size());
	}

	/** The ad requests' paths; other SDKs' threads from earlier tests may reach the server too. */
	private List<String> adRequests() {
		List<String> paths = new ArrayList<String>();
		for (StandInServer.Request r : server.requests()) {
			if (r.path.startsWith(AD)) paths.add(r.path);
		}
		return paths;
	}

	private int count(String path) {
		int n = 0;
		for (StandInServer.Request r : server.requests()) {
			n += r.path.equals(path) ? 1 : 0;
		}
		return n;
	}
}
