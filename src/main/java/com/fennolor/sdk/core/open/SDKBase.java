/*
 * Holds the one channel SDK object for the process. getInstance reads "sdkClass" from unisdk.ini
 * and creates that class by reflection through its no-argument constructor. Each public call
 * (init, login, logout, pay) stores its callback, rereads the config into initConfig, loginConfig
 * and payConfig, then hands off to the subclass's *Impl method. The subclass reports back through
 * the protected result methods, which reach only the callback stored most recently for that kind.
 * The activity, account and child id are state that every later call shares.
 */
package com.fennolor.sdk.core.open;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.fennolor.nx.bilogutil.NXBiLogUtil;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The channel-independent SDK: one channel subclass, named by unisdk.ini's "sdkClass", does the
 * work in its *Impl methods and reports back through the protected result calls.
 */
public abstract class SDKBase {
	private static final String TAG = SDKBase.class.getName();
	/**
	 * Set on the first getInstance and not reset afterwards.
	 */
	private static SDKBase instance = null;

	public enum UserInfoType {
		CREATE_ROLE, ENTER_GAME, LEVEL_UP
	}

	private Activity activity;
	private int channelChildid;
	private boolean init = false;
	private final Account account = new Account();
	private Map<String, Param> initConfig;
	private Map<String, Param> loginConfig;
	private Map<String, Param> payConfig;
	private SDKInterface.InitCallBack initCallBack;
	private SDKInterface.LoginCallBack loginCallBack;
	private SDKInterface.LogoutCallBack logoutCallBack;
	private SDKInterface.PayCallBack payCallBack;

	/**
	 * Creates the channel once; every call makes the given activity the current one.
	 */
	public static synchronized SDKBase getInstance(Activity activity) {
		if (instance == null) {
			try {
				// Any failure here, such as a missing file, key or class, or a class that is not
				// an SDKBase, becomes a RuntimeException.
				String sdkClass = ConfigReader.readConfig(activity).getString("sdkClass");
				instance = (SDKBase) Class.forName(sdkClass).newInstance();
			} catch (Exception e) {
				throw new RuntimeException("cannot create the sdk class of " + ConfigReader.CONFIG_FILE, e);
			}
		}
		// Runs on every call, so the activity passed in last is the one that getActivity and
		// onNewIntent use.
		instance.activity = activity;
		return instance;
	}

	public abstract int getChannelId();

	public abstract String getChannelName();

	protected abstract String getVersion();

	public abstract String getPayInfo(String param);

	public abstract String getChannelAppid();

	protected abstract ConfigReader getConfigReader();

	protected abstract void initImpl();

	protected abstract void doLoginImpl();

	protected abstract void doLogoutImpl();

	protected abstract void doPayImpl(OrderParams orderParams);

	private void readConfig() {
		ConfigReader reader = getConfigReader();
		reader.read();
		initConfig = reader.getInitParams();
		loginConfig = reader.getLoginParams();
		payConfig = reader.getPayParams();
	}

	public void init(int childId, SDKInterface.InitCallBack callBack) {
		LogUtil.i(TAG, "init " + getChannelName() + " " + getVersion() + ", child " + childId);
		channelChildid = childId;
		// Reset here, so isInit() stays false until the channel calls initSucceed for this init.
		init = false;
		initCallBack = callBack;
		readConfig();
		initImpl();
	}

	public void login(SDKInterface.LoginCallBack callBack) {
		loginCallBack = callBack;
		// Rereading here lets login run even when init has not loaded the config first.
		readConfig();
		doLoginImpl();
	}

	public void logout(SDKInterface.LogoutCallBack callBack) {
		logoutCallBack = callBack;
		readConfig();
		doLogoutImpl();
	}

	public void pay(OrderParams orderParams, SDKInterface.PayCallBack callBack) {
		payCallBack = callBack;
		readConfig();
		doPayImpl(orderParams);
	}

	protected void initSucceed(String info) {
		// Only this method sets init to true.
		init = true;
		if (initCallBack != null) {
			initCallBack.initSucceed(info);
		}
	}

	protected void loginSucceed(String info) {
		if (loginCallBack != null) {
			loginCallBack.loginSucceed(info);
		}
	}

	protected void loginFailed(String reason) {
		if (loginCallBack != null) {
			loginCallBack.loginFailed(reason);
		}
	}

	protected void logoutSucceed() {
		// The account is cleared before the callback runs, so inside logoutSucceed the game
		// already sees an empty token and user id.
		account.setToken("");
		account.setUserId("");
		if (logoutCallBack != null) {
			logoutCallBack.logoutSucceed();
		}
	}

	protected void paySucceed(String info) {
		if (payCallBack != null) {
			payCallBack.paySucceed(info);
		}
	}

	protected void payFailed(String reason) {
		if (payCallBack != null) {
			payCallBack.payFailed(reason);
		}
	}

	protected void payCancelled(String reason) {
		if (payCallBack != null) {
			payCallBack.payCancelled(reason);
		}
	}

	public boolean isInit() {
		return init;
	}

	public Map<String, Param> getInitConfig() {
		return initConfig;
	}

	public Map<String, Param> getLoginConfig() {
		return loginConfig;
	}

	public Map<String, Param> getPayConfig() {
		return payConfig;
	}

	public Activity getActivity() {
		return activity;
	}

	public int getChannelChildid() {
		return channelChildid;
	}

	public Account getAccount() {
		return account;
	}

	public String getAppid() {
		// Requires the config to have been read by init, login, logout or pay, and requires the
		// init section to contain appId.
		return initConfig.get("appId").getStringValue();
	}

	/**
	 * Tells the BI log who plays: the logged-in user, the role, its server and level.
	 */
	public void submitUserInfo(UserInfoType type, UserInfo userInfo, SDKInterface.CompleteCallBack callBack) {
		LogUtil.i(TAG, "submitUserInfo " + type);
		// Comes from the shared account, so it is empty until something sets it through
		// getAccount(), and empty again after logout.
		NXBiLogUtil.NotifyUserId(account.getUserId());
		NXBiLogUtil.NotifyRoleId(userInfo.getRoleId());
		NXBiLogUtil.NotifyServerId(userInfo.getServerId());
		NXBiLogUtil.NotifyRoleLevel(userInfo.getRoleLevel());
		if (callBack != null) {
			// The callback runs synchronously on the caller's thread, after all four
			// notifications.
			callBack.onComplete();
		}
	}

	/**
	 * Answers whether the channel handled the key; the base class handles none.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event, SDKInterface.CompleteCallBack callBack) {
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack callback) {
		LogUtil.d(TAG, "onActivityResult " + requestCode + ", " + resultCode);
		if (callback != null) {
			callback.onComplete();
		}
	}

	public void onNewIntent(Intent intent) {
		// Replaces the current activity's intent, so later getIntent calls see the new one.
		activity.setIntent(intent);
	}

	public String customAction(String actionCode, HashMap<String, String> params, SDKInterface.CustomActionCallBack customActionCallback) {
		// The base class logs every action code as unknown and returns an empty string without
		// calling the callback; subclasses override this for their own actions.
		LogUtil.e(TAG, "unknown action " + actionCode);
		return "";
	}
}
