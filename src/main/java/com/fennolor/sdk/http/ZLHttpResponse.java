package com.fennolor.sdk.http;

import org.json.JSONObject;

/**
 * Handler of one server reply, called on the main thread. The reply is JSON with "code" (0 = ok)
 * and "msg".
 */
public abstract class ZLHttpResponse {

	protected abstract void onResult(int code, String msg, JSONObject reply);

	/** No server answered, or the reply was not JSON. */
	protected abstract void onFailure(String error);

	void deliver(String body) {
		JSONObject reply;
		try {
			reply = new JSONObject(body);
		} catch (Exception e) {
			onFailure("bad reply: " + body);
			return;
		}
		// A reply without "code" gets -1, so it never counts as success.
		onResult(reply.optInt("code", -1), reply.optString("msg", ""), reply);
	}
}
