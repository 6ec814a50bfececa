/*
 * Receives the outcome of an asynchronous log post, together with the batch it carried.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

public interface HttpRequestResponseListener {

	void onResponse(String returnMsg, MsgInfo info);

	void onError(String error, MsgInfo info);
}
