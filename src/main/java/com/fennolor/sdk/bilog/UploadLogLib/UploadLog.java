/*
 * Keeps one shared logger that caches log messages in a MsgOperation store backed by
 * SharedPreferences and posts them over HTTP to one of two URLs, retrying on the second and
 * reordering the pair with swapUrl. init must succeed first, since it sets the static mContext
 * that every other call checks or uses. init also picks one of two modes. In immediate mode (the
 * default) an UploadAsyncTask runs syncSendLog after each logMsg. In the old mode, chosen when a
 * marker file exists, LogService is bound and screen broadcasts switch its screen state.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * DESCRIPTION :系统处理类
 */
public class UploadLog {

	/**
	 * Also names the SharedPreferences file that init opens for the message cache.
	 */
	public final static String TAG = UploadLog.class.getSimpleName();

	/**
	 * Static, and non-null means init has completed; init does its setup only while this is null,
	 * and onDestroy clears it only in the old service mode.
	 */
	private static Context mContext;

	/**
	 * Primary and fallback upload URLs; swapUrl exchanges them, so the order changes after
	 * fallbacks and later sends follow the new order.
	 */
	private String logUrl1 = "";
	private String logUrl2 = "";

	/** 日志发送地址的host */
	private String logHost = "";

	private String gameId = "";
	private String deviceId = "";
	/**
	 * Set in init to the MD5 of deviceId with every '?' removed, not read from network hardware.
	 */
	private String macAddress = ""; //mac地址 
	private String devSystem = ""; //设备操作系
	private String devModel = ""; //设备型号
	private int screenWidth = 0; //屏幕宽度
	private int screenHeight = 0; //屏幕高度
	private String resolution = "";

	/**
	 * Set only when LogService binds in the old mode; stays null in immediate mode, so the screen
	 * receiver drops its events.
	 */
	private LogService mService;
	private MsgOperation msgOperation = null;
	/**
	 * Created only by init in immediate mode; logMsg dereferences it when immediateSend is true.
	 */
	private UploadAsyncTask uploadAsyncTask = null;
	/**
	 * Replaced in init by useImmediateSend before onCreate runs, because onCreate and onDestroy
	 * branch on it.
	 */
	private boolean immediateSend = true;

	/**
	 * Holder idiom: the instance is built when getInstance first loads this class, and class
	 * initialization makes that single creation thread-safe.
	 */
	private static final class SingletonHolder {
		private static UploadLog instance = new UploadLog();
	}

	public static UploadLog getInstance() {
		return SingletonHolder.instance;
	}

	private UploadLog() {}

	private Intent intent;

	/**
	 * The cast assumes the binder comes from the in-process LogService; start() is called on each
	 * connection.
	 */
	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogService.ZlBinder binder = (LogService.ZlBinder) service;
			mService = binder.getService();
			mService.start();
		}
	};

	/**
	 * 增加Screen状态监听，当Screen状态变化时进行相关业务处理
	 */
	private void startScreenBroadcastReceiver() {
		// Registers on mContext, so it needs init to have set the context; onDestroy unregisters
		// the same receiver.
		IntentFilter screenStateFilter = new IntentFilter();
		screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(screenBroadcastReceiver, screenStateFilter);
	}

	/**
	 * Screen off calls setScreen(true), unlock (USER_PRESENT) calls setScreen(false), and screen
	 * on only logs, since the device may still be locked then.
	 */
	private BroadcastReceiver screenBroadcastReceiver = new BroadcastReceiver() {

		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				Log.e(TAG, "UploadLog intent is null");
				return;
			}
			action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				Log.e(TAG, "UploadLog action is null");
				return;
			}
			if (mService == null) {
				Log.e(TAG, "UploadLog mService is null");
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
				Log.i(TAG, "UploadLog Screen 开屏");

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				Log.i(TAG, "UploadLog Screen 锁屏");
				mService.setScreen(true);
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
				Log.i(TAG, "UploadLog Screen 解锁");
				mService.setScreen(false);

			}
		}
	};

	/**
	 * BI日志初始化
	 * 
	 * @param context
	 * @param gameId 游戏id
	 * @param logUrl1 发送地址1
	 * @param logUrl2 发送地址2
	 * @return true成功 false:失败
	 */
	public boolean init(Context context, String gameId, String logUrl1, String logUrl2) {
		boolean success = false;

		
		// Both URLs must be non-empty and context non-null; gameId is not checked. If already
		// initialized, the else-if skips everything and false is returned.
		if (context == null || logUrl1 == null || "".equals(logUrl1) || logUrl2 == null || "".equals(logUrl2)) {
			Log.e(TAG, "初始化错误！");
		} else if (mContext == null) {

			mContext = context;
			SharedPreferences sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			if (sharedPreferences == null) {
				mContext = null;
				Log.e(TAG, "初始化错误！");
			} else {
				this.logUrl1 = logUrl1;
				this.logUrl2 = logUrl2;

				// Host is taken from logUrl1, or from logUrl2 when the first yields null; both
				// sends pass this same host whichever URL is used.
				logHost = getHost(logUrl1);
				if (logHost == null) {
					logHost = getHost(logUrl2);
				}
				this.gameId = gameId;
				devModel = SystemUtil.getDeviceModel();
				devSystem = SystemUtil.getDeviceSystem();

				// The store is created and loaded before the mode check, so messages saved earlier
				// are pending before any upload starts.
				msgOperation = new MsgOperation(sharedPreferences);
				msgOperation.loadData();
				immediateSend = useImmediateSend();
				onCreate();
				deviceId = SystemUtil.getDeviceId(context);
				// Example: a device id "ab?cd" becomes "abcd" before hashing; a null id makes
				// split throw, leaving macAddress empty.
				try {
					StringBuilder sb = new StringBuilder();
					String[] str = deviceId.split("\\?");
					for (String s : str) {
						sb.append(s);
					}
					macAddress = SystemUtil.md5(sb.toString());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "init get macAddress error!");
					macAddress = "";
				}
				resolution = SystemUtil.getResolution(mContext);
				Log.i(TAG, "logUrl1:" + logUrl1);
				Log.i(TAG, "logUrl2:" + logUrl2);
				Log.i(TAG, "gameId:" + gameId);
				Log.i(TAG, "devModel:" + devModel);
				Log.i(TAG, "devSystem:" + devSystem);
				Log.i(TAG, "deviceId:" + deviceId);
				Log.i(TAG, "macAddress:" + macAddress);
				Log.i(TAG, "init succeed !");
				// Immediate mode sets the static MsgOperation max line to 1 and starts the task at
				// once so previously loaded messages get sent.
				if(immediateSend){
					MsgOperation.setMaxLine(1);//立即发送
					uploadAsyncTask = new UploadAsyncTask();
					uploadAsyncTask.execute();
				}
				success = true;
			}
		}
		return success;
	}

	/**
	 * executeTask reports whether syncSendLog sent a batch (or found none), and isTaskFinish
	 * reports whether no cached messages remain.
	 */
	private class UploadAsyncTask extends BiAsyncTask {

		@Override
		protected boolean executeTask() {
			return syncSendLog();
		}

		@Override
		protected boolean isTaskFinish() {
			Log.i(TAG, "msgOperation.isEmpty()=" + msgOperation.isEmpty());
			return msgOperation == null || msgOperation.isEmpty();
		}

	}

	/**
	 * 解析host地址
	 * @param url 日志地址
	 * @return host
	 */
	private static String getHost(String url) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}

		String[] temp = url.split("/", -1);
		// "scheme://host[:port]/path" splits into "scheme:", "", "host[:port]", ...; fewer than
		// three parts give null.
		if (temp == null || temp.length <= 2) {
			return null;
		}
		// Without a scheme the third segment is returned instead, e.g. "a/b/c" gives "c", while
		// "a/b" has two parts and gives null.
		return temp[2];
	}

	/**
	 * Standalone check that prints the host parsed from a sample URL.
	 */
	public static void main(String[] args) {
		System.out.println(getHost("https://log.vendor.example/clientBiLog"));
	}

	/**
	 * 获取屏幕宽带
	 * 
	 * @return
	 */
	public int getScreenWidth() {
		// Zero marks "not read yet"; if SystemUtil also returns 0, it is queried again on each
		// call.
		if (screenWidth == 0) {
			screenWidth = SystemUtil.getScreenWidthSize(mContext);
		}
		return screenWidth;
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return
	 */
	public int getScreenHeight() {
		if (screenHeight == 0) {
			screenHeight = SystemUtil.getScreenHeightSize(mContext);
		}
		return screenHeight;
	}

	/**
	 * 获取手机型号
	 */
	public String getDeviceModel() {
		if (TextUtils.isEmpty(devModel)) {
			devModel = SystemUtil.getDeviceModel();
		}
		return devModel;
	}

	/**
	 * 获取手机系统版本号
	 */
	public String getDeviceSystem() {
		if (TextUtils.isEmpty(devSystem)) {
			devSystem = SystemUtil.getDeviceSystem();
		}
		return devSystem;
	}

	/**
	 * 获取设备信息
	 * @param needMd5: 未使用
	 */
	public String getDeviceId(boolean needMd5) {
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = SystemUtil.getDeviceId(mContext);
		}
		return deviceId;
	}

	/**
	 * 获取设备信息
	 * 
	 */
	public String getDeviceId() {
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = SystemUtil.getDeviceId(mContext);
		}
		return deviceId;
	}

	/**
	 * 获取mac地址
	 */
	public String getMacAddress() {
		if (TextUtils.isEmpty(macAddress)) {
			// This fallback hashes the raw device id without removing '?' characters as init does,
			// so the two paths can give different values.
			macAddress = SystemUtil.md5(getDeviceId());
		}
		return macAddress;
	}

	/**
	 * 获取网络信息
	 * 
	 * @return
	 */
	public String getNetWorkType() {
		// Not cached: network type can change, so it is read each call.
		return SystemUtil.getNetWorkType(mContext);
	}

	/**
	 * 获取屏幕分辨率
	 * 
	 * @return
	 */
	public String getResolution() {
		if (TextUtils.isEmpty(resolution)) {
			resolution = SystemUtil.getResolution(mContext);
		}
		return resolution;
	}

	/**
	 * 交换发送域名地址
	 */
	public void swapUrl() {
		String temp = logUrl1;
		logUrl1 = logUrl2;
		logUrl2 = temp;
	}

	/**
	 * 释放Sdk使用的内存资源
	 */
	public void unInit() {
		this.onDestroy();
	}

	/**
	 * 
	 * BI日志，并异步的发送请求保存到服务器
	 * 
	 * @param msg 日志字符串
	 */
	public void logMsg(String msg) {
		// Uses "0" as the server id.
		logMsg("0", msg);
	}

	/**
	 * 
	 * BI日志，并异步的发送请求保存到服务器
	 * 
	 * @param msg 日志字符串
	 * @param serverId 服务器id
	 */
	public void logMsg(String serverId, String msg) {
		Log.i(TAG, "logMsg begin msg=" + msg);
		if (mContext == null) {
			Log.e(TAG, "请先初始化！");
		} else if (msg != null && !("".equals(msg))) {
			
			if(immediateSend){
				// Adding to the cache locks the object returned by the upload task's getThread().
				// This call dereferences uploadAsyncTask, which init creates only in immediate
				// mode.
				synchronized (uploadAsyncTask.getThread()) {
					msgOperation.addCacheLogMsg(msg);
				}
			}else{
				msgOperation.addCacheLogMsg(msg);
			}
			
			// Each accepted message restarts the upload task so the cache is drained without an
			// explicit send call.
			if(immediateSend) uploadAsyncTask.execute();
		} else {
			Log.e(TAG, "发送数据为空！");
		}
	}

	/**
	 * 立即发送数据
	 */
	public void sendLog() {
		// Asynchronous variant: tries logUrl1, and on error posts the same MsgInfo to logUrl2; a
		// successful response deletes it from the store, and exceptions are only logged.
		try {
			msgOperation.flushCacheLogMsg();
			final MsgInfo msgInfo = msgOperation.getMsgInfo();
			if (msgInfo != null) {
				msgInfo.setGameId(gameId);
				HttpRequestUtil.startHttpPostRequest(logUrl1, logHost, msgInfo, new HttpRequestResponseListener() {

					@Override
					public void onResponse(String returnMsg, MsgInfo info) {
						Log.i(TAG, "sendLog 发送数成功：key=" + msgInfo.getMsgKey());
						msgOperation.deleteSendedMsg(msgInfo);
					}

					@Override
					public void onError(String error, MsgInfo info) {
						Log.i(TAG, "sendLog logUrl2 startHttpPostRequest ....");
						HttpRequestUtil.startHttpPostRequest(logUrl2, logHost, msgInfo, new HttpRequestResponseListener() {

							@Override
							public void onResponse(String returnMsg, MsgInfo info) {
								Log.i(TAG, "sendLog 发送数成功：key=" + msgInfo.getMsgKey());
								msgOperation.deleteSendedMsg(msgInfo);
							}

							@Override
							public void onError(String error, MsgInfo info) {
								Log.e(TAG, "sendLog 发送数据失败：错误码" + error + "发送的信息：" + msgInfo.getMsgKey());
							}
						});
						// Runs right after the fallback request starts, before its result, so the
						// next send begins with the former fallback URL even if it also fails.
						swapUrl();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.valueOf(e.getMessage()));
		}

	}

	/**
	 * Immediate mode uses the blocking syncSendLog, which per its note must not run on the main
	 * thread; the old mode uses the callback-based sendLog.
	 */
	public void uniSendLog() {
		if(immediateSend){
			syncSendLog();
		}else{
			sendLog();
		}
	}
	
	/**
	 *  sendLog立即发送数据
	 *  syncSendLog在异步线程中发送数据
	 *  
	 *  说明：调用syncSendLog，必须在异步线程中。否则会报NetworkOnMainThreadException异常。
	 *   
	 *  @return 是否发送成功
	 *  
	 */
	public boolean syncSendLog() {
		// Returns true when nothing is pending or a send succeeded, and false when both URLs fail
		// or an exception occurs. Unlike sendLog, URLs are swapped only after logUrl2 succeeds,
		// putting the working URL first.
		boolean isSuccess = true;
		try {
			msgOperation.flushCacheLogMsg();
			MsgInfo msgInfo = msgOperation.getMsgInfo();
			if (msgInfo == null) {
				return isSuccess;
			}

			msgInfo.setGameId(gameId);
			if (HttpRequestUtil.synchSendHttpPostMsg(logUrl1, logHost, msgInfo)) {
				Log.i(TAG, "syncSendLog 发送数成功：key=" + msgInfo.getMsgKey());
				msgOperation.deleteSendedMsg(msgInfo);
				return isSuccess;
			} else {
				Log.i(TAG, "syncSendLog logUrl1 failed....");
				Log.i(TAG, "syncSendLog logUrl2 startHttpPostRequest ....");

				if (HttpRequestUtil.synchSendHttpPostMsg(logUrl2, logHost, msgInfo)) {
					swapUrl();
					Log.i(TAG, "syncSendLog 发送数成功：key=" + msgInfo.getMsgKey());
					msgOperation.deleteSendedMsg(msgInfo);
					return isSuccess;
				} else {
					Log.i(TAG, "syncSendLog logUrl2 failed....");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return false;

	}

	/**
	 * 创建
	 */
	public void onCreate() {
		// Only the old mode binds LogService (BIND_AUTO_CREATE creates it if needed) and listens
		// for screen changes; in immediate mode nothing is set up here.
		if (null == mContext) {
			Log.e(TAG, "UploadLog mContext is null");
		} else if (!immediateSend) {
			intent = new Intent(mContext, LogService.class);
			mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
			startScreenBroadcastReceiver();
		}
	}

	/**
	 * 销毁
	 */
	public void onDestroy() {
		// 停止发送，在此处释放相关的资源
		if (null != mContext && !immediateSend) {
			// In immediate mode this branch is skipped, mContext stays set, and a later init call
			// returns false without reinitializing.
			mContext.unbindService(mConn);
			mContext.unregisterReceiver(screenBroadcastReceiver);
			mContext = null;
		}
		Log.i(TAG, "停止UploadLog客户端发送日志！");
	}
	
	/**
	 * 获取bilog的版本号
	 */
	public static String getBiVersion() {
		// Fixed version string of this logging library.
		return "1.0.1";
	}

	public static Context getContext() {
		return mContext;
	}
	
	
	/**
	 * Returns false (old service mode) only when use_old_bilog.txt exists in the app's external
	 * files directory; no context, no external directory or an exception all give true.
	 */
	private boolean useImmediateSend(){
		if(null != mContext){
			Log.i(TAG, "check bilog send way");
			try{
				File externalDir = mContext.getExternalFilesDir(null);
				if(externalDir != null){
					File f = new File(externalDir.getAbsolutePath()+File.separator+"use_old_bilog.txt");
					if(f.exists()){
						Log.i(TAG, "use old send way");
						return false;
					}
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		Log.i(TAG, "use immediate send way");
		return true;
	}
}
