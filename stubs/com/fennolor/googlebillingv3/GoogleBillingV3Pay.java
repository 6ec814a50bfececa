// Stand-in for the store billing library: pays nothing. pay() reports "cancelled" unless a test queued
// a purchase, which the next pay() delivers through onPaySuccess.
package com.fennolor.googlebillingv3;

import android.app.Activity;

import com.fennolor.googlebillingv3.util.Purchase;
import com.fennolor.sdk.plugin.FennoLorSDK;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GoogleBillingV3Pay {
	private static final GoogleBillingV3Pay instance = new GoogleBillingV3Pay();
	private static final Object NO_PAYLOAD = new Object();
	private final LinkedList<Object> queued = new LinkedList<Object>();

	public static GoogleBillingV3Pay getInstance() {
		return instance;
	}

	/** Test hook: the next pay() delivers a purchase; a null payload means that pay's extraInfo. */
	public synchronized void queuePurchase(String developerPayload) {
		queued.add(developerPayload == null ? NO_PAYLOAD : developerPayload);
	}

	public void pay(Activity activity, String productId, String publicKey, String extraInfo,
			GoogleBillingV3PayCallback callback) {
		Object next;
		synchronized (this) {
			next = queued.poll();
		}
		if (next == null) {
			FennoLorSDK.onPayResult(10, "cancelled");
			return;
		}
		String payload = next == NO_PAYLOAD ? extraInfo : (String) next;
		try {
			JSONObject json = new JSONObject();
			json.put("productId", productId);
			json.put("developerPayload", payload);
			List<Purchase> list = new ArrayList<Purchase>();
			list.add(new Purchase(json.toString(), "stand-in signature"));
			callback.onPaySuccess(list, new ServerValidateCallback() {
				@Override
				public void onComplete() {
					FennoLorSDK.onPayResult(8, "paid");
				}

				@Override
				public void onError() {
					FennoLorSDK.onPayResult(9, "failed");
				}
			});
		} catch (Exception e) {
			FennoLorSDK.onPayResult(9, "failed");
		}
	}
}
