// Stand-in for the attribution SDK's configuration: keeps its app token and environment.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	private final String appToken;
	private final String environment;

	public AdjustConfig(Context context, String appToken, String environment) {
		this.appToken = appToken;
		this.environment = environment;
	}

	/**
	 * These setters are empty and drop their arguments, while the real AdjustConfig keeps the log
	 * level, background flag and listeners.
	 */
	public void setLogLevel(LogLevel logLevel) { }
	public void setSendInBackground(boolean send) { }
	public void setOnAttributionChangedListener(OnAttributionChangedListener l) { }
	public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener l) { }
	public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener l) { }
	public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener l) { }
	public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener l) { }
	public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener l) { }

	public String getAppToken() { return appToken; }
	public String getEnvironment() { return environment; }
}
