/*
 * Confirmation screen for guest login: confirm repeats the guest login and cancel just closes the
 * screen. Confirm first passes the context and network checks, then waits for
 * FennoLorSDK.checkSignature to call back. It then builds the same device parameters as the quick
 * guest login, but sends the saved token of the current account when that account is a guest. The
 * request goes to the guestlogin endpoint on the UI thread, and GuestLoginResponse handles the
 * reply.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

public class ZLGuestLoginSecureActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.LogE("ZLGuestLoginSecureActivity onCreate!");
		super.onCreate(savedInstanceState);
		// A non-positive layout id finishes the screen before any view or button is touched.
		int layoutID = FennoLorSDK.getResourceId("sdk_activity_guest_security" + FennoLorSDK.getLayoutPostfix(), "layout");
		if(layoutID <= 0){
			this.finish();
			return;
		}
		super.setContentView(layoutID);
		
		FennoLorSDK.addActivity(ZLGuestLoginSecureActivity.this);
		FennoLorSDK.setActivityScreenOrientation(this);
		
		// Both buttons are used without null checks, so every layout variant must contain both
		// ids.
		Button loginButton = (Button) this.findViewById(FennoLorSDK.getResourceId("button_guest_login_sure"));
		Button cancelButton = (Button) this.findViewById(FennoLorSDK.getResourceId("button_guest_login_cancel"));

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FennoLorSDK.checkCurContext()) {
					return;
				}

				// 网络检测
				if (!DeviceUtil.isNetworkAvailable(ZLGuestLoginSecureActivity.this)) {
					LogUtil.LogE(" register isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
					return;
				}


				FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
					@Override
					public void onResponse() {
						FennoLorSDK.showDailogLoading(ZLGuestLoginSecureActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));

						Hashtable<String, String> extend_infoTable = StringUtil.ofTable(
								"memory", DeviceUtil.getSystemMemory(FennoLorSDK.mContext),
								"network_access", DeviceUtil.getNetworkAccess(FennoLorSDK.mContext),
								"idfa", DeviceUtil.getGoogleAdId(FennoLorSDK.mContext)
						);
						String extend_infoStr = JSONUtil.toJsonString(extend_infoTable);

						// The token stays empty unless mAccountInfo exists and its current account
						// is non-null and a guest type. In that case the saved token for that
						// account is used.
						String guestToken = "";
						if (FennoLorSDK.mAccountInfo != null) {
							AccountKey curAccount = FennoLorSDK.mAccountInfo.getCurAccount();
							if (curAccount != null && AccountType.isGuestUser(curAccount.getAccountType())) {
								guestToken = FennoLorSDK.mAccountInfo.getSaveToken(curAccount);
							}
						}
						// getSaveToken may give null; it is normalised here so the length() call
						// below cannot throw.
						guestToken = (guestToken == null ? "" : guestToken);
						// 日志中不输出token内容
						LogUtil.LogE("guestToken:" + (guestToken.length() > 0 ? "***" : ""));

						final Hashtable<String, String> paramTable = StringUtil.ofTable(
								"appid", HttpConstant.getZlAppId(),
								"token", guestToken,// 游客登录 也使用 token http 请求标准
								"device_uuid", FennoLorSDK.getDeviceId(),
								"device_type", DeviceUtil.getDeviceType(ZLGuestLoginSecureActivity.this),
								"device_model", DeviceUtil.getDeviceModel(),
								"device_sys", DeviceUtil.getAndroidSysVersion(),
								"device_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext),
								"extend_info", extend_infoStr == null ? "" : extend_infoStr,
								"sig", FennoLorSDK.getLocalSignature());

						final GuestLoginResponse guestLoginResponse = new GuestLoginResponse(ZLGuestLoginSecureActivity.this);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The request is posted through runOnUiThread, so it is sent from
								// the UI thread whatever thread onResponse runs on.
								HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/guestlogin", paramTable, guestLoginResponse);
							}
						});

					}
				});
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// 关闭游客模式二次 安全验证
				ZLGuestLoginSecureActivity.this.finish();

			}
		});

		LogUtil.LogE("ZLGuestLoginSecureActivity start!");
		
	}

}
