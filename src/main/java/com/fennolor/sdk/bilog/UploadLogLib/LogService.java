/*
 * Bound service that sends cached logs from the main looper. start() posts sendTask once, and each
 * run calls UploadLog.sendLog() and schedules itself again after SEND_PERIOD ms. setScreen(true)
 * stops the chain, and setScreen(false) restarts it only if start() was called before.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * 旧发送方式：绑定后start()定时发送缓存的日志；锁屏(setScreen(true))时暂停，解锁后恢复
 */
public class LogService extends Service {

	public static final long SEND_PERIOD = 10000;

	private final ZlBinder binder = new ZlBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started = false;
	private boolean screenOff = false;

	public class ZlBinder extends Binder {
		public LogService getService() {
			return LogService.this;
		}
	}

	private final Runnable sendTask = new Runnable() {
		@Override
		public void run() {
			if (screenOff) {
				return;
			}
			UploadLog.getInstance().sendLog();
			handler.postDelayed(this, SEND_PERIOD);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(sendTask);
		}
	}

	public void setScreen(boolean off) {
		screenOff = off;
		// Removing before posting keeps at most one sendTask queued, however often setScreen is
		// called.
		handler.removeCallbacks(sendTask);
		if (!off && started) {
			handler.post(sendTask);
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(sendTask);
		super.onDestroy();
	}
}
