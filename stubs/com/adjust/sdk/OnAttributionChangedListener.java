// Stand-in for the attribution SDK's OnAttributionChangedListener.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
	void onAttributionChanged(AdjustAttribution attribution);
}
