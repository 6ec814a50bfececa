package com.fennolor.sdk.core.param;

/**
 * One named config value read from unisdk.ini.
 */
public class Param {
	/**
	 * Only the value is kept; getStringValue returns it as given.
	 */
	private final String value;

	public Param(String name, String value, boolean required) {
		this.value = value;
	}

	public String getStringValue() {
		return value;
	}
}
