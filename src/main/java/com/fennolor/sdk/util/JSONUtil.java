package com.fennolor.sdk.util;

import org.json.JSONObject;

import java.util.Map;

public class JSONUtil {
	/** The map as a JSON object string, or null when it cannot be written. */
	public static String toJsonString(Map<String, String> map) {
		if (map == null) {
			return null;
		}
		try {
			// Any failure is logged and gives null, so callers cannot tell it apart from a null
			// map.
			return new JSONObject(map).toString();
		} catch (Exception e) {
			LogUtil.LogE("toJsonString error", e);
			return null;
		}
	}
}
