/*
 * Checks the channel adapter's init, login, logout, pay, custom actions and pass-through calls by
 * the callbacks it records in heard. Each test clears the SDKBase singleton, starts a new
 * GameServer and builds a new activity, so request counts start at zero. initSdk is the usual
 * first step and leaves heard empty. The helpers read Robolectric's log and started-activity
 * records to check effects that make no callback.
 */
package com.fennolor.unisdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.open.UserInfo;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.http.ZLHttpResponse;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.GuestLoginResponse;
import com.fennolor.sdk.plugin.ZLFirstLoginActivity;
import com.fennolor.sdk.plugin.ZLGuestLoginSecureActivity;
import com.fennolor.stubserver.GameServer;
import com.kochava.base.Tracker;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The channel adapter driven through SDKBase on a plain activity, the stand-in server on 18080. */
@RunWith(RobolectricTestRunner.class)
public class FennolorSDKTest implements SDKInterface.InitCallBack, SDKInterface.LoginCallBack,
		SDKInterface.LogoutCallBack, SDKInterface.PayCallBack, SDKInterface.CompleteCallBack {
	private GameServer server;
	private Activity activity;
	private SDKBase sdk;
	/**
	 * Synchronized so the test thread's reads do not race with callbacks added from another
	 * thread.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	public void initSucceed(String info) { heard.add("init"); }
	public void loginSucceed(String info) { heard.add("login"); }
	public void loginFailed(String reason) { heard.add("loginFailed"); }
	public void logoutSucceed() { heard.add("logout"); }
	public void paySucceed(String info) { heard.add("paid"); }
	public void payFailed(String reason) { heard.add("payFailed"); }
	public void payCancelled(String reason) { heard.add("payCancelled"); }
	public void onComplete() { heard.add("complete"); }

	@Before
	public void setUp() throws Exception {
		freshInstance();
		server = new GameServer(18080);
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = SDKBase.getInstance(activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** As on a new launch: the next getInstance creates the channel again. */
	private static void freshInstance() throws Exception {
		// Clears the private static instance field by reflection, so the next getInstance builds
		// the channel anew.
		Field f = SDKBase.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static void waitFor(BooleanSupplier c) {
		// Runs 300 rounds of idle and a 10 ms sleep, about three seconds, before the final assert.
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		assertTrue(c.getAsBoolean());
	}

	private static void settle() throws InterruptedException {
		// A fixed pause and then an idle, so callbacks that arrive late are in heard before a test
		// asserts it holds nothing more.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void initSdk() throws Exception {
		sdk.init(0, this);
		waitFor(() -> heard.size() > 0);
		settle();
		assertEquals(Arrays.asList("init"), heard);
		heard.clear();
	}

	/**
	 * Pairs the arguments as key then value, so act("a", "k", "v") passes {k=v}. An odd count
	 * throws at kv[i + 1].
	 */
	private String act(String action, String... kv) {
		HashMap<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return sdk.customAction(action, p, null);
	}

	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(msg)) {
				return true;
			}
		}
		return false;
	}

	private static long initFailures() {
		// Counts log lines under the plugin's tag that report a failed /api/init call.
		return ShadowLog.getLogsForTag(FennoLorSDK.TAG).stream().filter(l -> l.msg.contains("/api/init failed")).count();
	}

	private String nextStarted() {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void initSucceedsOnceAndServerDownRetriesOnce() throws Exception {
		initSdk();
		assertTrue(sdk.isInit());
		assertEquals(1, server.requestCount("/api/init"));

		server.stop();
		sdk.init(0, this);
		// With the server down, init makes no callback at all and isInit stays false.
		assertFalse(sdk.isInit());
		// each FennoLorSDK.init tries the main and the backup URL: the first try and one retry
		waitFor(() -> initFailures() >= 4);
		settle();
		assertEquals(4, initFailures());
		assertTrue(heard.isEmpty());
		assertFalse(sdk.isInit());
	}

	@Test
	public void loginRoutesSetsAccountAndLogsOut() throws Exception {
		initSdk();
		sdk.login(this);
		Intent first = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZLFirstLoginActivity.class.getName(), first.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(ZLFirstLoginActivity.class, first).setup().get();
		screen.findViewById(FennoLorSDK.getResourceId("button_quick")).performClick();
		waitFor(() -> heard.size() > 0);
		assertEquals(Arrays.asList("login"), heard);
		// The channel token is the plugin access token with "$sdk$1.0$1001" appended, 1001 being
		// the app id that getAppId also returns.
		assertEquals(FennoLorSDK.getAccessToken() + "$sdk$1.0$1001", sdk.getAccount().getToken());
		assertEquals(FennoLorSDK.getUserId() + "$fennolor", sdk.getAccount().getUserId());
		assertEquals("guest", act("getShowType"));

		act("userCenter");
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.fennolor.WebViewActivity", page.getComponent().getClassName());
		assertEquals("SimpleURL", page.getStringExtra("type"));
		// The user-center URL carries the app id, the plugin user id as openid, and the access
		// token.
		assertEquals("http://127.0.0.1:18080/usercenter?appid=1001&openid=" + FennoLorSDK.getUserId() + "&token="
				+ FennoLorSDK.getAccessToken(), page.getStringExtra("url"));

		// a guest is saved now, yet later logins use start; a new instance's first one uses quickStart
		sdk.login(this);
		assertEquals(ZLFirstLoginActivity.class.getName(), nextStarted());
		freshInstance();
		SDKBase.getInstance(activity).login(this);
		assertEquals(ZLGuestLoginSecureActivity.class.getName(), nextStarted());

		// a login reply that the SDK takes but the channel can't parse (no showtype) fails the login
		heard.clear();
		Method deliver = ZLHttpResponse.class.getDeclaredMethod("deliver", String.class);
		deliver.setAccessible(true);
		// deliver is invoked by reflection with a reply that has a token and a user id but no
		// showtype.
		deliver.invoke(new GuestLoginResponse(activity), "{\"code\":0,\"accountinfo\":\"{\\\"token\\\":\\\"t\\\",\\\"userid\\\":\\\"u\\\"}\"}");
		settle();
		sdk.logout(this);
		assertEquals(Arrays.asList("loginFailed", "logout"), heard);
		// Logout empties the account token.
		assertEquals("", sdk.getAccount().getToken());
	}

	@Test
	public void payWithoutNotifyUrlFailsBeforeSending() throws Exception {
		initSdk();
		// The extra JSON has a RoleId but no NotifyUrl, so the order ends in payFailed and
		// /api/create_order is never called.
		sdk.pay(new OrderParams("gold_1", "order-1", 100, 2, "{\"RoleId\":\"r1\"}"), this);
		settle();
		assertEquals(Arrays.asList("payFailed"), heard);
		assertEquals(0, server.requestCount("/api/create_order"));
	}

	@Test
	public void customActions() throws Exception {
		initSdk();
		assertEquals("true", act("isOverseas"));
		assertEquals("zloong", act("GetLoginType"));
		assertEquals("1001", act("getAppId"));

		// A real temporary file gives imageUrl an existing path.
		File image = File.createTempFile("share", ".png");
		String[] share = {"imageUrl", image.getPath(), "title", "Fleet", "description", "d",
				"targetUrl", "http://game.invalid/", "platform", "facebook"};
		assertEquals("", act("shareGameApp", share));
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// The share opens a chooser for result with request code 3002. The chooser wraps a send
		// intent whose text is the title and target URL joined by a space.
		assertEquals(3002, chooser.requestCode);
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Fleet http://game.invalid/", send.getStringExtra(Intent.EXTRA_TEXT));
		// Index 5 holds the description value. An empty description stops the share, so no chooser
		// opens and an error is logged.
		share[5] = "";
		act("shareGameApp", share);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(logged("fennolor", "share params error"));

		Field roleId = FennoLorSDK.class.getDeclaredField("sRoleId");
		roleId.setAccessible(true);
		assertEquals("", act("setSubmitExtendInfo", "RoleId", "r7"));
		assertEquals("", act("setSubmitExtendInfo"));
		// The call without a RoleId keeps the earlier value r7 and only logs.
		assertEquals("r7", roleId.get(null));
		assertTrue(logged("fennolor", "submitExtendInfo RoleId can not found"));

		act("traceEvent", "event", "level_up", "value", "5");
		act("traceEvent", "event", "first_buy");
		// A trace with no value is recorded with an empty part after the bar.
		assertTrue(Tracker.sentEvents().containsAll(Arrays.asList("level_up|5", "first_buy|")));

		// An unknown action returns an empty string and is logged under SDKBase's class name.
		assertEquals("", act("noSuchAction"));
		assertTrue(logged(SDKBase.class.getName(), "unknown action noSuchAction"));
	}

	@Test
	public void keysActivityResultUserInfoAndAppid() throws Exception {
		initSdk();
		assertEquals("1001", sdk.getChannelAppid());
		// Neither key is handled by the channel here, and no callback is made.
		assertFalse(sdk.onKeyDown(KeyEvent.KEYCODE_BACK, null, this));
		assertFalse(sdk.onKeyDown(KeyEvent.KEYCODE_MENU, null, this));
		assertTrue(heard.isEmpty());
		new CInterface(activity);
		CInterface.SDKonKeyDown(KeyEvent.KEYCODE_BACK, null, this);
		// Request code 3002 is the share chooser's code from customActions.
		sdk.onActivityResult(3002, Activity.RESULT_OK, new Intent(), this);
		sdk.submitUserInfo(SDKBase.UserInfoType.ENTER_GAME, new UserInfo("r1", "s1", 3), this);
		// The CInterface key call, the activity result and submitUserInfo each end in one
		// onComplete.
		assertEquals(Arrays.asList("complete", "complete", "complete"), heard);
	}
}
