package com.fennolor.sdk.core.util;

/**
 * Timeout task that SplashLogo posts: when the logo time is over it hands the completion step
 * (SplashLogo$1$1) to the UI thread of the logo's activity.
 */
final class SplashLogo$1 implements Runnable {
	final SplashLogo outer;

	SplashLogo$1(final SplashLogo o) {
		outer = o;
	}

	@Override
	public final void run() {
		LogUtil.i(SplashLogo.TAG, "show logo time over!");
		outer.activity.runOnUiThread(new SplashLogo$1$1(this));
	}

}
