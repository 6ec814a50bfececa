/*
 * Restarts expansion downloading from a broadcast: the downloader library checks whether a
 * download is still pending and, if so, starts GooglePlayDownloadService; a missing own package is
 * only printed.
 */
package com.fennolor.obb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class GooglePlayAlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, GooglePlayDownloadService.class);

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}
	}

}
