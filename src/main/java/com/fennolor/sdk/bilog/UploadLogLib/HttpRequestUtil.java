/*
 * Posts a log batch as a form body gameid=...&msg=..., with both values URL-encoded as UTF-8, and
 * can override the Host header. startHttpPostRequest runs the post on a new thread and reports to
 * the listener from that thread. synchSendHttpPostMsg blocks the caller and reduces the result to
 * a boolean. Any status other than 200 counts as a failure.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 以表单POST发送一批日志：gameid=...&msg=行1\n行2...，带Host头
 */
public class HttpRequestUtil {

	private static final String TAG = "HttpRequestUtil";
	/**
	 * Connect and read timeouts, in milliseconds.
	 */
	private static final int TIMEOUT = 10000;

	public static void startHttpPostRequest(final String url, final String host, final MsgInfo info,
			final HttpRequestResponseListener listener) {
		// The listener is called on this new thread, not on the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply;
				try {
					reply = post(url, host, info);
				} catch (IOException e) {
					listener.onError(e.getMessage(), info);
					return;
				}
				listener.onResponse(reply, info);
			}
		}).start();
	}

	public static boolean synchSendHttpPostMsg(String url, String host, MsgInfo info) {
		try {
			post(url, host, info);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "post " + url + " failed: " + e.getMessage());
			return false;
		}
	}

	private static String post(String url, String host, MsgInfo info) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// With a null host, the connection keeps the Host header it derives from the url.
			if (host != null) {
				conn.setRequestProperty("Host", host);
			}
			byte[] body = ("gameid=" + URLEncoder.encode(info.getGameId(), "UTF-8")
					+ "&msg=" + URLEncoder.encode(info.getMsg(), "UTF-8")).getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// The status code becomes the exception message, so the listener's error reads,
				// for example, "500".
				throw new IOException(String.valueOf(code));
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// Collects the whole reply before decoding it as UTF-8, so a multi-byte character
			// split across reads stays intact.
			while ((len = in.read(buf)) > 0) {
				reply.write(buf, 0, len);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// Runs on success and on every exception after the connection opens, so the connection
			// is released either way.
			conn.disconnect();
		}
	}
}
