/*
 * Before each test a new plain activity gets the SDK initialised and polled until ready. The
 * callback methods turn each login or pay result into one line in events. waitFor, next and click
 * push the main looper forward so posted work and screen launches can be checked, and guestLogin
 * chains them.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.stubserver.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's SDK initialised on a plain activity, the stand-in server on 18080, callbacks recorded. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase implements SDKInterface.LoginCallBack, SDKInterface.PayCallBack {
	/**
	 * Static and started once per class, so request counts keep growing across that class's tests.
	 */
	static GameServer server;
	Activity host;
	SDKBase sdk;
	final List<String> events = new ArrayList<String>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new GameServer(18080);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void initSdk() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = SDKBase.getInstance(host);
		// Init gets no callback, so readiness is polled through isInit instead.
		sdk.init(0, null);
		waitFor(() -> sdk.isInit());
	}

	public void loginSucceed(String info) { events.add("login " + sdk.getAccount().getUserId()); }
	public void loginFailed(String reason) { events.add("loginFailed"); }
	public void paySucceed(String info) { events.add("paid"); }
	public void payFailed(String reason) { events.add("payFailed"); }
	public void payCancelled(String reason) { events.add("payCancelled"); }

	/**
	 * Idles the main looper and sleeps 10 ms up to 500 times, letting server replies and posted
	 * callbacks arrive, then fails if the condition is still false.
	 */
	static void waitFor(BooleanSupplier c) {
		for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		assertTrue(c.getAsBoolean());
	}

	/**
	 * Consumes the next activity the application started, checks its class and builds it from that
	 * same intent, so the intent's extras reach the new screen.
	 */
	static <T extends Activity> T next(Class<T> cls) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * Idling after the click runs work the click handler posted to the main looper.
	 */
	static void click(Activity a, String id) {
		a.findViewById(FennoLorSDK.getResourceId(id)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in as a new guest through the first-login screen; answers the login event. */
	String guestLogin() {
		// Taking the count first lets the method return this login's event even when events
		// already holds earlier ones.
		int n = events.size();
		sdk.login(this);
		click(next(ZLFirstLoginActivity.class), "button_quick");
		waitFor(() -> events.size() > n);
		return events.get(n);
	}
}
