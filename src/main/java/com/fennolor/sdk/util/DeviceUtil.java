/*
 * Reads device and network facts from Android system services and Build constants and returns them
 * as text. The two network helpers share activeNetwork, which returns null when the connectivity
 * service is missing. The ad-id lookup catches every error and returns empty text instead of
 * throwing.
 */
package com.fennolor.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Device facts sent with sign-in requests.
 */
public class DeviceUtil {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Offline means either no active network or one that is not connected yet.
		return info != null && info.isConnected();
	}

	/** Total memory in bytes. */
	public static String getSystemMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// MemoryInfo.totalMem exists from API level 16.
		am.getMemoryInfo(info);
		return String.valueOf(info.totalMem);
	}

	/** "wifi", "mobile", another network type name, or "none". */
	public static String getNetworkAccess(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_MOBILE:
				return "mobile";
			default:
				// Other network types use the platform's type name in lower case, for example
				// "ethernet".
				return info.getTypeName().toLowerCase();
		}
	}

	/** The Google advertising id, or "" when the id service does not answer. */
	public static String getGoogleAdId(Context context) {
		try {
			// getAdvertisingIdInfo blocks and throws when called on the main thread. That error,
			// or a missing Play services, is caught and gives empty text.
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			LogUtil.LogE("getGoogleAdId error", e);
			return "";
		}
	}

	/** "tablet" for large screens, else "phone". */
	public static String getDeviceType(Context context) {
		// Masks out the screen-size bits. LARGE and XLARGE give "tablet"; SMALL, NORMAL and
		// UNDEFINED give "phone".
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getAndroidSysVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceCarrier(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A device without a telephony service gets an empty carrier.
		return tm == null ? "" : StringUtil.formatString(tm.getNetworkOperatorName());
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
