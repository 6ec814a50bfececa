/*
 * Static lookups of device and app facts: the version code, model, Android release, ANDROID_ID, an
 * MD5 hex digest, screen size and the active network type. getAppVersionCode and md5 catch their
 * failures and return 0 or an empty string instead.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * 设备与应用信息
 */
public class SystemUtil {

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceSystem() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getDeviceId(Context context) {
		// ANDROID_ID can come back null, and it is returned as an empty string then.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 and printing two lowercase hex digits per byte turns MD5's 16
				// bytes into a 32-character string.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getResolution(Context context) {
		// Width and height in pixels joined by '*', for example "1080*1920".
		return getScreenWidthSize(context) + "*" + getScreenHeightSize(context);
	}

	public static int getScreenWidthSize(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeightSize(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return info.getSubtypeName();
	}
}
