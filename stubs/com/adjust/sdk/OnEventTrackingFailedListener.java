// Stand-in for the attribution SDK's OnEventTrackingFailedListener.
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
	void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData);
}
