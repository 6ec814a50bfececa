/*
 * Shows an image from the activity's assets, picked by screen orientation, in a full-screen dialog
 * that cannot be cancelled, then runs a completion callback, with no way to hide it early. setLogo
 * and setActivity must be called before showLogo, which builds the dialog in setImage and posts a
 * TimeoutTask. That task passes a CompletionTask to the activity's UI thread, which dismisses the
 * dialog, runs the callback and clears the shared state. Once isShow is set, by completion or
 * because no image was available, every later showLogo call returns without acting.
 */
package com.fennolor.sdk.core.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.IOException;
import java.io.InputStream;

public class SplashLogo {

	public interface SplashCompleteCallBack {
		void onComplete();
	}

	static final String TAG = SplashLogo.class.getName();
	private static SplashLogo instance = null;

	private SplashLogo() {
	}

	public static SplashLogo getInstance() {
		if (instance == null) {
			instance = new SplashLogo();
		}
		return instance;
	}

	private int time = 0;
	private int bkColor = Color.WHITE;
	private String file = null, fileLandscape = null, filePortrait = null;
	/**
	 * Package-visible; the timer tasks below reset this state on completion.
	 */
	boolean isShow = false;
	Dialog dlgLogo = null;
	Handler handler = null;
	Activity activity = null;
	SplashCompleteCallBack callBack = null;

	public final void setLogo(final String _fileLandscape, final String _filePortrait, final int _time,
					final int _bkColor) {
		filePortrait = _filePortrait;
		fileLandscape = _fileLandscape;
		// Negative times become 0. setImage refuses a time of 0, so with that setting showLogo
		// runs the callback at once and shows no dialog.
		time = (_time <= 0) ? 0 : _time;
		bkColor = _bkColor;
	}

	public final void setActivity(final Activity _activity) {
		activity = _activity;
	}

	public final void showLogo(final SplashCompleteCallBack _callBack) {
		if (isShow) {
			return;
		}
		// Stored before the handler check, so a repeated call while the timer runs swaps in the
		// callback that CompletionTask will later run.
		callBack = _callBack;
		if (handler != null) {
			return;
		}
		LogUtil.i(TAG, new StringBuilder("show logo, file = ").append(file).append(", time = ").append(time).toString());
		if (setImage()) {
			// The Handler is bound to the calling thread's looper, which is why TimeoutTask posts
			// the dialog work on to the activity's UI thread.
			handler = new Handler();
			// On timeout this task leads to CompletionTask, which dismisses the dialog and
			// completes.
			final Runnable run = new TimeoutTask(this);
			handler.postDelayed(run, time);
			if ((handler == null || run == null)) {
				LogUtil.i(TAG, new StringBuilder("begin show logo, create timer failed!, ").append((handler == null)).append(",").append((run == null)).toString());
			} else {
				LogUtil.i(TAG, "begin show logo");
			}
		} else {
			LogUtil.i(TAG, "no logo image or load image failded!");
			if (callBack != null) {
				callBack.onComplete();
			} else {
				LogUtil.e(TAG, "logo callback not exit!!");
			}
			isShow = true;
			callBack = null;
		}
	}

	/**
	 * Timeout task that showLogo posts: when the logo time is over it hands the completion step
	 * (CompletionTask) to the UI thread of the logo's activity.
	 */
	private static final class TimeoutTask implements Runnable {
		/**
		 * The SplashLogo whose activity, dialog, callback and flags the chained tasks read and
		 * reset.
		 */
		final SplashLogo outer;

		TimeoutTask(final SplashLogo o) {
			outer = o;
		}

		@Override
		public final void run() {
			LogUtil.i(SplashLogo.TAG, "show logo time over!");
			// activity is read again when the timer fires, not only when setImage checked it, so
			// it has to still be set at that point.
			outer.activity.runOnUiThread(new CompletionTask(this));
		}

	}

	/**
	 * Runs on the UI thread. It dismisses the dialog before running the callback, then sets isShow
	 * and clears handler, callBack and dlgLogo, so the instance stays finished.
	 */
	private static final class CompletionTask implements Runnable {
		private TimeoutTask timeoutTask;

		CompletionTask(final TimeoutTask o) {
			timeoutTask = o;
		}

		@Override
		public final void run() {
			if (timeoutTask.outer.dlgLogo != null) {
				timeoutTask.outer.dlgLogo.dismiss();
			}
			if (timeoutTask.outer.callBack != null)
				timeoutTask.outer.callBack.onComplete();
			timeoutTask.outer.isShow = true;
			timeoutTask.outer.handler = null;
			timeoutTask.outer.callBack = null;
			timeoutTask.outer.dlgLogo = null;
		}

	}

	@SuppressLint("NewApi")
	private boolean setImage() {
		Drawable bkDrawable = null;
		InputStream is = null;
		try {
			if (time <= 0 || activity == null) {
				return false;
			}
			final Configuration cf = activity.getResources().getConfiguration();
			final int ori = cf.orientation;
			// Only landscape or portrait with a matching non-null file name opens a stream. Other
			// orientations leave it null, and the method returns false.
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				if (fileLandscape != null) {
					is = activity.getAssets().open(fileLandscape);
				}
			} else {
				if (ori == Configuration.ORIENTATION_PORTRAIT) {
					if (filePortrait != null) {
						is = activity.getAssets().open(filePortrait);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (is != null) {
			bkDrawable = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeStream(is));
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		final ImageView image = new ImageView(activity);
		image.setBackgroundColor(bkColor);
		image.setImageDrawable(bkDrawable);
		image.setScaleType(ScaleType.FIT_CENTER);
		dlgLogo = new Dialog(activity);
		dlgLogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgLogo.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dlgLogo.setContentView(image, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Back presses cannot close the dialog, and with a transparent window background only the
		// image view and its bkColor fill appear.
		dlgLogo.setCancelable(false);
		dlgLogo.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dlgLogo.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		dlgLogo.show();
		return true;
	}
}
