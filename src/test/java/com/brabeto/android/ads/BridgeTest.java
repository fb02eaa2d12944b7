/*
 * Calls the banner's script bridges directly, the way an ad page's script calls them, and reads
 * what the SDK sends back into the banner. Each test builds its own banner with a unique position
 * and fetches bridge objects from the web view by their labels. Replies are posted to the main
 * looper. answer() idles the looper and returns the data of the web view's last
 * loadDataWithBaseURL call, which is the reply script. Expected replies are whole strings made of
 * hidden labels around the callback name and values, so any change in format fails the test.
 */
package com.brabeto.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The bridges called as an ad page calls them; answers come back as script text into the banner. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private Activity activity;
    private AdView view;
    private AdWebView web;

    @Before
    public void banner() throws Exception {
        activity = AdViewTest.activity();
        // The nanoTime suffix keeps positions unique, because a third banner for one position
        // would start disabled.
        view = AdViewTest.banner(activity, "bridge-" + System.nanoTime());
        web = AdView.getWebView(view);
    }

    @After
    public void stopTimers() {
        view.setRefreshTimer(false);
        // Each test makes exactly one banner, so stopping this view's timer is enough before
        // clearing the shared list.
        AdViewTest.views.clear();
    }

    private Object bridge(String name) {
        return shadowOf(web).getJavascriptInterface(name);
    }

    private String answer() {
        // Replies reach the web view only after the main looper runs, so it is idled before the
        // last loaded data is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void logProxyLogsOnlyWithDebugOn() {
        AdLogProxy log = (AdLogProxy) bridge("#2058");
        ShadowLog.clear();
        log._d("shown");
        // debugEnabled is a static flag and is turned back on at once for later tests. Only the
        // message logged while it was on should appear under the tag.
        AdLog.debugEnabled = false;
        log._d("hidden");
        AdLog.debugEnabled = true;
        assertEquals(1, ShadowLog.getLogsForTag("#816").size());
        assertEquals("shown", ShadowLog.getLogsForTag("#816").get(0).msg);
    }

    @Test
    public void localStoreAndAudioAnswerTheirLabels() {
        LocalStore store = (LocalStore) bridge("#2062");
        // The callback name passed last, here "put", is echoed inside the reply between the
        // labels.
        store._b("k", "v", "put");
        assertEquals("#170put#1820#184", answer());
        store._c("k", "get");
        assertEquals("#170get#1119null#1122", answer());
        AudioPlayer audio = (AudioPlayer) bridge("#2052");
        // Playing from a single-address list answers with the given callback name "snd" plus
        // result values.
        audio._p(0, 0, 0, 0, new String[] {"http://127.0.0.1:18732/a.mp3"}, 0, "snd");
        assertEquals("#170snd#1820#250#184", answer());
    }

    @Test
    public void bannerCallsReachTheView() {
        VisibilityBridge page = (VisibilityBridge) bridge("#2038");
        List<Integer> events = new ArrayList<>();
        view.setListener((adView, event) -> events.add(event));
        page._a("seen");
        assertEquals("#170seen#1821#184", answer());
        page._b(300, 50, false);
        answer();
        // _b resizes the banner's web view to the given width and starts a fade animation on it.
        assertEquals(300, web.getLayoutParams().width);
        assertTrue(web.getAnimation() instanceof AlphaAnimation);
        page._e("set", false);
        assertEquals("#170set#1821#184", answer());
        // _e turns off AdManager's global switch, which outlives this test, so it is switched back
        // on right away.
        assertFalse(AdManager.isEnabled());
        AdManager.setEnabled(true);
        page._i(AdView.EVENT_NEWAD);
        assertEquals(List.of(AdView.EVENT_NEWAD), events);
        // The click address is opened as a new activity whose action is a hidden label and whose
        // data is that address.
        page._d("http://127.0.0.1:18732/click");
        answer();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("#228", intent.getAction());
        assertEquals("http://127.0.0.1:18732/click", intent.getDataString());
    }

    @Test
    public void fullscreenAdShowsResizesAndCloses() {
        VisibilityBridge page = (VisibilityBridge) bridge("#2038");
        page._a("seen");
        page._f("<p>full</p>", true, 0, 0, 200, 100, 0, false, "fs");
        assertEquals("#170seen#1820#184", answer());
        AdLayout ad = AdView.getFullscreenAd();
        assertNotNull(ad.getParent());
        // Showing the fullscreen ad sets the fullscreen flag on the activity's window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        page._g(120, 60, false);
        answer();
        // _g resizes the fullscreen layout's first child rather than the banner.
        assertEquals(120, ad.getChildAt(0).getLayoutParams().width);
        page._a(null);
        AdView.skipCurrentFullscreenAd();
        // Skipping the skippable ad sends a reply carrying its callback name "fs" into the banner
        // and detaches the layout.
        assertEquals("#170fs#182-16#184", answer());
        assertNull(AdView.getFullscreenAd());
        assertNull(ad.getParent());
        // Not skippable: the page closes it.
        page._f("<p>full</p>", false, 0, 0, 200, 100, 0, false, "fs2");
        answer();
        AdLayout second = AdView.getFullscreenAd();
        // This ad was opened as not skippable, so the skip call leaves it attached; only the
        // page's _h closes it.
        AdView.skipCurrentFullscreenAd();
        assertNotNull(second.getParent());
        page._h();
        answer();
        assertNull(AdView.getFullscreenAd());
        assertNull(second.getParent());
    }
}
