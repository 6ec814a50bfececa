/*
 * Shows the registration screen. On a button press it checks the context and the network, then the
 * e-mail length and format, then the password length, before posting the address as "account" with
 * the MD5 of the password to /api/register. Each failed check shows a toast and sends nothing. The
 * reply goes to ZLLoginResponse as an ACCOUNT-type login, so a successful registration also signs
 * the user in and closes the SDK screens.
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
 * Registration: an e-mail address and a password, posted to /api/register; the new account is
 * signed in.
 */
public class ZLRegisterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutID = FennoLorSDK.getResourceId("sdk_activity_register" + FennoLorSDK.getLayoutPostfix(), "layout");
		// getIdentifier gives 0 for a missing layout, so the screen closes instead of failing
		// later on null views.
		if (layoutID <= 0) {
			this.finish();
			return;
		}
		super.setContentView(layoutID);

		// Registered so that finishAllActivity closes it once the new account is signed in.
		FennoLorSDK.addActivity(ZLRegisterActivity.this);
		FennoLorSDK.setActivityScreenOrientation(this);

		final EditText emailEdit = (EditText) this.findViewById(FennoLorSDK.getResourceId("edit_email"));
		final EditText passwordEdit = (EditText) this.findViewById(FennoLorSDK.getResourceId("edit_password"));
		Button registerButton = (Button) this.findViewById(FennoLorSDK.getResourceId("button_register"));
		// The e-mail field gets its own key filter; the password filter is the same one the login
		// screen uses.
		emailEdit.setKeyListener(StringUtil.createEmailKeyFilter());
		passwordEdit.setKeyListener(StringUtil.createPasswordKeyFilter());

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Guards against a click before init, since the resource and device-id lookups
				// need mContext.
				if (!FennoLorSDK.checkCurContext()) {
					return;
				}
				if (!DeviceUtil.isNetworkAvailable(ZLRegisterActivity.this)) {
					LogUtil.LogE(" register isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
					return;
				}
				// The e-mail is trimmed but the password is kept as typed, so spaces count toward
				// its length check.
				String email = emailEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString();
				// Both the length and the format must pass. Either failure shows the same
				// invalid-e-mail message, and the length check runs first.
				if (!StringUtil.checkLength(email, 5, 50) || !StringUtil.isEmailAddr(email)) {
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("sdk_error_email_invalid"));
					return;
				}
				if (!StringUtil.checkLength(password, 6, 20)) {
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("sdk_error_password_length"));
					return;
				}
				// The dialog stays up until ZLLoginResponse handles the reply.
				FennoLorSDK.showDailogLoading(ZLRegisterActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/register", StringUtil.ofTable(
						"appid", HttpConstant.getZlAppId(),
						"account", email,
						"password", StringUtil.md5(password),
						"device_uuid", FennoLorSDK.getDeviceId(),
						"sig", FennoLorSDK.getLocalSignature()), new ZLLoginResponse(ZLRegisterActivity.this, AccountType.ACCOUNT));
			}
		});
	}
}
