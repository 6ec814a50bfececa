// Stand-in for the billing library's purchase callback.
package com.fennolor.googlebillingv3;

import com.fennolor.googlebillingv3.util.Purchase;

import java.util.List;

public interface GoogleBillingV3PayCallback {
	void onPaySuccess(List<Purchase> purchaseList, ServerValidateCallback billingPayCallback);
}
