// Stand-in for the attribution SDK's configuration: keeps what it was given.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	private final Context context;
	private final String appToken;
	private final String environment;
	private LogLevel logLevel;
	private boolean sendInBackground;
	private OnAttributionChangedListener attributionListener;
	private OnEventTrackingSucceededListener eventSucceededListener;
	private OnEventTrackingFailedListener eventFailedListener;
	private OnSessionTrackingSucceededListener sessionSucceededListener;
	private OnSessionTrackingFailedListener sessionFailedListener;
	private OnDeeplinkResponseListener deeplinkListener;

	public AdjustConfig(Context context, String appToken, String environment) {
		this.context = context;
		this.appToken = appToken;
		this.environment = environment;
	}

	public void setLogLevel(LogLevel logLevel) { this.logLevel = logLevel; }
	public void setSendInBackground(boolean send) { this.sendInBackground = send; }
	public void setOnAttributionChangedListener(OnAttributionChangedListener l) { attributionListener = l; }
	public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener l) { eventSucceededListener = l; }
	public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener l) { eventFailedListener = l; }
	public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener l) { sessionSucceededListener = l; }
	public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener l) { sessionFailedListener = l; }
	public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener l) { deeplinkListener = l; }

	public String getAppToken() { return appToken; }
	public String getEnvironment() { return environment; }
}
