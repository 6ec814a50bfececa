package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.http.ZLHttpResponse;
import com.fennolor.sdk.util.LogUtil;

import org.json.JSONObject;

/**
 * Handles a login reply (guest, account, register or third-party sign-in): on success the account
 * is saved as the given type, the SDK screens close and the init listener gets status 0 with the
 * reply; otherwise the server's message is shown and the init listener gets status -2.
 */
public class ZLLoginResponse extends ZLHttpResponse {
	protected final Activity mActivity;
	private final int mAccountType;

	public ZLLoginResponse(Activity activity, int accountType) {
		mActivity = activity;
		mAccountType = accountType;
	}

	@Override
	protected void onResult(int code, String msg, JSONObject reply) {
		// Any non-zero code shows the server's own message; onFailure shows a generic one.
		if (code != 0) {
			FennoLorSDK.closeDailog();
			FennoLorSDK.showDailogError(mActivity, msg, null);
			FennoLorSDK.getInitListener().onResponse(-2, msg);
			return;
		}
		try {
			// accountinfo is itself a JSON string inside the reply and is parsed a second time.
			// Both userid and token are read before setLoginUser, so a missing one saves nothing.
			JSONObject info = new JSONObject(reply.getString("accountinfo"));
			FennoLorSDK.setLoginUser(mAccountType, info.getString("userid"), info.getString("token"));
		} catch (Exception e) {
			LogUtil.LogE("login reply without accountinfo", e);
			// The malformed reply is handled as a failure: the dialog closes, a generic server
			// error is shown, and the status is -2.
			onFailure("bad login reply");
			return;
		}
		FennoLorSDK.closeDailog();
		FennoLorSDK.finishAllActivity();
		// The listener gets the whole reply as a string, not just accountinfo.
		FennoLorSDK.getInitListener().onResponse(0, reply.toString());
	}

	@Override
	protected void onFailure(String error) {
		LogUtil.LogE("login failed: " + error);
		FennoLorSDK.closeDailog();
		FennoLorSDK.showDailogError(mActivity, FennoLorSDK.getResourceString("sdk_error_server"), null);
		FennoLorSDK.getInitListener().onResponse(-2, error);
	}
}
