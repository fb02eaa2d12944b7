/*
 * Posts a bitmap as a JPEG body to an upload address. init reads that address once from manifest
 * meta-data into a static field shared by all callers, so init must run before upload. upload
 * compresses the image in memory, adds the file size as a query parameter, and reports whether the
 * server answered with a 2xx status. A null bitmap or any exception returns false.
 */
package cn.domob.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传用户图片。上传地址是应用manifest中的meta-data DOMOB_UPLOAD_SERVER。
 * 
 */
class PicUploader {
	private static final AdLogger LOGGER = new AdLogger(PicUploader.class
			.getSimpleName());

	private static String uploadUrl;

	/**
	 * 从manifest读取上传地址。
	 */
	static void init(Context context) {
		uploadUrl = DomobAdView.getMetaData(context, "DOMOB_UPLOAD_SERVER");
	}

	/**
	 * 以JPEG格式上传图片（阻塞，需在后台线程调用）。
	 * 
	 * @param bitmap
	 *            要上传的图片，null时不上传
	 * @param size
	 *            原图片文件的大小
	 * @return 服务器返回2xx时为true
	 */
	static boolean upload(Bitmap bitmap, long size) {
		if (bitmap == null) {
			return false;
		}
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			// Quality is 90 out of 100. The whole JPEG is held in memory before the connection
			// opens.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, data);
			String url = Uri.parse(uploadUrl).buildUpon()
					.appendQueryParameter("size", String.valueOf(size)).build()
					.toString();
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			try {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "image/jpeg");
				OutputStream out = conn.getOutputStream();
				data.writeTo(out);
				out.close();
				int code = conn.getResponseCode();
				LOGGER.debug("Upload replied " + code);
				return code / 100 == 2;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			LOGGER.printException(e);
			return false;
		}
	}
}
