package com.fennolor;

import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * The page of WebViewActivity in a dialog-styled window (manifest theme) over the game, sized to
 * most of the screen.
 */
public class WebViewDialog extends WebViewActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// This runs after super.onCreate has set the content view. A 1080 x 1920 screen gives 972
		// x 1728.
		getWindow().setLayout(dm.widthPixels * 9 / 10, dm.heightPixels * 9 / 10);
	}
}
