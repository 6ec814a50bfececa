/*
 * Static entry point the game calls. init stores the app id, key and context, sets up the server
 * addresses and posts /api/init. The init answer goes to the game's init listener, which later
 * also receives login outcomes. Sign-in screens register in a shared activity list so a successful
 * login can close them all. pay creates a server order and passes its bill id to ZLGooglePay, and
 * onPayResult reports back with the order number saved at pay time. The dialog helpers track one
 * loading and one error dialog and touch them only on the main thread.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.fennolor.WebViewActivity;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLHttpResponse;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.plugin.AdTracker.ZLKochavaHelper;
import com.fennolor.sdk.util.AccountInfo;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdParty;
import com.kochava.base.Tracker;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK facade: init against the account server, the sign-in screens, pay, dialogs and the
 * tracker / share hooks.
 */
public class FennoLorSDK {
	public static final String TAG = "FennoLorSDK";

	/**
	 * Set by init to the game's activity. Resource lookups, the device id, toasts and the
	 * orientation copy all read it, so those calls need init first.
	 */
	public static Context mContext;
	/**
	 * Created in init and null before that; quickStart checks for the null.
	 */
	public static AccountInfo mAccountInfo;

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	private static final List<Activity> sActivities = new ArrayList<Activity>();
	/**
	 * Receives the init result and, through getInitListener, the login outcomes reported by
	 * ZLLoginResponse.
	 */
	private static ZLCallbackListener sInitListener;
	private static String sAppId = "";
	private static String sAppKey = "";
	/**
	 * True only after /api/init answered code 0. init resets it, and checkSignature reads it to
	 * skip a second request.
	 */
	private static boolean sServerReady = false;
	/**
	 * Set by setLoginUser after a successful login. Until then these are empty; they are sent with
	 * create_order and in the user-center URL.
	 */
	private static String sUserId = "";
	private static String sAccessToken = "";
	/**
	 * Role id from submitExtendInfo, sent with each order created afterwards.
	 */
	private static String sRoleId = "";
	/**
	 * Saved by pay so that a later onPayResult can answer the right listener with the right order
	 * number. A second pay before the first ends overwrites both.
	 */
	private static ZLPayCallbackListener sPayListener;
	private static String sPayOrderNum;
	/**
	 * At most one loading and one error dialog are tracked; showing a new one first dismisses the
	 * previous one of its kind.
	 */
	private static ProgressDialog sLoadingDialog;
	private static Dialog sErrorDialog;

	/** Status 10000 when the server accepts the app, -9999 when no server answers. */
	public static void init(Activity activity, ZLCallbackListener listener, String appId, String appKey,
			List<String> urls, List<String> hosts) {
		mContext = activity;
		sInitListener = listener;
		sAppId = appId;
		sAppKey = appKey;
		// Cleared so that, after a repeated init, checkSignature waits for a fresh server answer.
		sServerReady = false;
		HttpConstant.init(appId, urls, hosts);
		mAccountInfo = new AccountInfo(activity);
		// A null onReady marks this as the game's own init, so every outcome goes to the init
		// listener instead of a toast.
		requestInit(null);
	}

	/**
	 * Posts appid, the local signature and the device id. When called from checkSignature, success
	 * still reaches the init listener (status 10000) before onReady. A refusal or a network
	 * failure then only shows a toast, and onReady is never called.
	 */
	private static void requestInit(final ZLGetHttpInfoCallbackListener onReady) {
		HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/init", StringUtil.ofTable(
				"appid", sAppId, "sig", getLocalSignature(), "device_uuid", getDeviceId()), new ZLHttpResponse() {
			@Override
			protected void onResult(int code, String msg, JSONObject reply) {
				if (code == 0) {
					sServerReady = true;
					sInitListener.onResponse(10000, reply.toString());
					if (onReady != null) {
						onReady.onResponse();
					}
				} else {
					LogUtil.LogE("init refused: " + code + " " + msg);
					if (onReady != null) {
						showShortToast(msg);
					} else {
						sInitListener.onResponse(code, reply.toString());
					}
				}
			}

			@Override
			protected void onFailure(String error) {
				if (onReady != null) {
					showShortToast(getResourceString("sdk_error_server"));
				} else {
					sInitListener.onResponse(-9999, error);
				}
			}
		});
	}

	/** A saved guest goes to the guest confirmation screen, anyone else to the first-login screen. */
	public static void quickStart(Activity activity) {
		// The guest screen needs a current account, of guest type, with a saved token. If any of
		// these is missing, the first-login screen opens instead.
		AccountKey cur = mAccountInfo == null ? null : mAccountInfo.getCurAccount();
		if (cur != null && AccountType.isGuestUser(cur.getAccountType()) && mAccountInfo.getSaveToken(cur) != null) {
			activity.startActivity(new Intent(activity, ZLGuestLoginSecureActivity.class));
		} else {
			start(activity);
		}
	}

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, ZLFirstLoginActivity.class));
	}

	/** Calls the listener once the server has accepted this app's signature, asking it again if needed. */
	public static void checkSignature(ZLGetHttpInfoCallbackListener listener) {
		if (sServerReady) {
			listener.onResponse();
		} else {
			requestInit(listener);
		}
	}

	/**
	 * MD5 of the app id followed by the app key, sent as "sig" with each POST in this SDK.
	 */
	public static String getLocalSignature() {
		return StringUtil.md5(sAppId + sAppKey);
	}

	public static String getUserId() {
		return sUserId;
	}

	public static String getAccessToken() {
		return sAccessToken;
	}

	/** A random id made on first use and kept for this install. */
	public static String getDeviceId() {
		// Reads mContext, so it cannot run before init. apply writes to disk in the background,
		// but the in-memory preferences already return the new id to the next call.
		SharedPreferences prefs = mContext.getSharedPreferences("fennolor_sdk_device", Context.MODE_PRIVATE);
		String id = prefs.getString("device_uuid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_uuid", id).apply();
		}
		return id;
	}

	/**
	 * Updates the in-memory session and saves the token under a "type:userid" key. This makes it
	 * the current account that quickStart checks.
	 */
	static void setLoginUser(int accountType, String userId, String token) {
		sUserId = userId;
		sAccessToken = token;
		mAccountInfo.saveAccount(new AccountKey(accountType, userId), token);
	}

	static ZLCallbackListener getInitListener() {
		return sInitListener;
	}

	public static int getResourceId(String name) {
		return getResourceId(name, "id");
	}

	/**
	 * Looks the name up in the host app's package; getIdentifier returns 0 when no such resource
	 * exists.
	 */
	public static int getResourceId(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	/** The string resource, or its name when there is none. */
	public static String getResourceString(String name) {
		int id = getResourceId(name, "string");
		return id == 0 ? name : mContext.getString(id);
	}

	public static String getResourceMsg(String name) {
		return getResourceString(name);
	}

	/** Each SDK screen has one layout variant. */
	public static String getLayoutPostfix() {
		return "";
	}

	/**
	 * Screens call this in onCreate so that finishActivity(Class) and finishAllActivity can reach
	 * them later.
	 */
	public static void addActivity(Activity activity) {
		sActivities.add(activity);
	}

	/**
	 * Removed before finishing so the list keeps no finished activity.
	 */
	public static void finishActivity(Activity activity) {
		sActivities.remove(activity);
		activity.finish();
	}

	public static void finishActivity(Class<?> cls) {
		// Loops over a copy because finishActivity removes from sActivities, and removing while
		// iterating the list itself would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(sActivities)) {
			// Exact class match: instances of subclasses are left open.
			if (activity.getClass() == cls) {
				finishActivity(activity);
			}
		}
	}

	static void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(sActivities)) {
			finishActivity(activity);
		}
	}

	/** SDK screens follow the game screen's orientation. */
	public static void setActivityScreenOrientation(Activity activity) {
		// Skipped when the game context is not an activity or is this same activity, since there
		// is then nothing to copy.
		if (mContext instanceof Activity && mContext != activity) {
			activity.setRequestedOrientation(((Activity) mContext).getRequestedOrientation());
		}
	}

	public static boolean checkCurContext() {
		if (mContext == null) {
			LogUtil.LogE("FennoLorSDK not initialised: no context");
			return false;
		}
		return true;
	}

	public static void showShortToast(final String msg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (checkCurContext()) {
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void showDailogLoading(final Activity activity, final String msg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Dismisses any earlier loading dialog so only one is shown. It is not cancelable,
				// so it stays until closeDailog, dismiss or the next loading dialog.
				hide(sLoadingDialog);
				sLoadingDialog = new ProgressDialog(activity);
				sLoadingDialog.setMessage(msg);
				sLoadingDialog.setCancelable(false);
				sLoadingDialog.show();
			}
		});
	}

	public static void showDailogError(final Activity activity, final String msg, final DialogInterface.OnClickListener listener) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// The previous error dialog is dismissed first, so a new message replaces rather
				// than stacks.
				hide(sErrorDialog);
				sErrorDialog = new AlertDialog.Builder(activity).setMessage(msg)
						.setPositiveButton(android.R.string.ok, listener).create();
				sErrorDialog.show();
			}
		});
	}

	/**
	 * Leaves the error dialog up, so a login or pay failure message can follow the loading
	 * dialog's close.
	 */
	public static void closeDailog() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				hide(sLoadingDialog);
				sLoadingDialog = null;
			}
		});
	}

	/** Closes the loading and the error dialog. */
	public static void dismiss() {
		closeDailog();
		runOnMain(new Runnable() {
			@Override
			public void run() {
				hide(sErrorDialog);
				sErrorDialog = null;
			}
		});
	}

	/**
	 * Null-safe, and skips dialogs that are already hidden.
	 */
	private static void hide(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Runs at once when already on the main thread and otherwise posts to the main looper, because
	 * dialogs and toasts must be touched on the UI thread.
	 */
	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			sMainHandler.post(r);
		}
	}

	/** True when the touch lies outside the activity's window (plus the touch slop). */
	public static boolean isOutOfBounds(Activity activity, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
		View decor = activity.getWindow().getDecorView();
		// Example: with a slop of 16 and a decor width of 1080, x from -16 to 1096 counts as
		// inside.
		return x < -slop || y < -slop || x > decor.getWidth() + slop || y > decor.getHeight() + slop;
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded to the third-party sign-in and share code only when the game
		// context is an activity; otherwise they are dropped.
		if (mContext instanceof Activity) {
			ZLThirdParty.getInstance().onActivityResult((Activity) mContext, requestCode, resultCode, data);
		}
	}

	/** Opens the signed-in user's page on the account server. */
	public static void startUserCenter() {
		try {
			// Each query value is URL-encoded, so characters such as & or = in the id or token
			// cannot split the query.
			String url = HttpConstant.getZlSvrUrl() + "/usercenter?appid=" + URLEncoder.encode(sAppId, "UTF-8")
					+ "&openid=" + URLEncoder.encode(sUserId, "UTF-8") + "&token=" + URLEncoder.encode(sAccessToken, "UTF-8");
			Intent intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("type", "SimpleURL");
			intent.putExtra("url", url);
			mContext.startActivity(intent);
		} catch (Exception e) {
			LogUtil.LogE("startUserCenter error", e);
		}
	}

	/** The role id goes with the orders created afterwards. */
	public static void submitExtendInfo(Map<String, String> info) {
		// Only the RoleId entry is kept; the map's other entries are ignored.
		sRoleId = StringUtil.formatString(info.get("RoleId"));
	}

	public static void traceEvent(String key) {
		traceEvent(key, "");
	}

	public static void traceEvent(String key, String value) {
		ZLKochavaHelper.getInstance().sendEvent(key, value);
	}

	public static void addLoggerWihtFaceBook(String eventName, Map<String, String> params) {
		ZLThirdParty.getInstance().logFacebookEvent(eventName, params);
	}

	public static void shareGameAppWithType(Map<String, String> params, String platform, int requestCode) {
		if (mContext instanceof Activity) {
			ZLThirdParty.getInstance().share((Activity) mContext, platform, params, requestCode);
		} else {
			LogUtil.LogE("shareGameAppWithType: no activity");
		}
	}

	/**
	 * Passes mContext, so it belongs after init.
	 */
	public static void initKochavasdkWithAppId(String kochavaId) {
		ZLKochavaHelper.getInstance().init(mContext, kochavaId);
	}

	/**
	 * Uses only the given application, not mContext, so it can run before init. It sets up the
	 * third-party SDKs and configures the Kochava Tracker with the given app GUID and log level.
	 */
	public static void applicationOnCreate(Application application, String kochavaId, int logLevel) {
		ZLThirdParty.getInstance().ApplicationOnCreate(application);
		Tracker.configure(new Tracker.Configuration(application).setAppGuid(kochavaId).setLogLevel(logLevel));
	}

	/**
	 * Creates the order on the server, then pays it through Google Play with the order's bill id;
	 * the result reaches the listener through onPayResult.
	 */
	public static void pay(final Activity activity, final String productId, String orderNum, String price, String count,
			String serverId, String notifyUrl, String userName, String ext, ZLPayCallbackListener listener) {
		// Saved before the request so that any later onPayResult, from here or from the billing
		// side, reports this order.
		sPayListener = listener;
		sPayOrderNum = orderNum;
		// The loading dialog stays up until the order reply. On success it closes before billing
		// starts; on failure onPayResult closes it.
		showDailogLoading(activity, getResourceMsg("info_get_pay_orderinfo"));
		HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/create_order", StringUtil.ofTable(
				"appid", sAppId, "openid", userName, "token", sAccessToken, "product_id", productId,
				"order_num", orderNum, "price", price, "count", count, "server_id", serverId,
				"notify_url", notifyUrl, "role_id", sRoleId, "ext", ext, "device_uuid", getDeviceId(),
				"sig", getLocalSignature()), new ZLHttpResponse() {
			@Override
			protected void onResult(int code, String msg, JSONObject reply) {
				if (code == 0) {
					closeDailog();
					// The bill id from the server reply goes to billing together with the
					// manifest's Google public key.
					ZLGooglePay.getInstance().pay(activity, productId, getGooglePublicKey(activity), reply.optString("bill_id"));
				} else {
					showDailogError(activity, msg, null);
					// Status 9 means failed; the server's msg becomes the listener's message.
					onPayResult(9, msg);
				}
			}

			@Override
			protected void onFailure(String error) {
				showDailogError(activity, getResourceString("sdk_error_server"), null);
				onPayResult(9, error);
			}
		});
	}

	/** Closes the loading dialog and hands the pay status (8 paid, 9 failed, 10 cancelled) to the pay listener. */
	public static void onPayResult(int status, String message) {
		// Closes the loading dialog whatever the status, in case it is still showing.
		closeDailog();
		if (sPayListener != null) {
			// The order number is the one saved by the most recent pay call.
			sPayListener.onResponse(status, sPayOrderNum, message);
		}
	}

	/**
	 * Reads this package's "googlePublicKey" meta-data. A missing meta-data bundle, or a package
	 * lookup that fails (logged), gives an empty key.
	 */
	private static String getGooglePublicKey(Activity activity) {
		try {
			Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return meta == null ? "" : StringUtil.formatString(meta.getString("googlePublicKey"));
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.LogE("googlePublicKey not found", e);
			return "";
		}
	}
}
