/*
 * Robolectric tests of DomobActivity's screens, chosen by ACTIVITY_TYPE: the notice and expand
 * dialogs, the install receiver, download cancelling, and picture upload from camera or album,
 * plus the Downloader it controls. Each test starts a fresh local HTTP server and serves replies
 * on its paths. It drives the activity through its dialogs' buttons and the main looper, then
 * checks what the server received. waitFor, shared with DomobAdViewTest, lets background threads
 * finish while the looper keeps running.
 */
package cn.domob.android.ads;

import static cn.domob.android.ads.DomobAdViewTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.domob.android.download.Downloader;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DomobActivityTest {
    /**
     * The package file URL on the local server, used by both download tests.
     */
    private static final String APK = StandInServer.BASE + "/domob/app.apk";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * extras are name/value pairs, so start(TYPE_NOTICE, NOTICE_MESSAGE, "hello") adds one string
     * extra; setup() runs the activity through create, start and resume before it is returned.
     */
    private static DomobActivity start(int type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DomobActivity.class)
                .putExtra(DomobActivity.ACTIVITY_TYPE, type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(DomobActivity.class, intent).setup().get();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets the button's posted work, such as finish, run before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The stand-in serves one request at a time: a reply nobody reads holds back the next ones. */
    private Socket holdServer() throws Exception {
        // A 32 MiB body (32 << 20 bytes) is far more than the socket buffers hold, so the server
        // stays stuck writing it while this socket is not read.
        server.put("/domob/big", 200, "application/octet-stream", new byte[32 << 20]);
        Socket socket = new Socket("127.0.0.1", StandInServer.PORT);
        socket.getOutputStream().write("GET /domob/big HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes());
        // Waits until the server has taken the request, so the hold is in force before the caller
        // starts anything; the caller releases it by closing the socket.
        assertNotNull(server.await("/domob/big", 10000));
        return socket;
    }

    @Test
    public void noticeShowsTheMessageAndOkFinishes() {
        DomobActivity activity = start(DomobActivity.TYPE_NOTICE, DomobActivity.NOTICE_MESSAGE, "hello");
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The negative button closes the notice and finishes the activity.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void expandLoadsTheContentInADialogAndDismissFinishes() {
        DomobActivity activity = start(DomobActivity.TYPE_EXPAND, DomobActivity.EXPAND_BASE_URL,
                "http://base", DomobActivity.EXPAND_CONTENT, "<p>ex</p>", DomobActivity.EXPAND_URL, "http://url");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // The dialog's content holds a container whose first child is the AdWebView.
        AdWebView web = (AdWebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // With a base URL, the content is loaded as data instead of the URL being opened.
        assertEquals("<p>ex</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertFalse(activity.isFinishing());
        dialog.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void expandFallsBackToTheUrlAndWithoutSourceFinishes() {
        start(DomobActivity.TYPE_EXPAND, DomobActivity.EXPAND_CONTENT, "<p>ex</p>", DomobActivity.EXPAND_URL, "http://url");
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        AdWebView web = (AdWebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("http://url", shadowOf(web).getLastLoadedUrl());
        // Clears the previous dialog so that the assertNull below sees only the second start.
        ShadowDialog.reset();
        // A base URL with neither content nor URL leaves nothing to show, so the activity finishes
        // without a dialog.
        assertTrue(start(DomobActivity.TYPE_EXPAND, DomobActivity.EXPAND_BASE_URL, "http://base").isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void installReceiverUsesTheDialogThemeAndNoneOrUnknownClose() {
        DomobActivity receiver = start(DomobActivity.TYPE_INSTALL_RECEIVER);
        assertEquals(android.R.style.Theme_Dialog, receiver.getThemeResId());
        assertFalse(receiver.isFinishing());
        // Activity.onCreate reports the creation to the app; without super.onCreate a device fails the launch.
        List<Object> created = new ArrayList<>();
        // A dynamic proxy records every onActivityCreated, and the other callbacks return null,
        // which fits their void results. It is registered after receiver started, so only the next
        // two activities are recorded, in order.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                        (proxy, method, args) -> {
                            if (method.getName().equals("onActivityCreated")) created.add(args[0]);
                            return null;
                        }));
        DomobActivity none = start(DomobActivity.TYPE_NONE);
        // 42 is used as a type the activity does not know.
        DomobActivity unknown = start(42);
        assertTrue(none.isFinishing() && unknown.isFinishing());
        assertEquals(Arrays.asList(none, unknown), created);
    }

    @Test
    public void downloaderFetchesItsUrlToAFileWhileListed() throws Exception {
        byte[] apk = "apk bytes".getBytes();
        server.put("/domob/app.apk", 200, "application/vnd.android.package-archive", apk);
        Downloader downloader = new Downloader(RuntimeEnvironment.getApplication(), "app1", "App", APK);
        // While the server is held, the download cannot get its reply, so the downloader is still
        // listed when checked.
        try (Socket held = holdServer()) {
            downloader.start();
            assertSame(downloader, Downloader.DOWNLOADERS.get("app1"));
        }
        // Closing the socket released the server; the worker reference becomes null once the
        // download has ended.
        waitFor(() -> downloader.getWorker() == null);
        assertFalse(Downloader.DOWNLOADERS.containsKey("app1"));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app1.apk");
        // The file is named after the app id, sits in the application's files directory, and holds
        // exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cancelDialogStopsTheDownloadAndContinueOnlyCloses() throws Exception {
        server.put("/domob/app.apk", 200, "application/vnd.android.package-archive", new byte[100000]);
        Downloader downloader = new Downloader(RuntimeEnvironment.getApplication(), "app2", "App", APK);
        // Extras for the downloader screen as name/value pairs; actType typeCancel opens the
        // question checked below.
        String[] extras = {"appName", "App", "appId", "app2", "actType", "typeCancel"};
        try (Socket held = holdServer()) {
            downloader.start();
            DomobActivity keep = start(DomobActivity.TYPE_DOWNLOADER, extras);
            assertEquals("App正在下载是否取消?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            // The positive button only closes the screen; the download stays listed.
            click(AlertDialog.BUTTON_POSITIVE);
            assertTrue(keep.isFinishing());
            assertSame(downloader, Downloader.DOWNLOADERS.get("app2"));

            DomobActivity cancel = start(DomobActivity.TYPE_DOWNLOADER, extras);
            // The negative button cancels the download, which leaves the list at once.
            click(AlertDialog.BUTTON_NEGATIVE);
            assertTrue(cancel.isFinishing());
            assertFalse(Downloader.DOWNLOADERS.containsKey("app2"));
        }
        waitFor(() -> downloader.getWorker() == null);
        // Once the server is released, the cancelled worker ends without leaving a file.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "app2.apk").exists());
    }

    private static void writePicture(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A 4x4 bitmap saved as JPEG at quality 90 gives a small real picture file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void offer(Activity activity, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "picker";
        info.activityInfo.name = "Picker";
        // Registers a resolving activity for the intent, so the activity has a picker or camera to
        // start for a result.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void cameraPictureUploadsAndSuccessRemovesTheTempFiles() throws Exception {
        server.put("/domob/upload", "ok");
        // Registers Media as the provider for the MediaStore authority in this test.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        DomobActivity activity = start(DomobActivity.TYPE_UPLOAD_PIC);
        offer(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // The positive button chooses the camera, whose capture intent is then started for a
        // result.
        click(AlertDialog.BUTTON_POSITIVE);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT names the file the camera is to write, which the test writes itself.
        File picture = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture.getParentFile().mkdirs(); // the device's storage (the activity class may keep an earlier test's root)
        writePicture(picture.getPath());
        long size = picture.length();
        // A cancelled camera uploads nothing, not even the picture an earlier shot left there.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        // Gives any upload thread time to run before checking that nothing reached the server.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A timeout of 0 checks only what has already arrived.
        assertNull(server.await("/domob/upload", 0));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("照片上传成功", ShadowToast.getTextOfLatestToast());
        StandInServer.Request upload = server.await("/domob/upload", 0);
        // The upload is a POST whose size parameter is the picture's length in bytes.
        assertEquals("POST /domob/upload?size=" + size, upload.toString());
        assertTrue(upload.body.length > 0);
        // After a successful upload, the picture and its directory are removed.
        assertFalse(picture.exists());
        assertFalse(picture.getParentFile().exists());
    }

    /** The device's media store: a scanned file keeps its file Uri; the album's only picture is the file at path. */
    public static class Media extends ContentProvider {
        static String path;

        public boolean onCreate() { return true; }
        /**
         * Every query returns one row whose DATA column is path, whatever the Uri.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void albumPictureRefusedByTheServerShowsFailure() throws Exception {
        server.put("/domob/upload", 500, "refused");
        // The album's picture lives in the app's files directory and is served through Media under
        // the authority "album".
        Media.path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "album.jpg").getPath();
        writePicture(Media.path);
        Robolectric.setupContentProvider(Media.class, "album");
        DomobActivity activity = start(DomobActivity.TYPE_UPLOAD_PIC);
        offer(activity, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        // The negative button chooses the album, started with the GET_CONTENT intent for images
        // offered above.
        click(AlertDialog.BUTTON_NEGATIVE);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/1")));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A 500 reply gives the failure toast, yet the upload was still sent with the file's size.
        assertEquals("照片上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals("POST /domob/upload?size=" + new File(Media.path).length(),
                server.await("/domob/upload", 0).toString());
    }
}
