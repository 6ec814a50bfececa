// Stand-in for the attribution SDK's OnEventTrackingSucceededListener.
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {
	void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData);
}
