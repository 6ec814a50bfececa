// Stand-in for the attribution SDK's OnDeeplinkResponseListener.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
	boolean launchReceivedDeeplink(Uri deeplink);
}
