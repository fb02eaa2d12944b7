/*
 * Robolectric tests of AdWhirlLayout with the Adwo, Casee, Domob and Jallatix adapters against a
 * local HTTP server. layout builds an activity whose content is a layout over one ration per named
 * network and records the listener's events in heard. The tests run the main looper, by idle or by
 * idleFor to reach the next cycle. They then check the events, the children left in the layout and
 * the requests the server received.
 */
package com.adwhirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.casee.adsdk.CaseeAdView;
import cn.domob.android.ads.DomobAdView;

import com.adwhirl.obj.Extra;
import com.adwhirl.obj.Ration;
import com.calvidor.adsdk.AdwoAdView;
import com.jallatix.android.JallaTixAdBanner;
import com.jallatix.android.JallaTixStandIn;

import standin.StandInServer;

/** The mediation layout as an app lays it out, with the four networks against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AdWhirlLayoutTest {
	private StandInServer server;
	private Activity activity;
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = JallaTixStandIn.start();
		JallaTixStandIn.configure(server, "");
	}

	@After
	public void tearDown() {
		// Test mode is set through a static call, so it is reset here to keep it from reaching
		// later tests.
		AdWhirlTargeting.setTestMode(false);
		server.stop();
	}

	private AdWhirlLayout layout(int cycleTime, String... networks) {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		List<Ration> rations = new ArrayList<Ration>();
		for (String network : networks)
			rations.add(new Ration(network, "key-" + network));
		Extra extra = new Extra();
		// The tests pair a cycleTime of 30 with idleFor of 30 seconds to reach the next cycle.
		extra.cycleTime = cycleTime;
		AdWhirlLayout layout = new AdWhirlLayout(activity, rations, extra);
		layout.adWhirlListener = new AdWhirlLayout.AdWhirlListener() {
			public void onReceiveAd(AdWhirlLayout l, String network) { heard.add("ok " + network); }
			public void onFailedToReceiveAd(AdWhirlLayout l, String network) { heard.add("failed " + network); }
		};
		activity.setContentView(layout);
		return layout;
	}

	/** Runs the UI thread until cond holds; the networks load on their own threads. */
	private static void until(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private Callable<Boolean> heardCount(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() { return heard.size() >= n; }
		};
	}

	@Test
	public void rollsOverOnFailureThenMovesOnEachCycle() throws Exception {
		AdWhirlLayout layout = layout(30, "Adwo", "Casee", "Domob", "Jallatix");
		// With nothing served, every network fails once, in the order of the rations.
		until(heardCount(4));
		assertEquals(Arrays.asList("failed Adwo", "failed Casee", "failed Domob", "failed Jallatix"), heard);

		server.put("/casee/ad", "casee ad");
		heard.clear();
		// Running 30 seconds of looper time starts the next cycle, which tries Adwo again and then
		// Casee, which is now served.
		shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
		until(heardCount(2));
		assertEquals(Arrays.asList("failed Adwo", "ok Casee"), heard);
		// The new ad's view replaces whatever was shown, leaving one child.
		until(new Callable<Boolean>() {
			public Boolean call() { return layout.getChildCount() == 1; }
		});
		assertTrue(layout.getChildAt(0) instanceof CaseeAdView);
		assertEquals(View.VISIBLE, layout.getChildAt(0).getVisibility());
	}

	@Test
	public void rolloverEndsWhenEveryRationFailedUntilASuccessResetsIt() {
		Ration a = new Ration("Adwo", "a"), b = new Ration("Casee", "b");
		AdWhirlManager manager = new AdWhirlManager(Arrays.asList(a, b));
		// getRation gives the next ration in turn; getRollover walks the rest and gives null once
		// every ration has been tried.
		assertSame(a, manager.getRation());
		assertSame(b, manager.getRollover());
		assertNull(manager.getRollover());
		// After a reset the rollover starts from the first ration again, while getRation carries
		// on to b.
		manager.resetRollover();
		assertSame(a, manager.getRollover());
		assertSame(b, manager.getRation());
	}

	@Test
	public void eachAdapterPlacesItsNetworksViewAsItsCodeSays() throws Exception {
		AdWhirlLayout layout = layout(30, "Adwo");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(layout.getChildAt(0) instanceof AdwoAdView);
		// The static refreshInterval of Adwo's AdConfig is read by reflection after the adapter
		// has run.
		java.lang.reflect.Field interval = Class.forName("com.calvidor.adsdk.AdConfig").getDeclaredField("refreshInterval");
		interval.setAccessible(true);
		assertEquals(120, interval.getInt(null));

		layout = layout(30, "Casee");
		shadowOf(Looper.getMainLooper()).idle();
		CaseeAdView casee = (CaseeAdView) layout.getChildAt(0);
		assertEquals(Color.BLACK, ((ColorDrawable) casee.getBackground()).getColor());
		assertEquals(Color.WHITE, casee.getCurrentTextColor());
		// The Casee request carries the ration key and test=false while test mode is off.
		assertTrue(server.await("/casee/ad?key=key-Casee&test=false", 5000) != null);

		AdWhirlTargeting.setTestMode(true);
		layout = layout(30, "Domob");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(layout.getChildAt(0) instanceof DomobAdView);
		// In test mode the Domob request uses a fixed pid rather than the ration key key-Domob.
		assertTrue(server.await("/domob/ad?pid=56OJyM1ouMGoaSnvCK", 5000) != null);

		// Each screen width, in dp at mdpi, is paired with the as value the Jallatix request must
		// contain; w480dp and w720dp both expect as=46.
		String[][] sizes = { { "w320dp", "as=38" }, { "w480dp", "as=46" }, { "w540dp", "as=47" }, { "w720dp", "as=46" } };
		for (String[] size : sizes) {
			RuntimeEnvironment.setQualifiers(size[0] + "-mdpi");
			layout = layout(30, "Jallatix");
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(layout.getChildAt(0) instanceof JallaTixAdBanner);
			final String as = size[1];
			until(new Callable<Boolean>() {
				public Boolean call() {
					for (StandInServer.Request r : server.requests())
						if (r.path.startsWith("/jallatix/ad") && r.path.contains("&" + as + "&")) return true;
					return false;
				}
			});
		}
	}

	/** The web view of the DomobAdView at index in the layout, once its page is loading. */
	private static WebView domobPage(final AdWhirlLayout layout, final int index) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// A child counts only once its web view has loaded data, not merely once it has
				// been added.
				return layout.getChildCount() > index && shadowOf((WebView) ((ViewGroup) layout.getChildAt(index))
						.getChildAt(0)).getLastLoadDataWithBaseURL() != null;
			}
		});
		return (WebView) ((ViewGroup) layout.getChildAt(index)).getChildAt(0);
	}

	@Test
	public void aReplacedNetworksLateResultReachesNeitherTheLayoutNorItsListener() throws Exception {
		server.put("/domob/ad", "<p>page</p>");
		server.put("/adwo/ad", "{\"key\":\"a1\",\"text\":\"ad\"}");
		// Two Domob rations come before Adwo, so each cycle replaces the previous network's view
		// while its page may still be loading.
		final AdWhirlLayout layout = layout(30, "Domob", "Domob", "Adwo");
		WebView first = domobPage(layout, 0);
		shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
		WebView second = domobPage(layout, 1);
		shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
		// Waits for the Adwo result; neither Domob page has ended yet, so nothing has been heard
		// from them.
		until(heardCount(1));
		shadowOf(Looper.getMainLooper()).idle();

		// the engine ends the replaced networks' pages: the first fails, the second finishes
		shadowOf(first).getWebViewClient().onReceivedError(first, -2, "late", null);
		shadowOf(second).getWebViewClient().onPageFinished(second, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The late error and finish of the replaced pages add no event, and the layout still holds
		// only Adwo's view.
		assertEquals(Arrays.asList("ok Adwo"), heard);
		assertEquals(1, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof AdwoAdView);
	}
}
