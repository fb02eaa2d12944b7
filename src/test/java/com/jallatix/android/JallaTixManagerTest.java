/*
 * Drives the JallaTixManager singleton through start-up, session and custom tracking, stream
 * requests and pushed messages. Each test checks what reaches a local server and what stays in the
 * Track folder. Tests run in name order because a_ performs the initialisation the later ones rely
 * on, and state such as kept track files carries over between tests. setUp serves a config whose
 * track URL is rewritten to TRACK, with an empty reply there. tracks, awaitTrack, trackFiles and
 * waitFor poll the request log and the Track folder for up to 5 s, and Get lets a test push its
 * own GET and see its callback run.
 */
package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The SDK's singletons live as long as the sandbox: this class gets its own sandbox (through its own
 * instrumentation config), and its first test is the SDK's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jallatix.android")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JallaTixManagerTest {
	/** This sandbox's own track server: the SDK of an earlier sandbox still runs and may send to the stand-in. */
	private static final String TRACK = "/jallatix/mtrack?";
	private StandInServer server;
	private Activity activity;
	private final JallaTixManager manager = JallaTixManager.getInstance();

	@Before
	public void setUp() throws Exception {
		server = JallaTixStandIn.start();
		// Only the track URL in the config is changed, so this class's tracks are told apart by
		// TRACK.
		server.put("/jallatix/config", JallaTixStandIn.CONFIG.replace("/jallatix/track?", TRACK));
		server.put("/jallatix/mtrack", "");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void a_initFetchesConfigFlushesLeftTracksCleansCacheAndSendsDeviceTrack() throws Exception {
		// Sets Robolectric's SystemClock to wall time before file times are set below.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Each file holds a track URL. Only old.png is given an age (modified 1000 ms after the
		// epoch), so cleanup removes it and keeps fresh.png, while the leftover track file is sent
		// and then deleted.
		File left = new File(activity.getFilesDir(), "Track/1_left.dat");
		File old = new File(activity.getFilesDir(), "Cache/old.png");
		File fresh = new File(activity.getFilesDir(), "Cache/fresh.png");
		for (File f : new File[] { left, old, fresh }) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), (StandInServer.BASE + TRACK + "left=1").getBytes());
		}
		old.setLastModified(1000L);
		long start = System.currentTimeMillis();
		manager.initJallaTixManager(activity);
		assertEquals(activity.getPackageName(), SdkEnvironment.packageName);
		assertFalse(DeviceInfo.deviceId.isEmpty());
		assertNotNull(server.await("/jallatix/config", 5000));
		assertNotNull(server.await(TRACK + "left=1", 5000));
		assertNotNull(server.await(TRACK + "ver=M4_02", 9000));
		long elapsed = System.currentTimeMillis() - start;
		// The device track (ver=M4_02) is expected no earlier than 4 s after init, hence its
		// longer 9 s wait.
		assertTrue("device track after " + elapsed, elapsed >= 4000);
		assertTrue(waitFor(() -> trackFiles().isEmpty() && !old.exists()));
		assertTrue(fresh.exists());
	}

	@Test
	public void b_systemEventsOpenAndCloseASession() throws Exception {
		// At 1700000000000 ms the session id is the time in seconds, 1700000000; the close 65000
		// ms later gives st=65.
		SystemClock.setCurrentTimeMillis(1700000000000L);
		// Only events 1 and 2 produce M3_02 tracks: two in all, as the count below shows, so event
		// 3 sends none.
		manager.trackSystemEvent(activity, "pub1", 3);
		manager.trackSystemEvent(activity, "pub1", 1);
		String in = awaitTrack("eid=In", 1).get(0);
		SystemClock.setCurrentTimeMillis(1700000065000L);
		manager.trackSystemEvent(activity, "pub1", 2);
		String out = awaitTrack("eid=Out", 1).get(0);
		assertTrue(in, in.startsWith(TRACK + "ver=M3_02&") && in.contains("&pid=pub1&"));
		assertTrue(in, in.contains("&st=0&") && in.contains("&sid=1700000000&"));
		assertTrue(out, out.contains("&st=65&") && out.contains("&sid=1700000000&"));
		assertEquals(2, tracks("ver=M3_02").size());
		assertTrue(waitFor(() -> trackFiles().isEmpty()));
	}

	@Test
	public void c_trackIsDeletedOn302AndResentTwiceOnFailureThenKept() throws Exception {
		// A 302 reply deletes the stored track after one send.
		server.put("/jallatix/mtrack", 302, "");
		manager.trackCustomEvent(activity, "pub1", "moved", "x");
		awaitTrack("eid=moved", 1);
		assertTrue(waitFor(() -> trackFiles().isEmpty()));
		// Under 500 the track is sent three times (once plus two resends), then kept on disk.
		server.put("/jallatix/mtrack", 500, "");
		manager.trackCustomEvent(activity, "pub1", "fail", "x");
		awaitTrack("eid=fail", 3);
		// The pause confirms no fourth send happens.
		Thread.sleep(500);
		assertEquals(1, tracks("eid=moved").size());
		assertEquals(3, tracks("eid=fail").size());
		assertEquals(1, trackFiles().size());
		// The kept file is removed so later tests start with an empty Track folder.
		assertTrue(trackFiles().get(0).delete());
	}

	@Test
	public void d_customEventSendsNameAndData() throws Exception {
		manager.trackCustomEvent(activity, "pub1", "buy now", "a b");
		// Spaces are form-encoded: buy now becomes buy+now and a b becomes a+b, followed by se=0.
		assertTrue(awaitTrack("eid=buy", 1).get(0).contains("&eid=buy+now&eb=a+b&se=0&"));
	}

	@Test
	public void e_streamEventRequestsTheUrlUnchanged() throws Exception {
		server.put("/jallatix/stream", "");
		manager.trackStreamEvent(activity, StandInServer.BASE + "/jallatix/stream?x=1&y=%20");
		// The path reaches the server exactly as given, with %20 kept and not re-encoded.
		assertEquals("/jallatix/stream?x=1&y=%20", server.await("/jallatix/stream", 5000).path);
	}

	@Test
	public void f_pushedMessageGetsStatusAndBody() throws Exception {
		server.put("/jallatix/msg", "hello");
		Get msg = new Get("/jallatix/msg", null);
		manager.pushJallaTixMessage(msg);
		assertTrue(msg.finished.await(5, TimeUnit.SECONDS));
		assertEquals(200, msg.result.getInt("StatusCode"));
		assertEquals("hello", new String(msg.result.getByteArray("ResponseBody")));
	}

	@Test
	public void g_cancelledQueuedMessageNeverRuns() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		List<Get> busy = new ArrayList<Get>();
		// Six gated messages keep the SDK busy while the seventh waits queued, so it can be
		// cancelled before it runs.
		for (int i = 0; i < 6; ++i) {
			busy.add(new Get("/jallatix/busy", gate));
			manager.pushJallaTixMessage(busy.get(i));
		}
		Get queued = new Get("/jallatix/queued", null);
		manager.pushJallaTixMessage(queued);
		manager.cancelJallaTixMessage(queued);
		gate.countDown();
		for (Get msg : busy)
			assertTrue(msg.finished.await(5, TimeUnit.SECONDS));
		// The cancelled message's callback never fires and its path is never requested.
		assertFalse(queued.finished.await(300, TimeUnit.MILLISECONDS));
		assertNull(server.await("/jallatix/queued", 0));
	}

	@Test
	public void h_appAndSnsTracksAreStoredThenSentWithTheirValuesEncoded() throws Exception {
		JallaTixAction app = new JallaTixAction();
		app.params.putString("pn", "com.example.game");
		app.params.putString("an", "Tom & Jerry");
		JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_App_Action, app);
		JallaTixAction sns = new JallaTixAction();
		sns.params.putString("Jallatix_publishID", "pub1");
		sns.params.putString("snstype", "w b");
		JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_SNS_Action, sns);
		// The & in Tom & Jerry is sent as %26 and spaces as +; with no cv given, cv=null is sent.
		assertTrue(awaitTrack("ver=M7_01", 1).get(0).contains("&pn=com.example.game&an=Tom+%26+Jerry&cv=null&"));
		assertTrue(awaitTrack("ver=M6_01", 1).get(0).contains("&st=w+b&"));
	}

	/** A request an app pushes: a GET of a stand-in path, made once gate (if any) opens. */
	static final class Get extends JallaTixReqMessage {
		/**
		 * Counted down by the callback, so tests can wait on the message's completion.
		 */
		final CountDownLatch finished = new CountDownLatch(1);
		private final String path;
		private final CountDownLatch gate;

		Get(String path, CountDownLatch gate) {
			this.path = path;
			this.gate = gate;
			callback = message -> finished.countDown();
		}

		@Override
		public HttpRequestBase createHttpRequest() {
			try {
				// Blocks for up to 5 s on the gate before building the GET; an interrupt ends the
				// wait early.
				if (gate != null)
					gate.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			return new HttpGet(StandInServer.BASE + path);
		}
	}

	private List<String> tracks(String text) {
		List<String> found = new ArrayList<String>();
		for (StandInServer.Request r : server.requests())
			if (r.path.startsWith(TRACK) && r.path.contains(text))
				found.add(r.path);
		return found;
	}

	private List<String> awaitTrack(String text, int count) throws InterruptedException {
		assertTrue(text, waitFor(() -> tracks(text).size() >= count));
		return tracks(text);
	}

	private static List<File> trackFiles() {
		File[] files = new File(SdkEnvironment.filesDir, "Track").listFiles();
		// listFiles gives null while the Track folder is missing; that is treated as no files.
		return files == null ? new ArrayList<File>() : new ArrayList<File>(List.of(files));
	}

	private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Checks every 20 ms and gives up with false once 5 s have passed.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				return false;
		return true;
	}
}
