/*
 * Runs a third-party sign-in through ZLThirdParty. On success it exchanges the platform's user id
 * and token at /api/thirdlogin for an account, and ZLLoginResponse saves the reply as a THIRD-type
 * login. A cancellation is logged and shown as a toast; then no request is sent and the init
 * listener hears nothing.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdParty;

/**
 * Third-party sign-in: the platform signs the user in, then the account server logs them in.
 */
public class ThirdSDKUtils {
	/**
	 * Platform names that callers pass to thirdLogin, which forwards them to ZLThirdParty.login.
	 */
	public static final String PLATFORM_FB = "facebook";
	public static final String PLATFORM_GP = "google";
	public static final String PLATFORM_VK = "vk";

	public static void thirdLogin(final Activity activity, String platform) {
		ZLThirdParty.getInstance().login(activity, platform, new ZLThirdParty.LoginListener() {
			@Override
			public void onSuccess(String platform, String userId, String token) {
				// The loading dialog appears only after the platform succeeds; ZLLoginResponse
				// closes it whatever the reply.
				FennoLorSDK.showDailogLoading(activity, FennoLorSDK.getResourceMsg("info_msg_loading"));
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/thirdlogin", StringUtil.ofTable(
						"appid", HttpConstant.getZlAppId(),
						"platform", platform,
						"third_userid", userId,
						"third_token", token,
						"device_uuid", FennoLorSDK.getDeviceId(),
						"sig", FennoLorSDK.getLocalSignature()), new ZLLoginResponse(activity, AccountType.THIRD));
			}

			@Override
			public void onCancel(String platform) {
				LogUtil.LogE("third login cancelled: " + platform);
				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("sdk_third_login_cancel"));
			}
		});
	}
}
