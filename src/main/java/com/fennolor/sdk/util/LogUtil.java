/*
 * Writes error messages, with an optional exception, to Android's log under one tag.
 */
package com.fennolor.sdk.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "FennoLorSDK";

	public static void LogE(String msg) {
		Log.e(TAG, msg);
	}

	public static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
	}
}
