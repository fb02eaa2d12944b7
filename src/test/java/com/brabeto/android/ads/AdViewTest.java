/*
 * Robolectric tests of AdView's life cycle. Each test builds a banner, attaches it to an activity
 * and waits for its load threads to finish. It then checks the web view, the script bridges on it,
 * the registered receivers, the crash handler, the log output, the rules that disable a banner,
 * and the refresh timer. Every banner made through banner() goes into the static list views, so
 * the @After method can stop its refresh timer. BridgeTest and PageClientsTest reuse activity(),
 * banner() and views, so they must clear views themselves.
 */
package com.brabeto.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    static final List<AdView> views = new ArrayList<>();
    private Thread.UncaughtExceptionHandler saved;

    static Activity activity() {
        // Each call builds a fresh activity that setup() takes through create, start and resume.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A banner added to the activity as an app adds it, once its first load has ended. */
    static AdView banner(Activity activity, String position) throws InterruptedException {
        // The id is set before construction because the view checks it when built: with a null id
        // the new view disables itself, as the second test shows.
        AdManager.setApplicationId(activity, "app-1");
        AdView view = new AdView(activity, null, 0, position, 60, AdView.PHONE_AD_MEASURE_320, true);
        activity.addContentView(view, new ViewGroup.LayoutParams(-1, -2));
        views.add(view);
        awaitLoads();
        return view;
    }

    static void awaitLoads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // This joins only the LoadThreads alive when the snapshot is taken, each for at most
            // 10 seconds. A load started later, for example by a timer, is not waited for, so
            // callers invoke this again after anything that starts one.
            if (thread instanceof LoadThread) thread.join(10000);
        }
    }

    @Before
    public void saveHandler() {
        // Kept because starting a banner installs a CrashHandler as the default handler.
        // stopTimers puts the saved one back so that one test's handler does not reach the next
        // test.
        saved = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void stopTimers() {
        for (AdView view : views) view.setRefreshTimer(false);
        views.clear();
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void bannerStartsAndItsLoadEndsAtTheHiddenServerAddress() throws Exception {
        Activity activity = activity();
        AdView view = banner(activity, "start");
        AdWebView web = AdView.getWebView(view);
        assertSame(view, web.getParent());
        // The bridges are registered under hidden labels; only the type behind each label is
        // checked.
        assertTrue(shadowOf(web).getJavascriptInterface("#2038") instanceof VisibilityBridge);
        assertTrue(shadowOf(web).getJavascriptInterface("#2045") instanceof DeviceInfo);
        assertTrue(shadowOf(web).getJavascriptInterface("#2052") instanceof AudioPlayer);
        assertTrue(shadowOf(web).getJavascriptInterface("#2062") instanceof LocalStore);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        List<Class<?>> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            receivers.add(wrapper.broadcastReceiver.getClass());
        }
        assertTrue(receivers.contains(NetworkReceiver.class) && receivers.contains(ScreenReceiver.class));
        // Each of the three servers is a malformed address (label 3418); then the permission check fails.
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("#816")) logged.add(item.msg);
        // Exactly three malformed-address entries are expected, one per server tried, before the
        // last entry reports the permission failure.
        assertEquals(3, logged.stream().filter("#3418"::equals).count());
        assertTrue(logged.get(logged.size() - 1).startsWith("java.lang.SecurityException"));
        // No page data was ever loaded into the web view, because every load attempt failed.
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());
        assertFalse(AdView.isDisabled(view));
    }

    @Test
    public void bannerDisablesItselfWithoutAppIdOrPositionAndAsThirdOfAPosition() throws Exception {
        Activity activity = activity();
        AdManager.setApplicationId(activity, null);
        // With no application id the constructor marks the view disabled; banner() below sets the
        // id again.
        assertTrue(AdView.isDisabled(new AdView(activity, null, 0, "twice", 60, 320, true)));
        AdView first = banner(activity, "twice");
        AdView second = banner(activity, "twice");
        assertFalse(AdView.isDisabled(second));
        // The first two banners for "twice" stay enabled, and the third one for the same position
        // is disabled.
        assertTrue(AdView.isDisabled(new AdView(activity, null, 0, "twice", 60, 320, true)));
        // Inflated without its position attribute.
        AdView inflated = new AdView(activity, Robolectric.buildAttributeSet().build());
        assertTrue(AdView.isDisabled(inflated));
        // On a disabled view, toggling visibility must still run without throwing.
        inflated.setVisibility(View.GONE);
        inflated.setVisibility(View.VISIBLE);
    }

    @Test
    public void visibilitySwitchesTheRefreshTimerAndRefreshLoadsAgain() throws Exception {
        AdView view = banner(activity(), "refresh");
        // refreshTimer is private, so reflection reads it: GONE clears it and VISIBLE creates a
        // new one. The restart starts a load, which is why awaitLoads follows.
        Field timer = AdView.class.getDeclaredField("refreshTimer");
        timer.setAccessible(true);
        assertNotNull(timer.get(view));
        view.setVisibility(View.GONE);
        assertNull(timer.get(view));
        view.setVisibility(View.VISIBLE);
        assertNotNull(timer.get(view));
        awaitLoads();
        List<Integer> events = new CopyOnWriteArrayList<>();
        view.setListener((adView, event) -> events.add(event));
        // Run as the refresh timer runs it: on another thread.
        Thread tick = new Thread(new RefreshTask(view));
        tick.start();
        tick.join();
        // The task's results are posted to the main looper, so the looper is idled before waiting
        // for the load the task started.
        shadowOf(Looper.getMainLooper()).idle();
        awaitLoads();
        // The only event heard is the incomplete-permission one, which matches the permission
        // failure logged in the first test.
        assertEquals(List.of(AdView.EVENT_INCOMPLETE_PERMISSION), events);
    }

    @Test
    public void crashAfterStartIsRecordedAndHandedOn() throws Exception {
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        // Installed before banner() so the CrashHandler it sets up finds this lambda as the
        // handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        Activity activity = activity();
        banner(activity, "crash");
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom-5");
        });
        crashing.start();
        crashing.join();
        assertEquals("boom-5", handedOn.get(0).getMessage());
        // The crash message is also stored as a report readable through the activity; clearing the
        // reports makes the next read return null.
        assertTrue(CrashHandler.readReports(activity).contains("boom-5"));
        CrashHandler.clearReports(activity);
        assertNull(CrashHandler.readReports(activity));
    }
}
