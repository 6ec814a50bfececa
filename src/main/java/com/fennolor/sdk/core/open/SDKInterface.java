/*
 * Callback types the game gives to SDKBase. SDKBase keeps the latest callback of each kind and
 * calls it when the channel reports. CompleteCallBack is completed directly by the key,
 * activity-result and user-info calls.
 */
package com.fennolor.sdk.core.open;

/**
 * The callbacks the game gives to SDKBase's public calls.
 */
public interface SDKInterface {

	interface CompleteCallBack {
		void onComplete();
	}

	interface CustomActionCallBack {
		void onActionResult(String actionCode, String result);
	}

	interface InitCallBack {
		void initSucceed(String info);
	}

	interface LoginCallBack {
		void loginSucceed(String info);

		void loginFailed(String reason);
	}

	interface LogoutCallBack {
		void logoutSucceed();
	}

	interface PayCallBack {
		void paySucceed(String info);

		void payFailed(String reason);

		void payCancelled(String reason);
	}
}
