// Stand-in for the billing library's server check callback.
package com.fennolor.googlebillingv3;

public interface ServerValidateCallback {
	void onComplete();

	void onError();
}
