/*
 * Wraps android.util.Log so that every level is written under one fixed tag chosen at
 * construction, such as the owning class's simple name.
 */
package cn.domob.android.ads;

import android.util.Log;

/**
 * 带标签的日志类，每个使用者以自己的类名作为标签。
 * 
 */
class AdLogger {
	private String tag;

	AdLogger(String tag) {
		this.tag = tag;
	}

	/**
	 * 输出debug日志，并注明消息来自哪个对象。
	 */
	void debugWithSource(Object source, String msg) {
		Log.d(tag, source + ": " + msg);
	}

	void debug(String msg) {
		Log.d(tag, msg);
	}

	void info(String msg) {
		Log.i(tag, msg);
	}

	void error(String msg) {
		Log.e(tag, msg);
	}

	void printException(Throwable e) {
		Log.e(tag, e.toString(), e);
	}
}
