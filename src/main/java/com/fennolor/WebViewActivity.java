/*
 * Shows one web page full screen in a WebView. onCreate applies the requested orientation, builds
 * a WebView with JavaScript on that keeps navigation inside itself, and loads the URL that pageUrl
 * builds from the intent extras. Back steps through the WebView's history before it leaves the
 * activity, and onDestroy releases the WebView.
 */
package com.fennolor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page. Extras: type "SimpleURL" (url as given) or "GameHtml5WebPage" (url plus the
 * query string in parameters), url, and orientation ("portrait" or "landscape").
 */
public class WebViewActivity extends Activity {
	private static final String TAG = "WebViewActivity";
	protected WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String orientation = intent.getStringExtra("orientation");
		// Any other orientation value, or none, leaves the activity's default orientation in
		// place.
		if ("portrait".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if ("landscape".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes clicked links load in this WebView rather than in another
		// app.
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);

		String url = pageUrl(intent.getStringExtra("type"), intent.getStringExtra("url"), intent.getStringExtra("parameters"));
		Log.d(TAG, "load " + url);
		mWebView.loadUrl(url);
	}

	static String pageUrl(String type, String url, String parameters) {
		if (url.indexOf("://") < 0) {
			url = "http://" + url;
		}
		if ("GameHtml5WebPage".equals(type) && parameters != null && parameters.length() > 0) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + parameters;
		}
		return url;
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView's resources before the activity's own teardown.
		mWebView.destroy();
		super.onDestroy();
	}
}
