/*
 * Drives JallaTixActivity and JallaTixBaiduBar under Robolectric against a local HTTP server,
 * checking which URL each mode loads, which track requests reach the server, and how the back key,
 * dialogs and options menu behave. Each test builds the activity through start, which turns
 * alternating key/value arguments into intent extras and keeps the controller so tearDown can
 * destroy it after stopping the server. Track requests arrive asynchronously, so awaitRequest and
 * the video tests poll the server's request log while idling the main looper. setUp must run
 * before start: it serves a track reply, grants READ_PHONE_STATE, initialises SdkEnvironment and
 * configures the server.
 */
package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JallaTixActivityTest {
	private StandInServer server;
	/**
	 * Stays null in tests that build their own host activity, which is why tearDown checks it
	 * before destroying.
	 */
	private ActivityController<JallaTixActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = JallaTixStandIn.start();
		// An empty body is served on the track path so the activity's track requests succeed and
		// are logged for awaitRequest to find.
		server.put("/jallatix/track", "");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		SdkEnvironment.initialize(RuntimeEnvironment.getApplication());
		JallaTixStandIn.configure(server, "");
	}

	@After
	public void tearDown() {
		server.stop();
		if (controller != null)
			controller.destroy();
	}

	/**
	 * Extras come as key, value pairs: start("type", "baidu", "keyword", "手机") puts type=baidu and
	 * keyword=手机. An odd count throws ArrayIndexOutOfBoundsException on the last key.
	 */
	private JallaTixActivity start(String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JallaTixActivity.class);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		// setup() runs create, start and resume, so the page or video is already loading when this
		// returns; the controller is also used later for configurationChange.
		controller = Robolectric.buildActivity(JallaTixActivity.class, intent).setup();
		return controller.get();
	}

	private static WebView page(Activity activity) {
		// Assumes the WebView is the first child of the content root; the cast fails if the
		// activity puts another view first.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Waits for a request whose path holds part, idling the main looper meanwhile. */
	private String awaitRequest(String part) throws InterruptedException {
		// Polls every 20 ms for at most 5 s and returns the first logged path containing part, or
		// null on timeout, so callers assert on the result.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Work posted to the main thread may be what sends the request, so it is run on each
			// pass.
			shadowOf(Looper.getMainLooper()).idle();
			for (StandInServer.Request r : server.requests())
				if (r.path.contains(part))
					return r.path;
		}
		return null;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling after the click lets the dialog's listener and anything it posts finish before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void baiduBarShowsClearAndStartsTheSearchOnEnter() {
		// A plain Activity hosts the bar, so the intent it starts is read from that activity's
		// shadow.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		JallaTixBaiduBar bar = new JallaTixBaiduBar(host);
		host.setContentView(bar);
		// Children are taken by position: 1 is the text field and 2 the clear control; reordering
		// the bar's children breaks these casts.
		EditText input = (EditText) bar.getChildAt(1);
		View clear = bar.getChildAt(2);
		input.setText("手机");
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", input.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());

		input.setText("手机");
		// The bar reacts to ACTION_UP of Enter by starting JallaTixActivity with type baidu and
		// the typed keyword.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent search = shadowOf(host).getNextStartedActivity();
		assertEquals(JallaTixActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("baidu", search.getStringExtra("type"));
		assertEquals("手机", search.getStringExtra("keyword"));
	}

	@Test
	public void baiduLoadsTheSearchAndTracksTheKeyword() throws Exception {
		JallaTixActivity activity = start("type", "baidu", "keyword", "手机");
		// The keyword 手机 is sent as its UTF-8 percent-encoding, %E6%89%8B%E6%9C%BA, in the wd
		// parameter.
		assertEquals(StandInServer.BASE + "/jallatix/search?wd=%E6%89%8B%E6%9C%BA", shadowOf(page(activity)).getLastLoadedUrl());
		assertTrue(awaitRequest("ver=bd_01&pid=").endsWith("&kw=%E6%89%8B%E6%9C%BA"));
	}

	@Test
	public void adLoadsTheLandingPageWithItsBridgeAndTheMenuNavigates() {
		String lpg = StandInServer.BASE + "/lp.html";
		JallaTixActivity activity = start("type", "ad", "lpg", lpg, "adid", "A1", "adgroupid", "G1", "token", "T1", "pid", "P1");
		WebView page = page(activity);
		assertEquals(lpg, shadowOf(page).getLastLoadedUrl());
		// A click inside the landing page carries the ad's ids on.
		((AdClickHandler) shadowOf(page).getJavascriptInterface("ad")).onWebClickAd("action=1&lpg=" + lpg);
		// The activity started from the landing page's click carries the pid P1 given to this
		// activity.
		assertEquals("P1", shadowOf(activity).getNextStartedActivity().getStringExtra("pid"));

		// Back first closes a page's fullscreen view.
		View full = new View(activity);
		// A one-element array lets the lambda record that the hide callback ran.
		boolean[] hidden = { false };
		shadowOf(page).getWebChromeClient().onShowCustomView(full, () -> hidden[0] = true);
		assertNotNull(full.getParent());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(hidden[0] && full.getParent() == null && !activity.isFinishing());

		// The engine's history: the landing page, then a link followed in it.
		shadowOf(page).pushEntryToHistory(lpg);
		shadowOf(page).pushEntryToHistory(StandInServer.BASE + "/next.html");
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Items are looked up by id: 0 calls goBack, 1 calls goForward (and has an icon), 2
		// finishes the activity.
		assertEquals(3, menu.size());
		assertNotNull(menu.findItem(1).getIcon());
		activity.onOptionsItemSelected(menu.findItem(0));
		activity.onOptionsItemSelected(menu.findItem(1));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertEquals(1, shadowOf(page).getGoForwardInvocations());
		activity.onOptionsItemSelected(menu.findItem(2));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void videoCountsDownAsksOnBackAndTracksPlayback() throws Exception {
		String lpg = StandInServer.BASE + "/v.mp4";
		JallaTixActivity activity = start("type", "vad", "lpg", lpg, "adid", "A1", "adgroupid", "G1", "token", "T1", "pid", "P1");
		PlaybackVideoView video = activity.videoView;
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(lpg, shadow.getVideoPath());
		// With a 30000 ms duration and position 12000 ms, 18000 ms remain, which the label (second
		// child of the video's parent) shows as 18 秒.
		shadow.setDuration(30000);
		video.seekTo(12000);
		TextView label = (TextView) ((ViewGroup) video.getParent()).getChildAt(1);
		// The label is refreshed by main-looper work, so the loop idles for up to 3 s until it
		// shows 18 秒.
		for (long end = System.currentTimeMillis() + 3000; !"18 秒".equals(label.getText().toString())
				&& System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals("18 秒", label.getText().toString());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(video.isPlaying());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消播放?", shadowOf(dialog).getTitle());
		// Seeking to 0 before choosing the negative button shows that resuming restores 12000, the
		// position saved at the pause, not the player's current one.
		video.seekTo(0);
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(video.isPlaying());
		assertEquals(12000, video.getCurrentPosition());
		// The pause and the resumed start are reported with ve 2 and 1.
		assertNotNull(awaitRequest("&ct=12&ve=2&wt=30"));
		assertNotNull(awaitRequest("&ct=12&ve=1&wt=30"));

		// A video has no page to go back or forward in; the menu's items do nothing.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Both items still return true, so the selection counts as handled.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(0)) && activity.onOptionsItemSelected(menu.findItem(1)));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		// Completion at 30000 ms is reported as ct=30 with ve=2, carrying the intent's ids in the
		// order ver, token, adgroupid, adid, pid.
		video.seekTo(30000);
		shadow.getOnCompletionListener().onCompletion(null);
		String end = awaitRequest("&ct=30&ve=2&wt=30");
		assertNotNull(end);
		assertTrue(end.contains("ver=M5_01&token=T1&adgroupid=G1&adid=A1&pid=P1&"));
	}

	@Test
	public void aRotationMidVideoReachesTheSameActivityAndSendsNoTrack() throws Exception {
		JallaTixActivity activity = start("type", "vad", "lpg", StandInServer.BASE + "/v.mp4");
		// No ad ids are given here; only the start report, ve=1, is awaited before the baseline
		// count.
		assertNotNull(awaitRequest("&ve=1"));
		shadowOf(activity.videoView).setDuration(30000);
		activity.videoView.seekTo(12000);
		int tracks = videoTracks();

		// Landscape with the width and height in dp swapped, as a real rotation would give.
		Configuration rotated = new Configuration(activity.getResources().getConfiguration());
		rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
		rotated.screenWidthDp = activity.getResources().getConfiguration().screenHeightDp;
		rotated.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
		// The activity is expected to handle the change itself: controller.get() stays the same
		// instance and playback continues.
		controller.configurationChange(rotated);
		// Idles the whole 1.5 s rather than until a condition, because the check is that no
		// further report is sent.
		for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get() == activity && activity.videoView.isPlaying());
		// The request log is the failure message, so an unexpected report shows up in it.
		assertEquals(server.requests().toString(), tracks, videoTracks());
	}

	/**
	 * Counts every logged path containing &ve=, i.e. every playback report from any video in the
	 * test.
	 */
	private int videoTracks() {
		int n = 0;
		for (StandInServer.Request r : server.requests())
			n += r.path.contains("&ve=") ? 1 : 0;
		return n;
	}
}
