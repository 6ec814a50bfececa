package com.fennolor.sdk.core.param;

/**
 * One named config value read from unisdk.ini.
 */
public class Param {
	private final String name;
	private final String value;
	private final boolean required;

	public Param(String name, String value, boolean required) {
		this.name = name;
		this.value = value;
		this.required = required;
	}

	public String getStringValue() {
		return value;
	}
}
