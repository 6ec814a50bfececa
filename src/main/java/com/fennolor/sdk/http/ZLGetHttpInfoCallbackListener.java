package com.fennolor.sdk.http;

/**
 * Called once the SDK's server information is ready for a request.
 */
public interface ZLGetHttpInfoCallbackListener {
	/**
	 * Not called when the init check fails; a toast is shown instead.
	 */
	void onResponse();
}
