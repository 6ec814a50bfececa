// Stand-in for the billing library's purchase record.
package com.fennolor.googlebillingv3.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String originalJson;
	private final String signature;

	public Purchase(String originalJson, String signature) {
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getDeveloperPayload() {
		try {
			return new JSONObject(originalJson).optString("developerPayload");
		} catch (JSONException e) {
			return null;
		}
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
