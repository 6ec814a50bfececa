package com.fennolor.sdk.core.util;

import android.util.Log;

/**
 * SDK logging: i and d print only when debug is on, e always prints.
 */
public class LogUtil {
	/**
	 * Off by default and process-wide, so i and d print nothing until setDebug(true) is called.
	 */
	private static boolean debug = false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void i(String tag, String msg) {
		if (debug) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
