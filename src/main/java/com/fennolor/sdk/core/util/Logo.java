/*
 * Shows an image from the activity's assets, picked by screen orientation, in a full-screen dialog
 * that cannot be cancelled, then runs a completion callback once. Callers configure the single
 * instance through setLogo and setActivity before calling showLogo. showLogo builds the dialog in
 * setImage and posts a delayed task that calls the callback, dismisses the dialog and sets isShow
 * on the UI thread; hideLogo does the same steps early. Once isShow is true, later showLogo and
 * hideLogo calls return without acting.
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
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.IOException;
import java.io.InputStream;

public class Logo {
	private static final String TAG = Logo.class.getName();
	/**
	 * Created lazily by getInstance and never reset, so every caller shares the settings, the
	 * dialog and the one-shot isShow flag.
	 */
	private static Logo instance = null;

	public interface CompleteCallBack {
		void onComplete();
	}

	private Logo() {
	}

	public static Logo getInstance() {
		if (instance == null) {
			instance = new Logo();
		}
		return instance;
	}

	/**
	 * Display time in milliseconds for postDelayed. setLogo turns negative values into 0, and
	 * setImage refuses a time of 0, so the callback then runs at once without a dialog.
	 */
	private int time = 0;
	private int bkColor = Color.WHITE;
	private String file = null;
	private String fileLandscape = null;
	private String filePortrait = null;
	private boolean isShow = false;
	private Dialog dlgLogo = null;
	private Handler handler = null;
	private Activity activity = null;
	private CompleteCallBack callBack = null;

	public void setLogo(String _fileLandscape, String _filePortrait, int _time,
			int _bkColor) {
		filePortrait = _filePortrait;
		fileLandscape = _fileLandscape;
		time = (_time <= 0) ? 0 : _time;
		bkColor = _bkColor;
	}

	public void setActivity(Activity _activity) {
		activity = _activity;
	}

	public void showLogo(final CompleteCallBack _callBack) {
		if (isShow) {
			return;
		}
		// The callback is stored before the pending-timer check, so a second showLogo while the
		// timer runs replaces the first callback, and the first one never runs.
		callBack = _callBack;
		if (handler != null) {
			return;
		}
		LogUtil.i(TAG, new StringBuilder("show logo, file = ").append(file)
				.append(", time = ").append(time).toString());
		if (setImage()) {
			handler = new Handler();
			Runnable run = new Runnable() {
				@Override
				public void run() {
					LogUtil.i(TAG, "show logo time over!");
					// The Handler uses the looper of the thread that called showLogo, so the
					// callback and dialog work is passed on to the activity's UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (callBack != null) {
								callBack.onComplete();
								callBack = null;
							}
							if (dlgLogo != null) {
								dlgLogo.dismiss();
								dlgLogo = null;
							}
							handler = null;
							isShow = true;
						}
					});
				}
			};
			handler.postDelayed(run, time);
			if (handler == null || run == null) {
				LogUtil.i(TAG, new StringBuilder(
						"begin show logo, create timer failed!, ").append(
						handler == null).append(",").append(run == null)
						.toString());
				return;
			}
			LogUtil.i(TAG, "begin show logo");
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

	@SuppressLint("NewApi")
	private boolean setImage() {
		Drawable bkDrawable = null;
		InputStream is = null;
		try {
			if (time <= 0 || activity == null) {
				return false;
			}
			Configuration cf = activity.getResources().getConfiguration();
			int ori = cf.orientation;
			// Only landscape or portrait with a non-null file name opens a stream. Any other
			// orientation, or a failed open (caught and printed below), leaves the stream null,
			// and the method returns false.
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				if (fileLandscape != null) {
					is = activity.getAssets().open(fileLandscape);
				}
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				if (filePortrait != null) {
					is = activity.getAssets().open(filePortrait);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (is != null) {
			bkDrawable = new BitmapDrawable(activity.getResources(),
					BitmapFactory.decodeStream(is));
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		ImageView image = new ImageView(activity);
		image.setBackgroundColor(bkColor);
		image.setImageDrawable(bkDrawable);
		image.setScaleType(ScaleType.FIT_CENTER);
		dlgLogo = new Dialog(activity);
		dlgLogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgLogo.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dlgLogo.setContentView(image, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// Back presses cannot close the dialog, and its window background is transparent, so only
		// the image view and its bkColor fill show until the timer or hideLogo ends it.
		dlgLogo.setCancelable(false);
		dlgLogo.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dlgLogo.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		dlgLogo.show();
		return true;
	}

	public void hideLogo() {
		// Ends the logo before the timer does. callBack is cleared here, so the still-pending
		// timed task finds it null and does not run it a second time.
		if (isShow) {
			Log.e(TAG, "logo image is closed!");
			return;
		}
		if (dlgLogo != null) {
			dlgLogo.dismiss();
			dlgLogo = null;
		}
		if (callBack != null) {
			callBack.onComplete();
			callBack = null;
		}
		isShow = true;
	}
}
