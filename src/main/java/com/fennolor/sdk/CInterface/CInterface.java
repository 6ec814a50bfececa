/*
 * Static bridge from the game activity to the channel SDK. The constructor stores the activity in
 * a static field, and init, onActivityResult, onNewIntent and SDKonKeyDown pass it to
 * SDKBase.getInstance, so a CInterface must be constructed before any of them is called. The other
 * lifecycle methods only write debug logs.
 */
package com.fennolor.sdk.CInterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.util.LogUtil;

/**
 * The game activity's bridge to SDKBase: it keeps the activity and forwards init, the lifecycle
 * and keys to the channel.
 */
public class CInterface {
	private static final String TAG = CInterface.class.getName();
	/**
	 * Shared by all the static calls; each getInstance call also makes this activity the SDK's
	 * current one.
	 */
	private static Activity activity = null;

	public CInterface(Activity activity) {
		CInterface.activity = activity;
	}

	public static void SetDebug(boolean debug) {
		LogUtil.setDebug(debug);
	}

	public static void init(int childId, final String extInfo) {
		LogUtil.i(TAG, "init " + childId + " " + extInfo);
		// This callback only logs. extInfo is logged here and is not passed on to the SDK.
		SDKBase.getInstance(activity).init(childId, new SDKInterface.InitCallBack() {
			@Override
			public void initSucceed(String info) {
				LogUtil.i(TAG, "init succeed: " + info);
			}
		});
	}

	public static void onCreate(Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreate " + (savedInstanceState != null));
	}

	public static void onStart() {
		LogUtil.d(TAG, "onStart");
	}

	public static void onRestart() {
		LogUtil.d(TAG, "onRestart");
	}

	public static void onResume() {
		LogUtil.d(TAG, "onResume");
	}

	public static void onPause() {
		LogUtil.d(TAG, "onPause");
	}

	public static void onStop() {
		LogUtil.d(TAG, "onStop");
	}

	public static void onDestroy() {
		LogUtil.d(TAG, "onDestroy");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No completion callback is passed, so the base SDKBase handler completes nothing.
		SDKBase.getInstance(activity).onActivityResult(requestCode, resultCode, data, null);
	}

	public static void onNewIntent(Intent intent) {
		SDKBase.getInstance(activity).onNewIntent(intent);
	}

	/**
	 * When the channel does not handle the key, the callback is completed here.
	 */
	public static void SDKonKeyDown(int keyCode, KeyEvent event, SDKInterface.CompleteCallBack callBack) {
		// The base SDKBase returns false for every key, so unless a channel overrides onKeyDown,
		// the callback is completed here at once.
		if (!SDKBase.getInstance(activity).onKeyDown(keyCode, event, callBack)) {
			callBack.onComplete();
		}
	}
}
