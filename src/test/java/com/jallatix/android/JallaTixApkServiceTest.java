/*
 * Checks JallaTixApkService's APK downloads under Robolectric. On current API levels the download
 * goes through DownloadManager and its completion broadcast; on the older path
 * ApkDownloadMessage's runnable fetches from a local server. Every service start wraps a Bundle as
 * the ExtraData extra, the same shape the service sends back in its reports. A report can
 * therefore be passed to startService to drive the next step.
 */
package com.jallatix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JallaTixApkServiceTest {
	private StandInServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		SdkEnvironment.initialize(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void startService(Bundle data) {
		// startCommand(0, 1) means no flags and start id 1; each call builds and creates a new
		// service instance.
		Intent intent = new Intent(app, JallaTixApkService.class).putExtra("ExtraData", data);
		Robolectric.buildService(JallaTixApkService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void downloadGoesToAFreeNameAndItsApkIsOfferedWhenDone() throws Exception {
		File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		// A file named game.apk already exists, so the service must pick the free name
		// game(1).apk.
		new File(downloads, "game.apk").createNewFile();
		Bundle data = new Bundle();
		// Action 0 asks for a download of lpg under the given name.
		data.putInt("action", 0);
		data.putString("lpg", StandInServer.BASE + "/game.apk");
		data.putString("name", "game.apk");
		startService(data);

		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = dm.query(new DownloadManager.Query());
		// Only one download is queued, so the first cursor row is this test's request.
		c.moveToFirst();
		long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
		assertEquals(StandInServer.BASE + "/game.apk", request.getUri().toString());
		assertEquals("game(1).apk", request.getDestination().getLastPathSegment());

		// Marking the download successful and broadcasting its id makes the service start itself
		// with an action-4 report.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		Bundle done = shadowOf(app).getNextStartedService().getBundleExtra("ExtraData");
		assertEquals(4, done.getInt("action"));
		// Passing the action-4 bundle back opens the installer on the download's destination URI
		// with the APK MIME type.
		startService(done);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(request.getDestination(), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** The path below API 9: ApkDownloadTask fetches into the temporary file, renames it and reports action 3. */
	@Test
	public void downloadTaskSavesTheApkAndReportsEachOutcome() throws Exception {
		// 20000 bytes with one non-zero byte at index 7, so a truncated or shifted copy fails
		// assertArrayEquals.
		byte[] apk = new byte[20000];
		apk[7] = 7;
		server.put("/game.apk", 200, "application/vnd.android.package-archive", apk);
		File file = new File(app.getCacheDir(), "game.apk");
		// The same task runs twice: a served path gives 200 and a saved file, an unserved one
		// gives 404 and no file.
		for (String path : new String[] { "/game.apk", "/gone.apk" }) {
			ApkDownloadMessage task = new ApkDownloadMessage();
			task.url = StandInServer.BASE + path;
			task.name = "game.apk";
			task.filePath = file.getPath();
			task.tempPath = file.getPath() + ".tp";
			// The runnable runs on the test thread, so its report is already queued when it
			// returns.
			task.createMessageRunnable().run();

			Bundle report = shadowOf(app).getNextStartedService().getBundleExtra("ExtraData");
			assertEquals(3, report.getInt("action"));
			// The report's did is the task's messageId as a string.
			assertEquals(task.messageId.toString(), report.getString("did"));
			if (path.equals("/game.apk")) {
				assertEquals(200, report.getInt("StatusCode"));
				assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
				assertFalse(new File(task.tempPath).exists());
				// Removed so the second pass's check that the file is absent reflects only the
				// failed download.
				file.delete();
			} else {
				assertEquals(404, report.getInt("StatusCode"));
				assertFalse(file.exists());
			}
		}
	}
}
