/*
 * Robolectric tests of DomobAdView against a local HTTP server. A banner requests its page, loads
 * the reply as data, and reports fresh or failed to its DomobAdListener, while AdPageLoader
 * reports a timeout. The listener's events are recorded as short names in calls.
 */
package cn.domob.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DomobAdViewTest {
    private static final String AD = StandInServer.BASE + "/domob/ad";
    private StandInServer server;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked before each pass, so the main looper is idled every 10 ms until
        // the condition holds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AdWebView showBanner() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DomobAdView view = new DomobAdView(activity, "pub1", "320x50");
        view.setOnAdListener(new DomobAdListener() {
            public void onReceivedFreshAd(DomobAdView adView) { calls.add("fresh"); }
            public void onFailedToReceiveFreshAd(DomobAdView adView) { calls.add("failed"); }
            public void onLandingPageOpening() { calls.add("opening"); }
            public void onLandingPageClose() { calls.add("close"); }
        });
        activity.setContentView(view);
        AdWebView web = (AdWebView) view.getChildAt(0);
        // Returns once a web view client is set or once a listener event has arrived, as happens
        // on a failed request.
        waitFor(() -> shadowOf(web).getWebViewClient() != null || !calls.isEmpty());
        return web;
    }

    @Test
    public void bannerLoadsTheServedPageAndReportsTheFreshAd() throws Exception {
        server.put("/domob/ad", "<html>ad</html>");
        AdWebView web = showBanner();
        // The request carries the publisher id and the size as pid and size.
        assertEquals("/domob/ad?pid=pub1&size=320x50", server.requests().get(0).path);
        assertEquals("<html>ad</html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // The page is loaded with the ad URL plus '/' as its base, so its relative links resolve
        // against the server.
        assertEquals(AD + "/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        // Only the finished page, not the reply itself, produces the fresh event.
        shadowOf(web).getWebViewClient().onPageFinished(web, AD + "/");
        assertEquals(Collections.singletonList("fresh"), calls);
    }

    @Test
    public void errorReplyLoadErrorAndTimeoutReportFailure() throws Exception {
        // A 500 reply fails before any page is loaded.
        server.put("/domob/ad", 500, "none");
        showBanner();
        assertEquals(Collections.singletonList("failed"), calls);

        calls.clear();
        server.put("/domob/ad", "<html>ad</html>");
        AdWebView web = showBanner();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", AD + "/");
        // An error before the finished page turns the finish into a single failure.
        client.onPageFinished(web, AD + "/");
        waitFor(() -> !calls.isEmpty());
        assertEquals(Collections.singletonList("failed"), calls);

        calls.clear();
        // With 0 as its second argument, the loader reports onLoadFailed, recorded as timeout.
        new AdPageLoader(web.getContext(), 0, new LoadCallback() {
            public void onLoadSuccess(AdWebView view) { calls.add("success"); }
            public void onLoadFailed(AdWebView view) { calls.add("timeout"); }
        }).loadPage(web, null, "<p>slow</p>");
        waitFor(() -> !calls.isEmpty());
        assertEquals(Collections.singletonList("timeout"), calls);
    }
}
