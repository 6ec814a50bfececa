/*
 * Acts as a splash screen that lets the game start only once the storage permissions have been
 * dealt with. On devices and targets above API 22, onCreate runs a check that either enters the
 * game or shows a dialog whose button sends the system permission request.
 * onRequestPermissionsResult then enters the game, or shows a refusal dialog that enters it
 * anyway. A first-run flag in shared preferences, together with the rationale check, tells a
 * permanent denial apart, and that case offers the app settings page. isEnteredSystemSetting links
 * the trip to settings with onResume, which re-runs the result check when the user comes back.
 */
package com.fennolor.unisdk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;

public class UniSplashActivity extends Activity {
    /**
     * Action of the implicit intent that enterGame starts to launch the game.
     */
    private final String INTENT_MAIN = "com.zloong.eu.nc.intent.action.MAIN";
	/**
	 * Preference file and key holding a boolean that stays true until the first permission request
	 * has been sent.
	 */
	private final String PREFS_NAME = "IsFirstRun";
	private final String PREFS_STR = "first";

	/**
	 * Permissions checked and requested as one group, so the game path treats them all together.
	 */
	private final String[] permissions = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};
	private final String permissionNotice = "Permission Request:\n\nThe following permissions are necessary for our game.";
	private final String permissionRefuseNotice = "Please understand that some features such as storing game progress won't work, because you don't permit";
	private final String gotoSystemSettingNotice = "To have a better game experience, please go to the settings to open Storage, Camera and Microphone permission ";
	private final String permissionTitle = "Notify";
	private final String permissionBtnNext = "Next";
	private final String gotoSystemSettingBtnNext = "Settings";
	private final String gotoSystemSettingBtnCancel = "Cancel";
	private final String TAG = "google permission";

	/**
	 * Set just before the settings page opens, so only the next onResume re-checks permissions; it
	 * is cleared there before the check.
	 */
	private boolean isEnteredSystemSetting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runtime permissions are handled only when both the device API level and the app's target
		// exceed 22. If either is 22 or lower, or the target lookup fails and returns 0, the game
		// starts at once.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && getTargetSdkVersion() > Build.VERSION_CODES.LOLLIPOP_MR1 ){
				Log.d(TAG, "enter googlePlayPermissionRoutine");
				googlePlayPermissionRoutine();
		}else{
			enterGame();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Returning from settings delivers no permission callback, so the handler is called
		// directly with request code 102 and null arrays. The handler ignores those arrays.
		if (isEnteredSystemSetting) {
			isEnteredSystemSetting = false;
			onRequestPermissionsResult(102, null, null);
		}
	}

	private void googlePlayPermissionRoutine() {

		if (!isPermissionAllGranted()) {
			Log.d(TAG, "permission check failed.");
			// Some permission is missing, so show either the explanation dialog or, after a
			// permanent denial, the settings dialog.
			checkShowPermissionNotice(permissionNotice, permissionTitle, 1000, permissionBtnNext);
		} else {
			enterGame();
		}
	}

	/**
	 * Reads the app's own targetSdkVersion from its package info. Any lookup failure is printed
	 * and yields 0, which makes onCreate skip the permission flow.
	 */
	private int getTargetSdkVersion(){
		PackageInfo packinfo;
		int targetSdkVersion = 0;
		try {
			packinfo = getPackageManager().getPackageInfo(getPackageName(),0);
			targetSdkVersion = packinfo.applicationInfo.targetSdkVersion;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return targetSdkVersion;
	}

	/**
	 * Checks every permission without stopping early, so each missing one is logged. Returns true
	 * only when all are granted.
	 */
	private boolean isPermissionAllGranted() {
		Boolean allGranted = true;
		for (int i = 0; i < permissions.length; i++) {
			if (ActivityCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
				Log.d(TAG, permissions[i] + " failed");
			}
		}
		return allGranted;
	}

	/**
	 * Returns true as soon as any permission would show a rationale, meaning it was denied before
	 * without "don't ask again". Returns false when none would.
	 */
	private boolean shouldOnePermissionShowRational() {
		boolean shouldShowRationale = false;
		for (int i = 0; i < permissions.length; i++) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
				shouldShowRationale = true;
				return shouldShowRationale;
			}
		}
		return shouldShowRationale;
	}

	private void requestAllPermission() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "requestAllPermission");
				// Request code 102 is the value that onRequestPermissionsResult and onResume match
				// on.
				ActivityCompat.requestPermissions(UniSplashActivity.this, permissions, 102);

				// Once the request has been sent, the first-run flag is cleared. Later checks can
				// then read "not first and no rationale" as a permanent denial.
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				boolean isFirst = settings.getBoolean(PREFS_STR, true);
				if (isFirst) {
					editor.putBoolean(PREFS_STR, false);
				}
				// commit writes synchronously, so the flag is stored before any later check reads
				// it.
				editor.commit();
			}
		});
	}

	private void checkShowPermissionNotice(String notice, String title, int requestCode, String buttonName) {
		Boolean shouldShow;
		Boolean isFirst;

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		isFirst = settings.getBoolean(PREFS_STR, true);
		shouldShow = shouldOnePermissionShowRational();
		Log.d(TAG, "checkShowPermissionNotice: isFirst = " + isFirst + ", shouldShow = " + shouldShow);

		// On a later launch after the user ticked "don't ask again", isFirst is false and no
		// permission shows a rationale, so the settings dialog appears. On first launch isFirst is
		// true, so the explanation dialog appears even though no rationale is pending.
		if (!isFirst && !shouldShow) {
			Log.d(TAG, "user has choose dont ask again.");
			showGotoSettingsNotice(gotoSystemSettingNotice, permissionTitle, 1002,gotoSystemSettingBtnNext,gotoSystemSettingBtnCancel);
		} else {
			Log.d(TAG, "show permission rational");
			showPermissionNotice(notice, title, requestCode, buttonName);
		}
	}

	private void showPermissionNotice(final String message, final String title, final int requestCode, final String buttonName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(UniSplashActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
				builder.setMessage(message)
						.setTitle(title);
				// The dialog cannot be cancelled, so Back does not dismiss it by default. The key
				// listener treats Back like the button and sends the request, and it swallows
				// Search.
				builder.setCancelable(false);
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK) {
							requestAllPermission();
							dialog.dismiss();
							return true;
						}else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				});
				builder.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						requestAllPermission();
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * Shown when a request ends with some permission still denied. Both its button and Back enter
	 * the game without the permissions.
	 */
	private void showPermissionRefuseNotice(final String message, final String title, final int requestCode, final String buttonName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(UniSplashActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
				builder.setMessage(message)
						.setTitle(title);
				builder.setCancelable(false);
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK) {
							enterGame();
							dialog.dismiss();
							return true;
						}else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				});
				builder.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						enterGame();
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * The positive button opens the app details settings page, while the negative button and Back
	 * both enter the game.
	 */
	public void showGotoSettingsNotice(final String message ,final String title, final int requestCode, final String buttonNamePositive, final String buttonNameNegative) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(UniSplashActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
				builder.setMessage(message)
						.setTitle(title);
				builder.setCancelable(false);	//can't be cancelled by pressing the 'Back' button.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK) {
							enterGame();
							dialog.dismiss();
							return true;
						}else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				});
				builder.setPositiveButton(buttonNamePositive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						enterSystemSetting();
					}
				});
				builder.setNegativeButton(buttonNameNegative, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						enterGame();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * Finishing the splash after starting the game removes it from the back stack.
	 */
	private void enterGame() {
		Log.d(TAG, "enterGame");
		Intent intent = new Intent(INTENT_MAIN);
		startActivity(intent);
		finish();
	}

	private void enterSystemSetting() {
		// The flag is set before the settings activity starts, so it is already in place when
		// onResume fires on return.
		isEnteredSystemSetting = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
				UniSplashActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult");
		// Grant state is re-read from the system rather than taken from grantResults, which lets
		// onResume call this handler with null arrays.
		if (requestCode == 102) {
			if (!isPermissionAllGranted()) {
				showPermissionRefuseNotice(permissionRefuseNotice, permissionTitle, 1001,permissionBtnNext);
			} else {
				enterGame();
			}
		}
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}

}
