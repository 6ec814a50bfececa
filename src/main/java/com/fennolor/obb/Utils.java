package com.fennolor.obb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Helpers for the expansion-file flow: network state, storage, the exit dialog and the package's
 * version.
 */
public class Utils {

	/** 1 when a mobile data connection is up, else 0. */
	public static int isHave3G2G(Context context) {
		// Checks only the active network, so this is 0 while Wi-Fi is the active connection, even
		// if mobile data is also up.
		return isConnected(context, ConnectivityManager.TYPE_MOBILE) ? 1 : 0;
	}

	/** 1 when a Wi-Fi connection is up, else 0. */
	public static int isHaveWifi(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI) ? 1 : 0;
	}

	private static boolean isConnected(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network counts as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == type;
	}

	/** Quit finishes the activity, cancel only closes the dialog. Shown on the UI thread. */
	public static void showExitDialog(final Activity activity, final String title, final String msg,
			final String quit, final String cancel) {
		// Can be called from any thread because the dialog is built and shown on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Not cancelable, so the back key and outside touches do nothing; one of the two
				// buttons must be pressed.
				new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
						.setPositiveButton(quit, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								activity.finish();
							}
						}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
	}

	/** Bytes free for the app on external storage. */
	public static long getSDCardAvailSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Multiplies as long: for example, 1,000,000 blocks × 4096 bytes is 4,096,000,000, which
		// would overflow an int.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/** Deletes file, or a folder with everything below it; onlyContents keeps the folder itself. */
	public static void delete(boolean onlyContents, File file) {
		// Children go first because File.delete fails on a non-empty directory. A failed delete is
		// not reported.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Passes false so subfolders are removed as well, not just emptied.
					delete(false, child);
				}
			}
		}
		if (!onlyContents) {
			file.delete();
		}
	}

	public static int getCurVersionCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static String getCurPackageName(Context context) {
		return context.getPackageName();
	}
}
