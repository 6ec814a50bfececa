// Stand-in for the attribution SDK's entry point: keeps the started configuration, sends nothing.
package com.adjust.sdk;

public class Adjust {
	private static AdjustConfig config;

	public static synchronized void onCreate(AdjustConfig adjustConfig) {
		config = adjustConfig;
	}

	public static synchronized AdjustConfig getConfig() {
		return config;
	}
}
