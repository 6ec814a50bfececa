package com.fennolor.sdk.http;

/**
 * Result of a payment: 8 paid, 9 failed, 10 cancelled, with the caller's order number.
 */
public interface ZLPayCallbackListener {
	/**
	 * orderId comes from the latest pay call, not from each request.
	 */
	void onResponse(int status, String orderId, String msg);
}
