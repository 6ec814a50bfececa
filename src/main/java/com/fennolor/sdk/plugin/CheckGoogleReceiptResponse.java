package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.http.ZLHttpResponse;
import com.fennolor.sdk.util.LogUtil;

import org.json.JSONObject;

/**
 * The server's receipt check: completes with true only when the server accepted the receipt;
 * a refusal's message is shown.
 */
public class CheckGoogleReceiptResponse extends ZLHttpResponse {
	private final Activity mActivity;
	private final ZLCompleteCallback mCallback;

	public CheckGoogleReceiptResponse(Activity activity, ZLCompleteCallback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	@Override
	protected void onResult(int code, String msg, JSONObject reply) {
		if (code != 0) {
			// The refusal code is passed on as a string before the error dialog. The callback
			// still gets false.
			ZLGooglePay.getInstance().checkGooglePayErrorCode(String.valueOf(code));
			FennoLorSDK.showDailogError(mActivity, msg, null);
		}
		mCallback.onComplete(code == 0);
	}

	@Override
	protected void onFailure(String error) {
		// A network or parse failure completes with false and shows no dialog.
		LogUtil.LogE("receipt check failed: " + error);
		mCallback.onComplete(false);
	}
}
