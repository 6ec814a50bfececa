/*
 * Bridges native game code to Android services: battery, brightness, network, clipboard,
 * permissions, dialogs, web pages, sharing, photo saving and local notifications. Native code
 * calls the string-keyed dispatcher action(), or a static method, with parameters in a String map,
 * and most results come back as strings. Work that touches views, dialogs or SDK UI is posted to
 * the UI thread, so that work finishes after the call returns. Results that arrive later (battery
 * changes, dialog clicks, permission outcomes, saved images) go back through the native callback
 * methods. All of this depends on the static mActivity, so an instance must be constructed before
 * any method that uses it, including the static ones, is called.
 */
package com.fennolor.ZLUtility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;
import com.fennolor.game.utils.share.ShareUtil;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tieba.baidu.com.tiebasharesdk.InitCallBack;
import tieba.baidu.com.tiebasharesdk.InitResult;
import tieba.baidu.com.tiebasharesdk.TiebaShareSDK;
import tieba.baidu.com.tiebasharesdk.data.ImgShareContent;

public class ZLUtility implements ActivityCompat.OnRequestPermissionsResultCallback{

	/**
	 * Reports a battery change to native code: level is a percentage or -1, and temperature and
	 * status are passed on exactly as the system broadcast gave them.
	 */
	public native void onBattery(int level, int temperature, int status);

	/**
	 * Receives 1 when saveToThotoAlbum wrote the image and sent the scan broadcast, and 0
	 * otherwise.
	 */
	public native static void OnImageSaveResult(int resultCode);

	/**
	 * Receives the button number (1, 2 or 3 by position) together with the request value the
	 * dialog was shown with.
	 */
	public native static void onMessageBoxClick(int button, int request);

	/**
	 * Called once per permission in a result, with granted set to 1 or 0.
	 */
	public native static void onPermissionResult(int requestCode, String permission, int granted);

	public native static void onLowMemory(int level);

	/**
	 * Log tag shared by most messages here; a few methods log under other tags.
	 */
	private static String TAG = "zlutility";
	/**
	 * Static, so every instance and every static method shares the same Activity, and each new
	 * constructor call replaces it.
	 */
	private static Activity mActivity;
	/**
	 * Stays null until monitorBatteryState runs on the UI thread; getBattery uses that null to
	 * register only once.
	 */
	private BroadcastReceiver batteryLevelRcvr;
	private IntentFilter batteryLevelFilter;

	/**
	 * Points at the most recently constructed instance.
	 */
	public static ZLUtility currentZLUtility = null;

	/**
	 * Caches the window brightness read by getBrightness. It stays -1 until the first read
	 * completes, and -1 is also the window value that means "follow the system setting".
	 */
	private static float screenBrightness = -1;

	/**
	 * Stores the Activity in the shared static field, so this constructor must run before any
	 * other method here.
	 */
	public ZLUtility(Activity currentActivity) {
		Log.i(TAG, "ZLUtility Constructor called with currentActivity = " + currentActivity);
		mActivity = currentActivity;

		currentZLUtility = this;
	}

	/**
	 * Registration is posted to the UI thread, so a second call made before that post runs still
	 * sees a null receiver.
	 */
	private void getBattery() {
		if (batteryLevelRcvr == null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					monitorBatteryState();
				}
			});
		}
	}

	/**
	 * Registers a receiver for the sticky battery broadcast, so the first onBattery call can
	 * arrive almost at once with the current state.
	 */
	private void monitorBatteryState()  {
		batteryLevelRcvr = new BroadcastReceiver() {
			@Override
			public void onReceive(Context content, Intent intent) {
				String action = intent.getAction();
				int level = -1;
				if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
					int rawlevel = intent.getIntExtra("level", -1);
					int scale = intent.getIntExtra("scale", -1);
					int health = intent.getIntExtra("health", -1);
					int status = intent.getIntExtra("status", -1);
					int temperature = intent.getIntExtra("temperature", -1);
					// Converts to a percentage with integer division: raw 45 on scale 50 gives 90,
					// and raw 7 on scale 9 gives 77. A missing or zero scale leaves level at -1.
					if (rawlevel >= 0 && scale > 0) {
						level = (rawlevel * 100) / scale;
					}
					// Only a known battery status reports a level
					switch (status) {
					case BatteryManager.BATTERY_STATUS_CHARGING:
					case BatteryManager.BATTERY_STATUS_DISCHARGING:
					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					case BatteryManager.BATTERY_STATUS_FULL:
						break;
					default:
						// An unknown or missing status hides the level even when it was computed.
						level = -1;
						break;
					}
					// This runs on the thread that handles the broadcast, normally the main
					// thread.
					onBattery(level, temperature, status);
				}
			}
		};

		batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		mActivity.registerReceiver(batteryLevelRcvr, batteryLevelFilter);
	}

	/**
	 * Returns nothing. The value is read later on the UI thread into screenBrightness and fetched
	 * with getOldBrightness, so a fetch made right away can still see the earlier value.
	 */
	public void getBrightness() {
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				Window localWindow = mActivity.getWindow();
				WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
				screenBrightness = localLayoutParams.screenBrightness;
			}
		});	
	}

	/**
	 * The value is applied on the UI thread. It follows the window-brightness scale, where 0 to 1
	 * overrides the level and a negative value returns control to the system.
	 */
	public void setBrightness(final float brightness){
		mActivity.runOnUiThread(new Runnable(){
			public void run(){

				Window localWindow = mActivity.getWindow();
				WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
				localLayoutParams.screenBrightness = brightness;
				// The window only takes the changed attributes when they are passed back through
				// setAttributes.
				mActivity.getWindow().setAttributes(localLayoutParams);
			}
		});
	}

	public float getOldBrightness(){
		return screenBrightness;
	}

	/**
	 * Codes returned by getNetworkState; a mobile result adds the generation digit from
	 * getNetworkClass to 200.
	 */
	static final int CONNECT_TYPE_UNAVAILABLE = -1;
	static final int CONNECT_TYPE_UNKNOWN = 0;
	static final int CONNECT_TYPE_WIFI = 100;
	static final int CONNECT_TYPE_MOBILE = 200;

	/**
	 * 得到网络连接状态
	 */
	public int getNetworkState () {
		ConnectivityManager manager = (ConnectivityManager) this.mActivity.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		int connectType = CONNECT_TYPE_UNKNOWN;
		if (networkInfo!=null && networkInfo.isAvailable()) {
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
				connectType = CONNECT_TYPE_WIFI;
			} else {
				NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)  
					connectType = CONNECT_TYPE_MOBILE + getNetworkClass(networkInfo.getSubtype()) ;
			}
		} else {
			connectType = CONNECT_TYPE_UNAVAILABLE;
		}
		return connectType;
	}
	/**
	 * Maps a telephony network subtype to a generation digit: 2, 3 or 4, and 0 for unknown or
	 * unlisted types. Several separate case groups all return 3.
	 */
	protected int getNetworkClass(int networkMode) {
		switch (networkMode) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return CONNECT_TYPE_UNKNOWN;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return 3;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return 3;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 4;
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return 3;
		default:
			return 0;
		}
	}
	/**
	 * 获取运营商信息
	 */
	public String getNetworkProviderID () {
		String ProvidersName = "";
		TelephonyManager telephonyManager = (TelephonyManager) this.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = telephonyManager.getSubscriberId();
		if(IMSI==null)
		{
			IMSI = "";
			return IMSI;
		}
		else
		{	
			return IMSI.substring(0, 5);
		}
	}	

	/**
	 * Falls back to defaultValue both when the key is absent and when it is mapped to null.
	 */
	public static String getValue(HashMap<String,String> inputMap, String key, String defaultValue) {
		String value = inputMap.get(key);
		if (value != null) return value;
		return defaultValue;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		for (int i=0; i<grantResults.length; ++i) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				onPermissionResult(requestCode, permissions[i], 1);
			} else {
				onPermissionResult(requestCode, permissions[i], 0);
			}
		}
	}
	
	/**
	 * Only checks whether the permission is already granted; it never prompts the user.
	 */
	private boolean checkSelfPermission(String permission) {
		if (ActivityCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
			
			return true;
		}
		return false;
	}
	
	/**
	 * True when the system advises showing a rationale, which is usually after an earlier denial.
	 */
	private boolean shouldShowRequestPermission(String permission) {
		if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Wraps the single permission in an array and asks on the UI thread. The system sends the
	 * outcome to the Activity's result callback, which reaches onRequestPermissionsResult here
	 * only if the Activity routes it to this object.
	 */
	private void requestPermissions(String permission, int requestCode) {
		Log.w(TAG, "requestPermissions = " + permission + ", code = " + requestCode);
		final String permission_f = permission;
		final int requestCode_f = requestCode;
		
		mActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	ActivityCompat.requestPermissions(mActivity, new String[]{permission_f}, requestCode_f);	
		    }
		});
	}
	
	/**
	 * Opens the system application-details screen for this package, where the user can change
	 * permissions by hand.
	 */
	private void showPermissionSettings() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// NEW_TASK lets the settings screen start as its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.fromParts("package", mActivity.getApplicationContext().getPackageName(), null);
				intent.setData(uri);
				mActivity.startActivity(intent);
			}
		});
	}
	
	public int getOSSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Returns 0 if the package lookup fails.
	 */
	public int getTargetSdkVersion() {
		int targetSdkVersion = 0;
		try {
			PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return targetSdkVersion;
	}

	/**
	 * Returns 1 if the package lookup fails.
	 */
	public int getAndroidVersionCode() {
		int versionCode = 1;
		try {
			PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}		
		return versionCode;
	}
	
	public void finishActivity(){
		mActivity.finish();
	}

	/**
	 * The request value comes back unchanged with the click, so native code can tell which dialog
	 * was answered. Closing the dialog with Back sends no callback, because no cancel listener is
	 * set.
	 */
	public void showMessageBox(final String message, final String title, final int request, final String btn) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(message)
				.setTitle(title);

				builder.setPositiveButton(btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onMessageBoxClick(1, request);
					}
				});


				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * Positive button reports 1 and negative reports 2.
	 */
	public void showMessageBox(final String message, final String title, final int request, final String btn1, final String btn2) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(message)
				.setTitle(title);

				builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onMessageBoxClick(1, request);
					}
				});

				builder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onMessageBoxClick(2, request);
					}
				});


				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * Buttons report by position: positive 1, neutral 2, negative 3. On screen, Android places the
	 * neutral button apart from the other two.
	 */
	public void showMessageBox(final String message, final String title, final int request, final String btn1, final String btn2, final String btn3) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(message)
				.setTitle(title);

				builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onMessageBoxClick(1, request);
					}
				});

				builder.setNeutralButton(btn2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onMessageBoxClick(2, request);
					}
				});

				builder.setNegativeButton(btn3, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onMessageBoxClick(3, request);
					}
				});


				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * Dispatches on the exact action name. Actions with a value return it as a string. Everything
	 * else, including unknown names and queued UI work, returns an empty string, so that empty
	 * string cannot be told apart from an empty result.
	 */
	public String action(String actionName, HashMap<String,String> inputMap) {
		Log.d(TAG, "action:" + actionName);
		if (actionName.equals("getBattery")) {
			getBattery();
		} else if (actionName.equals("setBrightness")) {
			// Brightness is read from the key "1" and defaults to full brightness, 1.0.
			String params = getValue(inputMap, "1", "1");
			float brightness = Float.parseFloat(params);
			setBrightness(brightness);
		} else if (actionName.equals("getBrightness")) {
			getBrightness();
		} else if (actionName.equals("getOldBrightness")) {
			// Returns the cached value from an earlier getBrightness, so native code must request
			// a read first and fetch it afterwards.
			return Float.toString(getOldBrightness());
		} else if (actionName.equals("getNetworkState")){
			return Integer.toString(getNetworkState());
		} else if (actionName.equals("getNetworkProviderID")){
			return getNetworkProviderID();
		} else if (actionName.equals("openUrl")){
			String params = getValue(inputMap, "url", "www.163.com");
			startWebView(params);

		} else if (actionName.equals("sharePicture")){
			System.out.println("sharePicture");
			sharePicture(inputMap);
		} else if (actionName.equals("openUrlWithParameters")){
			System.out.println("openUrlWithParameters");
			try {
				openUrlWithParameters(inputMap);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (actionName.equals("setClipboard")) {
			// Captured as final so the Runnable can use it once it runs later on the UI thread.
			final String text = inputMap.get("text");
			Log.i(TAG, "text = " + text);
			try	{
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						ClipboardManager clipboardManager = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clipData = ClipData.newPlainText("simple text", text);
						clipboardManager.setPrimaryClip(clipData);
					}
				});	
			}
			catch(Exception px) {
				px.printStackTrace();
			}
		} else if (actionName.equals("getClipboard")) {
			ClipboardManager clipboardManager = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			// Only the first item of the primary clip is returned, coerced to text, for example
			// the text of a URI item. With no clip the action returns an empty string.
			if (clipboardManager.hasPrimaryClip()) {
				return clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(mActivity).toString();
			}
		} else if (actionName.equals("isAllowed")) {
			// A missing op defaults to -1, which skips the check and returns an empty string
			// instead of "true" or "false".
			int op = Integer.parseInt(getValue(inputMap, "op", "-1"));
			if (op != -1) {
				boolean isAllow = isAllowed(mActivity, op);
				return isAllow ? "true" : "false";
			}
		} else if (actionName.equals("initTiebaShareSDK")) {
			InitTiebaShareSDK(inputMap.get("debug"), inputMap.get("appid"), inputMap.get("userid"));
		} else if (actionName.equals("shareToTiebaWithPath")) {
			ShareToTiebaWithPath(inputMap.get("title"), inputMap.get("scheme"), inputMap.get("rewardParam"), inputMap.get("imgContent"));
		} else if (actionName.equals("addLocalNotification")) {
			addLocalNotification(inputMap.get("title"),inputMap.get("content"),inputMap.get("date"),inputMap.get("hour"),inputMap.get("minute"));
		} else if (actionName.equals("clearLocalNotifications")) {
			clearLocalNotifications();
		} else if (actionName.equals("checkSelfPermission")) {
			boolean result = checkSelfPermission(inputMap.get("permission"));
			return result ? "true" : "false";
		} else if (actionName.equals("shouldShowRequestPermission")) {
			boolean result = shouldShowRequestPermission(inputMap.get("permission"));
			return result ? "true" : "false";
		} else if (actionName.equals("requestPermissions")) {
			// The request code defaults to 0 when absent; native code gets it back in
			// onPermissionResult.
			int requestCode = Integer.parseInt(getValue(inputMap, "requestCode", "0"));
			requestPermissions(inputMap.get("permission"), requestCode);
		} else if (actionName.equals("showPermissionSettings")) {
			showPermissionSettings();
		}
		return "";
	}
	
	/**
	 * The "SimpleURL" type tells the web view Activity to load the URL as it stands.
	 */
	public void startWebView(String url) {
		Intent webViewIntent = new Intent(this.mActivity, com.fennolor.WebViewActivity.class);
		webViewIntent.putExtra("type", "SimpleURL");
		webViewIntent.putExtra("url", url);
		mActivity.startActivity(webViewIntent);
	}

	/**
	 * Builds a query string from every map entry except url, orientation and isWindow. Values are
	 * UTF-8 URL-encoded, keys are added raw, and a null value gives an empty value. For example,
	 * {url, a="x y", b=null} gives "a=x+y&b=", though the pairs follow HashMap order, which is not
	 * fixed.
	 */
	public void openUrlWithParameters(HashMap<String, String> inputMap) throws UnsupportedEncodingException {
		StringBuffer params = new StringBuffer("");
		for (Map.Entry<String, String> entry : inputMap.entrySet()) {
			if(!entry.getKey().equals("url") && !entry.getKey().equals("orientation") && !entry.getKey().equals("isWindow")){
				params.append(entry.getKey()).append("=");
				
				String value = entry.getValue();
				if (value != null){
					params.append(URLEncoder.encode(value, "UTF-8")).append("&");
				}else{
					params.append("").append("&");
				}
				
			}
		}
		// Drop the trailing '&'
		if (params.length() > 0) {
			params.deleteCharAt(params.length()-1);
		}
		String paramsStr = params.toString();
		Log.d("JoyStick",paramsStr);
		Intent webViewIntent = null;
		// Only the exact string "true" picks the dialog-style page; any other value, or none,
		// opens the full-screen Activity.
		if(inputMap.get("isWindow") != null && inputMap.get("isWindow").equals("true")){
			webViewIntent = new Intent(this.mActivity, com.fennolor.WebViewDialog.class);
		}else{
			webViewIntent = new Intent(this.mActivity, com.fennolor.WebViewActivity.class);
		}
		webViewIntent.putExtra("url", inputMap.get("url"));
		webViewIntent.putExtra("type", "GameHtml5WebPage");
		// The query string travels separately from the URL, so the receiving page decides how to
		// join them.
		webViewIntent.putExtra("parameters", paramsStr);
		webViewIntent.putExtra("orientation", inputMap.get("orientation"));
		mActivity.startActivity(webViewIntent);
	}

	/**
	 * Passes the map fields to the share utility exactly as given; any field that is absent
	 * arrives as null.
	 */
	private void sharePicture(HashMap<String, String> inputMap) {
		System.out.println("sharePicture:"+inputMap.toString());
		String picture_path = inputMap.get("picture_path");
		System.out.println("picture_path:"+picture_path);
		String icon_path = inputMap.get("icon_path");
		System.out.println("icon_path:"+icon_path);
		String describe = inputMap.get("describe");
		System.out.println("describe:"+describe);
		String appname = inputMap.get("appname");
		System.out.println("appname:"+appname);
		String extinfo = inputMap.get("extinfo");
		System.out.println("extinfo:"+extinfo);
		String platform = inputMap.get("platform");
		System.out.println("platform:"+platform);

		ShareUtil.getInstance().sharepic(mActivity, platform, picture_path, icon_path, describe, appname,extinfo);
	}



	/**
	 * Maps the default locale to a number: zh-CN 1, other Chinese 2 (an empty country included),
	 * then en 3, fr 4, ja 5, ko 6, es 7, ru 8, it 9, de 10. Any other language gives 0.
	 */
	public static int getSystemLanguage() {

		Log.i(TAG, "getSystemLanguage");
		int ret = 0;
		Locale currentLocale = Locale.getDefault();

		String language = currentLocale.getLanguage();
		String country = currentLocale.getCountry();
		Log.i(TAG, "language = " + language + ", country = " + country);
		if("zh".equals(language)){

			if("CN".equals(country)){
				ret = 1;//"zh-cn";
			}else{
				ret = 2;//"zh-tw";
			}
		}else if("en".equals(language)){
			ret = 3;//"en";
		}else if("fr".equals(language)){
			ret = 4;//"fr";
		}else if("ja".equals(language)){
			ret = 5;//"ja";
		}
		else if("ko".equals(language)){
			ret = 6;//"ko";
		}
		else if("es".equals(language)){
			ret = 7;//"es";
		}else if("ru".equals(language)){
			ret = 8;//"ru";
		}
		else if("it".equals(language)){
			ret = 9;//"it";
		}else if("de".equals(language)){
			ret = 10;//"de";
		}
		
		
		
		Log.i(TAG, "ret = " + ret);
		return ret;
	}

	/**
	 * A null or empty event name is logged and dropped before it reaches the SDK.
	 */
	public static void KochavaTrackEvent(String eventname) {
		if(eventname == null || eventname.equals(""))
		{
			Log.e("fennolor", "KochavaTrackEvent key can not found");
			return;
		}
		Log.d(TAG, "call KochavaTrackEvent!");
		
		FennoLorSDK.traceEvent(eventname);
	}

	/**
	 * Each event is sent with an empty parameter map; a null or empty name is dropped.
	 */
	public static void FacebookTrackEvent(String eventname) {

		HashMap<String,String> map = new HashMap<String, String>();
		
		if(eventname == null || eventname.equals(""))
		{
			Log.e("fennolor", "FacebookTrackEvent key can not found");
			return;
		}
		Log.d(TAG, "call FacebookTrackEvent!");
		FennoLorSDK.addLoggerWihtFaceBook(eventname,map);
	}




	/**
	 * Static, yet it uses the shared Activity. It decodes the first length bytes as an image,
	 * writes a JPEG at quality 100 and asks the media scanner to index it. The result is reported
	 * once, on the calling thread, through OnImageSaveResult.
	 */
	public static void saveToThotoAlbum(byte[] bytes, int length) {
		Log.i(TAG, "call saveToThotoAlbum in java!");
		Log.i(TAG, "length = " + length);
		int saveResultCode = 1;
		
		String packageName = mActivity.getPackageName();
		
		String storageDir = null;							
		 
		// With external storage mounted, the file goes to the public DCIM/Camera folder; otherwise
		// it goes to the app's own external files folder.
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());//判断sd卡是否存在	
		if(sdCardExist){
			storageDir = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";
		}else{
			storageDir = mActivity.getExternalFilesDir("").getAbsolutePath(); 
		}
		
		
		// The name is the current time in milliseconds, so two saves in the same millisecond would
		// use the same file name.
		String imageFileName = System.currentTimeMillis() + ".jpg";
		Log.i(TAG, "fileName = " + imageFileName);
	
		File file = new File(storageDir, imageFileName);
		String path = file.getAbsolutePath();
		Log.i(TAG, "path = " + path);
		Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, length);
		// Try-with-resources closes the stream on every path. The file is opened before the null
		// check, so an invalid image can still leave a file behind.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Bytes that are not an image decode to null and count as a failed save.
			if (bmp == null) throw new IOException("not an image");
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "file not found! ");
			saveResultCode = 0;
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "io exception! ");
			saveResultCode = 0;
			e.printStackTrace();
		}
		//广播刷新系统相册
		try{
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
			mActivity.sendBroadcast(intent);
		} catch(Exception ex) {
			Log.e(TAG, "broadcast exception! ");
			saveResultCode = 0;
			ex.printStackTrace();
		}
		
		Log.i(TAG, "saveResultCode = " + saveResultCode);
		
		OnImageSaveResult(saveResultCode);	
	}

	/**
	 * Checks an app-op for this app by calling checkOpNoThrow through reflection. Before KitKat it
	 * always returns true. Any mode other than allowed, a non-integer result or a reflection error
	 * gives false.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isAllowed(Context context, int op) {
			boolean isAllowed = true;
			Log.d("msdk", "api level: " + Build.VERSION.SDK_INT);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            String packageName = context.getApplicationContext().getPackageName();
	            AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
	            Class[] types={int.class, int.class, String.class};
	            // Outside an incoming binder call, getCallingUid returns this process's own uid,
	            // so the check is for this app.
	            Object[] args={op, Binder.getCallingUid(), packageName};
	            try {
	                Method method = aom.getClass().getDeclaredMethod("checkOpNoThrow", types);
	                Object result = method.invoke(aom, args);
	                Log.d("msdk",  "invoke checkOpNoThrow: " + result);
	                if (result instanceof Integer) {
	                	int mode = (Integer)result;
	                	if (mode == AppOpsManager.MODE_ALLOWED) {
	                		Log.d("msdk",  "allowed");
	                	} else {
	                		isAllowed = false;
	                	}
	                } else {
	                	isAllowed = false;
	                }
	            } catch (Exception ex) {
	            	Log.e("msdk", "invoke error: " + ex);
	                isAllowed = false;
	                ex.printStackTrace();
	            }
	        }
	        return isAllowed;
	}
	
    /**
     * Returns the text after the first colon of the first /proc/cpuinfo line that contains
     * "Hardware", leading space included. A "$" prefix marks the Build.HARDWARE fallback when no
     * such line exists, and "$$" marks it when reading or splitting failed.
     */
    public String getCpuName() 
    {  
       String str=null;
       // 来读系统CPU信息文件/proc/cpuinfo 
        try
        	{ 
        	FileReader fr = new FileReader("/proc/cpuinfo"); 
        	BufferedReader br = new BufferedReader(fr); 
        	
        	while ((str = br.readLine()) != null) 
        		{ 
        		
        		if(str.contains("Hardware"))
        			{
        			br.close(); 
        			// A matching line with no colon makes the index fail, which the catch block
        			// turns into the "$$" fallback.
        			return str.split(":")[1];		
        			}
        		
        		}
        	
        	br.close(); 
        }
        catch(Exception e)
        {
        	return "$$"+Build.HARDWARE;
        }


        return  "$"+Build.HARDWARE;

    }
    
	/*********************贴吧SDK以及通知相关处理*****************************************/

	/*********************TB_START*****************************************/
	public void InitTiebaShareSDK(String isDebug,String app_id,String guest_id){
		Log.d("ZLUtility", "ZLUtility InitTiebaShareSDK Params : " + isDebug + " " + app_id + " " + guest_id);
		TiebaShareSDK.init(mActivity.getApplication(), mActivity, app_id, guest_id);
		TiebaShareSDK.setIsDebug("true".equals(isDebug));

		TiebaShareSDK.setInitCallBack(new InitCallBack() {
			@Override
			public void onInit(InitResult initResult) {
				if(initResult != null && initResult.isSuccess){
					Log.d("ZLUtility", "ZLUtility InitTiebaShareSDK Success");

				}else{
					if(initResult == null) {
						Log.d("ZLUtility", "ZLUtility InitTiebaShareSDK Failed Unknow Error ");
					} else {
						Log.d("ZLUtility", "ZLUtility InitTiebaShareSDK Failed Error Msg : " + initResult.errmsg);
					}
				}
			}
		});
	}

	/**
	 * Builds the image share from the given fields on the UI thread and hands it to the share SDK;
	 * the outcome is not reported back to native code.
	 */
	public void ShareToTiebaWithPath(final String title, final String scheme, final String rewardParamStr, final String image_path){
		Log.d("ZLUtility", "ZLUtility ShareToTiebaWithPath  " + title + " " + scheme + " " + rewardParamStr + " " + image_path);

		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				ImgShareContent shareContent = new ImgShareContent(title, scheme, rewardParamStr, image_path);
				TiebaShareSDK.shareContent(shareContent);
			}
		});
	}
    /*********************TB_END*****************************************/

	public void addLocalNotification(final String title,final String content,final String date,final String hour,final String minute){
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.w("ZLUtility", "addLocalNotification");
				XGLocalMessage msg = new XGLocalMessage();
				msg.setTitle(title);
				msg.setContent(content);
				msg.setDate(date);
				msg.setHour(hour);
				msg.setMin(minute);
				XGPushManager.addLocalNotification(mActivity, msg);
			}
		});
	}

	/**
	 * Clears, on the UI thread, the local notifications scheduled through the push manager for
	 * this app.
	 */
	public void clearLocalNotifications(){
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.w("ZLUtility", "clearLocalNotifications");
				XGPushManager.clearLocalNotifications(mActivity);
			}
		});
	}
    /*********************贴吧SDK以及通知相关处理*****************************************/
}
