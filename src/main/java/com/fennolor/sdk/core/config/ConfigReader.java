/*
 * Loads assets/unisdk.ini as one JSON object and lets each channel subclass turn its init, login
 * and pay sections into maps of name to Param. read() replaces the three maps in that order. The
 * getters return whatever the last read left, which is an empty map before any successful read.
 */
package com.fennolor.sdk.core.config;

import android.content.Context;

import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON in assets/unisdk.ini; the channel turns its init, login and pay objects into Param
 * maps.
 */
public abstract class ConfigReader {
	private static final String TAG = ConfigReader.class.getName();
	public static final String CONFIG_FILE = "unisdk.ini";

	private final Context context;
	private Map<String, Param> initParams = new HashMap<String, Param>();
	private Map<String, Param> loginParams = new HashMap<String, Param>();
	private Map<String, Param> payParams = new HashMap<String, Param>();

	public ConfigReader(Context context) {
		this.context = context;
	}

	public static JSONObject readConfig(Context context) throws IOException, JSONException {
		// The whole file must be a single JSON object. A missing asset throws IOException, and bad
		// JSON throws JSONException.
		return new JSONObject(StringUtil.inputStreamToString(context.getAssets().open(CONFIG_FILE)));
	}

	/**
	 * On a missing file or a bad section the maps read so far are kept and the rest stay empty.
	 */
	public void read() {
		try {
			JSONObject config = readConfig(context);
			initParams = readChannelInitParams(config.getJSONObject("init"));
			loginParams = readChannelLoginParams(config.getJSONObject("login"));
			payParams = readChannelPayParams(config.getJSONObject("pay"));
		} catch (Exception e) {
			// Everything is caught here, including subclass parser errors. If the file or init
			// fails, login and pay are not touched either, so on a repeated read they keep the
			// maps from the earlier one.
			LogUtil.e(TAG, "read " + CONFIG_FILE + " failed: " + e);
		}
	}

	public Map<String, Param> getInitParams() {
		return initParams;
	}

	public Map<String, Param> getLoginParams() {
		return loginParams;
	}

	public Map<String, Param> getPayParams() {
		return payParams;
	}

	/**
	 * A missing or malformed section can throw JSONException, which read() catches and logs.
	 */
	protected abstract Map<String, Param> readChannelInitParams(JSONObject paramInfo) throws JSONException;

	protected abstract Map<String, Param> readChannelLoginParams(JSONObject paramInfo) throws JSONException;

	protected abstract Map<String, Param> readChannelPayParams(JSONObject paramInfo) throws JSONException;
}
