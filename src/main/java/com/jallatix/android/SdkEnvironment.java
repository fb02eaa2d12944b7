/*
 * Static holder filled by initialize from a Context with the package, label, version, files path
 * and manifest meta-data; the channel is read from the JALLATIX_CHANNEL entry.
 */
package com.jallatix.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.net.URLEncoder;

/**
 * SDK 运行环境：应用的信息与设置，由 JallaTixManager 初始化.
 */
final class SdkEnvironment {

	static Context appContext;
	static String packageName;
	static String appName;
	static String versionName;
	static String filesDir;
	static String channel = "";
	static String publishId;
	/**
	 * 会话开始时间(毫秒)，0 表示没有会话.
	 */
	static long startTime = 0L;

	private static Bundle metaData;

	private SdkEnvironment() {
	}

	static void initialize(Context ctx) {
		appContext = ctx.getApplicationContext();
		packageName = ctx.getPackageName();
		filesDir = ctx.getFilesDir().getPath();
		PackageManager pm = ctx.getPackageManager();
		try {
			// versionName is read first, so it survives when getApplicationInfo then fails.
			versionName = pm.getPackageInfo(packageName, 0).versionName;
			ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			appName = pm.getApplicationLabel(info).toString();
			metaData = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure metaData stays as before, so on a first initialization getMetaData
			// returns null and channel keeps "".
			appName = packageName;
		}
		String ch = getMetaData("JALLATIX_CHANNEL");
		if (ch != null)
			channel = ch;
	}

	/**
	 * 应用在 manifest 中给出的 meta-data 设置.
	 */
	static String getMetaData(String name) {
		if (metaData == null || metaData.get(name) == null)
			return null;
		// String.valueOf turns non-string meta-data, such as an integer or a boolean, into its
		// text.
		return String.valueOf(metaData.get(name));
	}

	/**
	 * 把 url 中的 [{#adid#}]、[{#adgroupid#}]、[{#token#}]、[{#customdata#}] 换成给出的值，null 的值不替换.
	 */
	static String fillUrlTemplate(String url, String adId, String adGroupId, String token, String customData) {
		if (url == null)
			return null;
		String[] names = { "adid", "adgroupid", "token", "customdata" };
		String[] values = { adId, adGroupId, token, customData };
		for (int i = 0; i < names.length; ++i) {
			if (values[i] != null)
				url = url.replace("[{#" + names[i] + "#}]", URLEncoder.encode(values[i]));
		}
		return url;
	}

	/**
	 * 广告条的刷新设置换成秒：每级 15 秒；null 或不大于 0 为 7200，即不刷新.
	 */
	static int getRefreshInterval(Integer setting) {
		if (setting == null || setting.intValue() <= 0)
			return 7200;
		// For example, a setting of 4 gives 60 seconds.
		return setting.intValue() * 15;
	}
}
