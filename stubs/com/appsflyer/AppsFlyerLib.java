// Stand-in for the install attribution SDK: keeps its key, listener and tracked application; sends nothing.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

/**
 * Only stores key, listener and application; unlike the SDK, sends nothing and never calls
 * listener.
 */
public class AppsFlyerLib {
	private static final AppsFlyerLib instance = new AppsFlyerLib();
	private String devKey;
	private AppsFlyerConversionListener listener;
	private Application trackedApp;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public synchronized AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener) {
		devKey = key;
		listener = conversionListener;
		return this;
	}

	public synchronized void startTracking(Application application) {
		trackedApp = application;
	}

	public synchronized void stopTracking(boolean isTrackingStopped, Context context) {
		if (isTrackingStopped) {
			trackedApp = null;
		}
	}

	public synchronized String getDevKey() { return devKey; }
	public synchronized boolean isTracking() { return trackedApp != null; }
}
