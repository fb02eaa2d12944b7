/*
 * A single Activity performs one of several helper actions, chosen in onCreate by the int extra
 * ACTIVITY_TYPE. The actions are: a dialog-themed screen, a dialog to cancel or continue a
 * download, a notice dialog, a full-screen dialog holding a WebView with expandable ad content, or
 * a picture upload flow. The upload flow opens the camera or the gallery through
 * startActivityForResult. onActivityResult then decodes the chosen image on a background thread
 * and passes it to PicUploader. The outcome is posted to uploadHandler, which shows a toast on the
 * UI thread.
 */
package cn.domob.android.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.domob.android.download.DownloadWorker;
import cn.domob.android.download.Downloader;

import java.io.File;

/**
 * 辅助完成相关功能的Activity。
 * 根据不同参数执行相应的功能。
 */
public class DomobActivity extends Activity {

	/**
	 * 表明DomobActivity类型的参数name。
	 * 如同<code>getIntent().getIntExtra(ACTIVITY_TYPE,TYPE_NONE)</code>。
	 */
	public static final String ACTIVITY_TYPE = "DomobActivityType";

	/**
	 * DomobActivity没有实际作用，直接关闭。
	 */
	public static final int TYPE_NONE = 0;

	/**
	 * 以对话框主题显示的DomobActivity。
	 */
	public static final int TYPE_INSTALL_RECEIVER = 1;

	/**
	 * activity用来显示取消下载的对话框。完成操作后自动关闭。
	 */
	public static final int TYPE_DOWNLOADER = 2;

	/**
	 * activity用来显示广告中可扩展部分。需要Intent中的一个参数<pre>EXPAND_URL</pre>
	 * 或者<pre>EXPAND_BASE_URL</pre>和<pre>EXPAND_CONTENT</pre>
	 * 参数的能正确加载。否则会自动关闭。
	 */
	public static final int TYPE_EXPAND = 4;

	/**
	 * 展示一个信息窗口的DomobActivity。
	 * 信息窗口应包含参数<pre>NOTICE_MESSAGE</pre>的内容字符串。
	 */
	public static final int TYPE_NOTICE = 3;

	/**
	 * 执行用户上传图片的DomobActivity
	 */
	public static final int TYPE_UPLOAD_PIC = 5;

	/**
	 * 信息窗口中显示内容的参数name。
	 */
	public static final String NOTICE_MESSAGE = "msg";

	/**
	 * 扩展页面对应的URL，String类型。
	 */
	public static final String EXPAND_URL = "ex_url";

	/**
	 * 扩展页面对应的Base URL，String类型。
	 */
	public static final String EXPAND_BASE_URL = "ex_base_url";

	/**
	 * 扩展页面对应的网页内容， String类型。
	 */
	public static final String EXPAND_CONTENT = "ex_content";

	/**
	 * Set to this in the constructor; used wherever a Context is needed, including inside
	 * anonymous listeners.
	 */
	private Context context;

	/**
	 * Filled from the appId extra by showCancelDialog and read later by the cancel button to find
	 * the matching entry in Downloader.DOWNLOADERS.
	 */
	private String appId = "";

    /**
     * Passed to startActivityForResult and matched in onActivityResult to tell a camera result
     * from a gallery result.
     */
    private static final int CAMERA_REQUEST_CODE = 2345;

    private static final int ALBUM_REQUEST_CODE = 2346;

    /**
     * Kept in a field so that the background upload thread started in onActivityResult can read
     * it.
     */
    private Uri selectedImageUri;

    /**
     * Message codes that the upload threads send to uploadHandler.
     */
    private static final int MSG_UPLOAD_FAILED = 0;

    private static final int MSG_UPLOAD_OK = 1;

	/**
	 * Created only on the TYPE_UPLOAD_PIC path, on the UI thread, so its handleMessage runs there
	 * and can show toasts.
	 */
	private Handler uploadHandler;

	private static AdLogger LOGGER = new AdLogger(DomobActivity.class
			.getSimpleName());

	/**
	 * 构造函数。
	 */
	public DomobActivity() {
		context = this;
	}
	
    /**
	 * 根据给定的uri获取文件路径
	 * 
	 * @param uri
	 *            相册内容的Uri
	 * @return 相册中图片文件的路径
	 */
	private String getPathFromUri(Uri uri) {
		// Queries the media provider for the DATA column of the image and returns the first row's
		// value. The upload code uses this path only to read the file size.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int columnIndex = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(columnIndex);
	}

	private void showCancelDialog() {
		// The dialog appears only when the actType extra equals typeCancel; appName is shown in
		// its message.
		if(getIntent().getExtras()==null) return;

		Intent i = getIntent();
		String appName = i.getStringExtra("appName");
		appId = i.getStringExtra("appId");
		String actType = i.getStringExtra("actType");
		if (actType!=null && actType.equals("typeCancel")) {
			new AlertDialog.Builder(context)
					.setTitle("取消")
					.setMessage(appName + "正在下载是否取消?")
					.setNegativeButton("取消下载",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Looks up the running download by appId, cancels it and stops
									// its worker if there is one, then closes the activity;
									// continuing only closes the activity.
									Downloader downloader = Downloader.DOWNLOADERS
											.get(appId);
									if (downloader != null) {
										downloader.cancel();
										DownloadWorker worker = downloader.getWorker();
										if (worker != null) {
											worker.stop();
										}
									}
									finish();
								}
							})
					.setPositiveButton("继续下载",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
		}
	}

	private void showMessageDialog() {
		if (getIntent().getExtras() == null)
			return;

		// The text comes from the NOTICE_MESSAGE extra, and the single button closes the activity.
		String msg = getIntent().getStringExtra(NOTICE_MESSAGE);
		new AlertDialog.Builder(context).setMessage(msg)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	private void showExpandDialog() {
		LOGGER.debug("Reload expandable part in DomobActivity.");
		if (getIntent().getExtras() == null)
			return;

		// Content with a base URL takes priority over a plain URL. With neither, the activity
		// finishes before any dialog is built.
		final AdWebView webView = new AdWebView(context, null, 0);
		Intent intent = getIntent();
		String expandUrl = intent.getStringExtra(EXPAND_URL);
		String expandBaseUrl = intent.getStringExtra(EXPAND_BASE_URL);
		String expandContent = intent.getStringExtra(EXPAND_CONTENT);
		if (expandContent != null && expandBaseUrl != null) {
			LOGGER.debug(String.format("Reload EX with url=%s and data=%s",
					expandBaseUrl, expandContent));
			webView.loadDataWithBaseURL(expandBaseUrl, expandContent,
					"text/html", "UTF-8", null);
		} else if (expandUrl != null) {
			LOGGER.debug(String.format("Reload EX with url=%s", expandUrl));
			webView.loadUrl(expandUrl);
		} else {
			LOGGER.error("Failed to load Expandable without URL or BASE URL and CONTENT.");
			finish();
			return;
		}
		// On dismiss, every child of the WebView's parent layout is removed, which detaches the
		// WebView, and then the activity finishes.
		Dialog dialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				((ViewGroup) webView.getParent()).removeAllViews();
				finish();
			}
		});
		// The layout fills the translucent dialog and centres the WebView at its wrapped size.
		RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(rlLayoutParams);
		RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		webViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.addView(webView, webViewLayoutParams);
		dialog.setContentView(rl);
		dialog.show();
	}

    private void showUploadPicDialog() {
        // PicUploader is initialised before the handler and the choice dialog are created. The
        // dialog does not close the activity; the chosen image arrives later in onActivityResult.
        PicUploader.init(context);
        uploadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_UPLOAD_FAILED:
                        Toast.makeText(context, "照片上传失败", Toast.LENGTH_LONG).show();
                        break;
                    case MSG_UPLOAD_OK:
                        Toast.makeText(context, "照片上传成功", Toast.LENGTH_LONG).show();
                        // After a successful upload, the temporary camera file and its folder are
                        // removed.
                        deleteTempFiles();
                        break;
                    default:
                        break;
                }
            }
        };

        new AlertDialog.Builder(context).setTitle("选择方式")
                .setMessage("选择上传图片的方式")
								.setNegativeButton("从已有相册中选择",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												pickFromAlbum();
											}
										})
								.setPositiveButton("照相获得图片",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												takePhoto();
							}
						}).show();
	}

    /**
     * Camera photos are written to this fixed folder on external storage under the name in
     * uploadFileName, so each capture overwrites the previous one.
     */
    private static String uploadDir = Environment.getExternalStorageDirectory()
            + "/DomobUploadImgPath/";

    private static String uploadFileName = "up";

    /**
     * Creates the folder if it is absent and points EXTRA_OUTPUT at the fixed file. The camera
     * starts only when some activity resolves the intent, and the method returns whether it
     * started.
     */
    private boolean takePhoto() {
        // 获取系统的package manager
        PackageManager packageManager = context.getPackageManager();
        // 创建一个拍照的意图
        Intent capturePicIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        // 拍实际照片时，构建一个图片文件路径的保存
        File destDir = new File(uploadDir);
        if (!destDir.exists()) {
            // 目录不存在的话创建目录
            destDir.mkdir();
        }
        String path = uploadDir + uploadFileName;
        // 将拍照的结果保存到指定路径
        capturePicIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(path)));

        // 查看该intent能否被响应
        if (packageManager.resolveActivity(capturePicIntent,
                PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivityForResult(capturePicIntent, CAMERA_REQUEST_CODE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for any image through ACTION_GET_CONTENT and returns false without starting anything
     * when no app can handle it.
     */
    private boolean pickFromAlbum() {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (packageManager.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivityForResult(intent, ALBUM_REQUEST_CODE);
            return true;
        }
        return false;
    }

    /**
     * The file is deleted first because File.delete removes a directory only when it is empty.
     */
    private void deleteTempFiles() {
        String path = uploadDir + uploadFileName;
        File tempFile = new File(path);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        File tempDir = new File(uploadDir);
        if (tempDir.exists()) {
            tempDir.delete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                LOGGER.info("update the pic taken");
                // A cancelled camera took no photo, so nothing is uploaded and no toast appears.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // The camera wrote to the fixed path, so this thread decodes that file and takes
                // its length as the size. The outcome is posted to uploadHandler rather than shown
                // from this thread.
                new Thread() {
                    @Override
                    public void run() {
                        String path = uploadDir + uploadFileName;
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        File f = new File(path);
                        long size = f.length();
                        LOGGER.debug("The size of pic taken ="+size);
                        boolean uploadSuccess = PicUploader.upload(bitmap, size);
                        if (uploadSuccess) {
                            uploadHandler.sendEmptyMessage(MSG_UPLOAD_OK);
                        } else {
                            uploadHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                        }
                    }
                }.start();
                break;
            case ALBUM_REQUEST_CODE:
                LOGGER.info("update the pic selected");
                // A null result intent means no selection came back, so no upload or toast
                // follows.
                if (data == null) {
                    LOGGER.info("album select url is null");
                    break;
                }
                selectedImageUri = data.getData();
                new Thread() {
                    @Override
                    public void run() {
                        // Any exception is logged and reported to the user as a failed upload.
                        try {
                            // The bitmap is read through the content resolver, while the size
                            // comes from the file path that the media provider reports for the
                            // same Uri.
                            Bitmap bitmap = MediaStore.Images.Media
                                    .getBitmap(context.getContentResolver(),
                                            selectedImageUri);
                            File f = new File(getPathFromUri(selectedImageUri));
                            long size = f.length();
                            LOGGER.debug("selected pic size ="+size);
                            boolean uploadSuccess = PicUploader.upload(bitmap,
                                    size);
                            if (uploadSuccess) {
                                uploadHandler.sendEmptyMessage(MSG_UPLOAD_OK);
                            } else {
                                uploadHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                            }
                        } catch (Exception e) {
                            LOGGER.printException(e);
                            uploadHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                        }

                    }
                }.start();
                break;
            default:
                break;
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// A missing extra yields TYPE_NONE (0), which falls to default and finishes at once, as
		// does any unlisted value.
		switch (intent.getIntExtra(ACTIVITY_TYPE, TYPE_NONE)) {
		case TYPE_INSTALL_RECEIVER:
			// setTheme runs before super.onCreate so the dialog theme applies to this window; this
			// type shows nothing of its own.
			super.setTheme(android.R.style.Theme_Dialog);
			super.onCreate(savedInstanceState);
			break;
		case TYPE_DOWNLOADER:
			super.onCreate(savedInstanceState);
			showCancelDialog();
			break;
		case TYPE_NOTICE:
			super.onCreate(savedInstanceState);
			showMessageDialog();
			break;
		case TYPE_EXPAND:
			super.onCreate(savedInstanceState);
			showExpandDialog();
			break;
		case TYPE_UPLOAD_PIC:
			super.onCreate(savedInstanceState);
			showUploadPicDialog();
			break;
		default:
			super.onCreate(savedInstanceState);
			finish();
			break;
		}
	}
}
