package com.fennolor.sdk.http;

/**
 * Result of init and of a login: a status code and the server's reply.
 */
public interface ZLCallbackListener {
	/**
	 * From init: 10000 when accepted, otherwise the server's code, or -9999.
	 */
	void onResponse(int status, String resp);
}
