// Stand-in for the attribution SDK's OnSessionTrackingFailedListener.
package com.adjust.sdk;

public interface OnSessionTrackingFailedListener {
	void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData);
}
