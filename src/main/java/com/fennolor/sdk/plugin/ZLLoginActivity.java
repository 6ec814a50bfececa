/*
 * Shows the account login screen. On a button press it checks the context, the network and the
 * input lengths, then posts the account and the MD5 of the password to /api/login. Each failed
 * check shows a toast and sends nothing. The reply goes to ZLLoginResponse, which saves an
 * ACCOUNT-type login and closes this screen with the other registered SDK screens.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

/**
 * Account login: account and password, posted to /api/login.
 */
public class ZLLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutID = FennoLorSDK.getResourceId("sdk_activity_login" + FennoLorSDK.getLayoutPostfix(), "layout");
		// getIdentifier gives 0 for a missing layout, so the screen closes instead of failing
		// later on null views.
		if (layoutID <= 0) {
			this.finish();
			return;
		}
		super.setContentView(layoutID);

		// Registered so that finishAllActivity closes it after a successful login.
		FennoLorSDK.addActivity(ZLLoginActivity.this);
		FennoLorSDK.setActivityScreenOrientation(this);

		final EditText accountEdit = (EditText) this.findViewById(FennoLorSDK.getResourceId("edit_account"));
		final EditText passwordEdit = (EditText) this.findViewById(FennoLorSDK.getResourceId("edit_password"));
		Button loginButton = (Button) this.findViewById(FennoLorSDK.getResourceId("button_account_login"));
		// Key listeners limit which characters can be typed into each field.
		accountEdit.setKeyListener(StringUtil.createAccountKeyFilter());
		passwordEdit.setKeyListener(StringUtil.createPasswordKeyFilter());

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Guards against a click before init, since the resource and device-id lookups
				// need mContext.
				if (!FennoLorSDK.checkCurContext()) {
					return;
				}
				if (!DeviceUtil.isNetworkAvailable(ZLLoginActivity.this)) {
					LogUtil.LogE(" login isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
					return;
				}
				// The account is trimmed but the password is kept as typed, so spaces count toward
				// its length check.
				String account = accountEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString();
				// The checks run in order and the first one that fails ends the click, so only one
				// toast shows.
				if (!StringUtil.checkLength(account, 4, 50)) {
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("sdk_error_account_length"));
					return;
				}
				if (!StringUtil.checkLength(password, 6, 20)) {
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("sdk_error_password_length"));
					return;
				}
				// The dialog stays up until ZLLoginResponse handles the reply.
				FennoLorSDK.showDailogLoading(ZLLoginActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/login", StringUtil.ofTable(
						"appid", HttpConstant.getZlAppId(),
						"account", account,
						"password", StringUtil.md5(password),
						"device_uuid", FennoLorSDK.getDeviceId(),
						"sig", FennoLorSDK.getLocalSignature()), new ZLLoginResponse(ZLLoginActivity.this, AccountType.ACCOUNT));
			}
		});
	}
}
