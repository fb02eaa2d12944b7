/*
 * Static helpers for the SDK cache. File read and write use UTF-8 and return null or false instead
 * of throwing. Other helpers clean up templates and pull asset URLs out of HTML. parseReferences
 * and validateReferences work on a template's text. resolvePaths gives a URL a target file, named
 * by its MD5 hash, and a .part file beside it.
 */
package com.jallatix.android;

import android.content.Context;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 缓存文件读写，以及模板中素材地址的查找与本地路径.
 */
final class CacheFileIO {

	/**
	 * 引号中以 http:// 或 https:// 开始、以这些扩展名结束的地址是素材或页面.
	 */
	private static final Pattern REFERENCE = Pattern.compile(
			"https?://[^\\s\"'<>()]+?\\.(png|jpg|jpeg|gif|bmp|css|js|htm|html|mp4|swf)(?=[\\s\"'<>()?#])",
			Pattern.CASE_INSENSITIVE);

	private CacheFileIO() {
	}

	static String read(File file) {
		return readFile(file);
	}

	static boolean write(File file, String content) {
		return writeFile(file, content);
	}

	static String readFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			// The whole file is read before it is decoded; any failure, including a missing file,
			// gives null.
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	static boolean writeFile(File file, String content) {
		OutputStream out = null;
		try {
			// A path with no parent directory throws here, and the method returns false.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 去掉服务器模板开头的 BOM 与首尾空白，统一换行.
	 */
	static String normalizeTemplate(String template) {
		if (template.startsWith("\uFEFF"))
			template = template.substring(1);
		return template.replace("\r\n", "\n").trim();
	}

	/**
	 * 把 html 中引用的素材与页面地址按出现顺序加入 out.
	 */
	static boolean parseReferences(String html, LinkedList<String> out) {
		if (html == null)
			return false;
		// The lookahead needs a space, quote, bracket, ? or # after the extension, so the added
		// space lets a URL at the very end of the text match.
		Matcher m = REFERENCE.matcher(html + " ");
		while (m.find())
			out.add(m.group());
		return true;
	}

	/**
	 * 去掉不是带主机名的地址或不在 html 中的引用.
	 */
	static boolean validateReferences(String html, LinkedList<String> refs) {
		if (html == null)
			return false;
		for (Iterator<String> it = refs.iterator(); it.hasNext();) {
			String ref = it.next();
			try {
				// URI.create rejects malformed addresses, and relative ones have no host; both are
				// removed.
				if (URI.create(ref).getHost() == null || html.indexOf(ref) == -1)
					it.remove();
			} catch (IllegalArgumentException e) {
				it.remove();
			}
		}
		return true;
	}

	static String cacheDir() {
		return SdkEnvironment.filesDir + "/Cache";
	}

	/**
	 * 地址的缓存文件 targetPath (目录 baseDir，null 为缓存目录；文件名为地址的 MD5 加扩展名) 与下载中的临时文件 partPath.
	 */
	static boolean resolvePaths(String baseDir, String url, StringBuilder targetPath, StringBuilder partPath) {
		try {
			String path = URI.create(url).getPath();
			String ext = path.substring(path.lastIndexOf(".") + 1);
			String name = md5(url) + "." + ext;
			targetPath.append(baseDir == null ? cacheDir() : baseDir).append("/").append(name);
			// The part file sits next to the target, so a finished download is renamed within the
			// same directory.
			partPath.append(targetPath).append(".part");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static String getDeviceHash(Context context) {
		try {
			return md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			return "";
		}
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
		// %032x pads with leading zeros, so a digest whose first byte is 0 still gives 32 hex
		// digits; sign 1 keeps the BigInteger positive.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
