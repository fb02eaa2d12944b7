/*
 * Holds SDK settings in a concurrent map seeded with defaults and fetches the server configuration
 * when the singleton is created. Creation happens during class initialization, so the first
 * getInstance call blocks its thread for up to ten seconds while MessageScheduler runs the
 * request. ConfigCallback merges the reply and releases the latch. Without JALLATIX_CFGURL no
 * request is made, only defaults exist and getServerUrl returns null.
 */
package com.jallatix.android;

import android.os.Bundle;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * SDK 配置：创建时向 manifest 中 JALLATIX_CFGURL 的地址发送 JallaTixConfigureDomainMessage，
 * 回复给出服务器地址 (trcsvr、adsvr) 与配置值。回复之前与回复中没有的配置值用缺省值.
 */
final class ConfigManager {

	private static ConfigManager instance = new ConfigManager();

	public static ConfigManager getInstance() {
		return instance;
	}

	private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

	private final CountDownLatch replied = new CountDownLatch(1);

	private ConfigManager() {
		values.put("track_on", Integer.valueOf(1));
		values.put("intervalcountlimit", Integer.valueOf(0));
		values.put("enablelocation", Boolean.FALSE);
		values.put("adswitch", Boolean.TRUE);
		values.put("intervalswitchtype", Integer.valueOf(0));
		values.put("intervaltime", Integer.valueOf(30));
		values.put("adanimation", Integer.valueOf(0));

		String cfgurl = SdkEnvironment.getMetaData("JALLATIX_CFGURL");
		if (cfgurl == null)
			return;
		JallaTixConfigureDomainMessage message = new JallaTixConfigureDomainMessage();
		message.params.putString("cfgurl", cfgurl);
		message.params.putBoolean("isupdate", false);
		message.callback = new ConfigCallback();
		MessageScheduler.getInstance().submit(message);
		// 等待回复，使之后的追踪与广告请求已有服务器地址
		try {
			// Past ten seconds, or on an interrupt, the constructor returns anyway, and values
			// that arrive later are still merged by ConfigCallback.
			replied.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * 配置值，类型为缺省值的类型 (Integer 或 Boolean).
	 */
	public Object getConfigValue(String key) {
		return values.get(key);
	}

	/**
	 * 服务器地址，可以直接在后面接参数.
	 */
	public String getServerUrl(String key) {
		Object url = values.get(key);
		return url instanceof String ? (String) url : null;
	}

	/**
	 * 回复的值中与缺省值类型不同的不采用.
	 */
	final class ConfigCallback implements IJallaTixMessageCallback {

		@Override
		public void onJallaTixMessageFinish(JallaTixMessage message) {
			Bundle result = message.result;
			for (String key : result.keySet()) {
				Object value = result.get(key);
				Object old = values.get(key);
				// A reply of "intervaltime":60 replaces the default 30, but "intervaltime":"60" is
				// dropped; keys with no default, such as server URLs, are taken whatever their
				// type.
				if (value != null && (old == null || old.getClass() == value.getClass()))
					values.put(key, value);
			}
			// Counted down even after a failed or empty reply, because ConfigureDomainRunnable
			// always calls back.
			replied.countDown();
		}
	}
}
