package com.fennolor.sdk.core.util;

/**
 * Completion step of the timeout: hides the logo, runs the callback once and resets state so
 * showLogo becomes a no-op.
 */
final class SplashLogo$1$1 implements Runnable {
	private SplashLogo$1 timeoutTask;

	SplashLogo$1$1(final SplashLogo$1 o) {
		timeoutTask = o;
	}

	@Override
	public final void run() {
		if (timeoutTask.outer.dlgLogo != null) {
			timeoutTask.outer.dlgLogo.dismiss();
		}
		if (timeoutTask.outer.callBack != null)
			timeoutTask.outer.callBack.onComplete();
		// Marked shown before clearing the handler, so no new logo can start afterwards.
		timeoutTask.outer.isShow = true;
		timeoutTask.outer.handler = null;
		timeoutTask.outer.callBack = null;
		timeoutTask.outer.dlgLogo = null;
	}

}
