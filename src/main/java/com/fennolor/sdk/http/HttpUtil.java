/*
 * Sends form-encoded POST requests on a new thread and hands the outcome to a ZLHttpResponse on
 * the main looper. httpPostAsync calls post in a loop. A URL that starts with the current server
 * base carries that server's Host header. On an IOException the URL is rebuilt on the backup base
 * and sent again. The loop stops when the base is empty, the URL belongs to another server, or
 * switchToBackup declines. post turns any status other than 200 into an IOException, so a non-200
 * reply also moves to the backup.
 */
package com.fennolor.sdk.http;

import android.os.Handler;
import android.os.Looper;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

/**
 * Form-encoded POSTs on a background thread; the reply is handed to the response on the main
 * thread. A request to the current server that fails moves to the backup server and is sent again.
 */
public class HttpUtil {

	/**
	 * Bound to the main looper, so deliver and onFailure run on the UI thread whatever thread
	 * started the request.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static void httpPostAsync(final String url, final Hashtable<String, String> params, final ZLHttpResponse response) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String target = url;
				String result = null;
				String error = null;
				while (true) {
					String base = HttpConstant.getZlSvrUrl();
					try {
						result = post(target, params, target.startsWith(base) ? HttpConstant.getZlSvrHost() : null);
						break;
					} catch (IOException e) {
						error = e.toString();
						LogUtil.LogE("httpPostAsync " + target + " failed", e);
						// The old base is read before the switch because the rebuilt URL has to
						// strip exactly that prefix.
						if (base.length() == 0 || !target.startsWith(base) || !HttpConstant.switchToBackup()) {
							break;
						}
						// Keeps the path after the old base: for base A and target A +
						// "/api/login", the retry goes to the backup base + "/api/login".
						target = HttpConstant.getZlSvrUrl() + target.substring(base.length());
					}
				}
				final String body = result;
				final String failure = error;
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (body != null) {
							response.deliver(body);
						} else {
							response.onFailure(failure);
						}
					}
				});
			}
		}).start();
	}

	private static String post(String url, Hashtable<String, String> params, String host) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// A null or empty host leaves the Host header to HttpURLConnection, which derives it
			// from the URL.
			if (host != null && host.length() > 0) {
				conn.setRequestProperty("Host", host);
			}
			OutputStream out = conn.getOutputStream();
			out.write(StringUtil.formatParams(params).getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			return StringUtil.inputStreamToString(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
