/*
 * Drives the first-login, register, login and guest-secure screens against the GameServer and
 * checks the server requests and login callbacks each one produces. The server and its counts are
 * shared by every test in the class, so tests compare request counts taken before and after an
 * action. Screens the SDK opens are picked up with next, and screens tested alone are built
 * directly.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FennoLorSDKLoginTest extends SdkTestBase {

	@Test
	public void quickLoginSavesGuestAndClosesScreen() {
		int before = server.requestCount("/api/guestlogin");
		sdk.login(this);
		ZLFirstLoginActivity first = next(ZLFirstLoginActivity.class);
		click(first, "button_quick");
		waitFor(() -> events.size() == 1);
		assertEquals(before + 1, server.requestCount("/api/guestlogin"));
		// The recorded event is "login " plus the SDK account's user id, which is the plugin user
		// id with "$fennolor" appended.
		assertEquals("login " + FennoLorSDK.getUserId() + "$fennolor", events.get(0));
		assertTrue(AccountType.isGuestUser(FennoLorSDK.mAccountInfo.getCurAccount().getAccountType()));
		assertTrue(first.isFinishing());
	}

	@Test
	public void firstLoginButtonsAndBack() {
		ZLFirstLoginActivity a = Robolectric.buildActivity(ZLFirstLoginActivity.class).setup().get();
		click(a, "button_login");
		next(ZLLoginActivity.class);
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(ZLFirstLoginActivity.class).setup().get();
		click(a, "button_regist");
		next(ZLRegisterActivity.class);
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(ZLFirstLoginActivity.class).setup().get();
		click(a, "button_close");
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(ZLFirstLoginActivity.class).setup().get();
		// The back key is consumed, returning true, and finishes the screen as the close button
		// does.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(a.isFinishing());
	}

	@Test
	public void noNetworkShowsToastAndSendsNothing() {
		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		int guest = server.requestCount("/api/guestlogin"), third = server.requestCount("/api/thirdlogin");
		ZLFirstLoginActivity a = Robolectric.buildActivity(ZLFirstLoginActivity.class).setup().get();
		click(a, "button_quick");
		assertEquals(FennoLorSDK.getResourceString("info_msg_has_no_network"), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// After the reset, a single toast shows the Facebook button is refused the same way, and
		// neither button sends a request.
		click(a, "button_facebook_login");
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(guest, server.requestCount("/api/guestlogin"));
		assertEquals(third, server.requestCount("/api/thirdlogin"));
	}

	@Test
	public void thirdLoginCancelledOrSignedIn() {
		int third = server.requestCount("/api/thirdlogin");
		ZLFirstLoginActivity a = Robolectric.buildActivity(ZLFirstLoginActivity.class).setup().get();
		// With no signed-in third-party user the login is cancelled locally: a toast, no request,
		// and the screen stays open.
		click(a, "button_facebook_login");
		assertEquals(FennoLorSDK.getResourceString("sdk_third_login_cancel"), ShadowToast.getTextOfLatestToast());
		assertEquals(third, server.requestCount("/api/thirdlogin"));
		assertFalse(a.isFinishing());

		// Starting a login through the SDK makes the result of the next click reach this test's
		// callbacks.
		sdk.login(this);
		ZLThirdParty.getInstance().setSignedInUser(ThirdSDKUtils.PLATFORM_GP, "g-" + System.nanoTime(), "gtoken");
		click(a, "button_google_login");
		waitFor(() -> events.size() == 1);
		assertEquals(third + 1, server.requestCount("/api/thirdlogin"));
		assertTrue(events.get(0).startsWith("login "));
		assertTrue(a.isFinishing());
	}

	@Test
	public void guestSecureScreenReusesSavedToken() {
		// guestLogin leaves a saved guest, so quickStart opens the secure screen, and confirming
		// there logs in as the same user, hence the equal events.
		String guest = guestLogin();
		FennoLorSDK.quickStart(host);
		ZLGuestLoginSecureActivity s = next(ZLGuestLoginSecureActivity.class);
		click(s, "button_guest_login_sure");
		waitFor(() -> events.size() == 2);
		assertEquals(guest, events.get(1));
		assertTrue(s.isFinishing());

		FennoLorSDK.quickStart(host);
		s = next(ZLGuestLoginSecureActivity.class);
		click(s, "button_guest_login_cancel");
		assertTrue(s.isFinishing());
	}

	/**
	 * Builds a new screen of the given class, fills the account field named by field and the
	 * password field, then clicks the button.
	 */
	private void submit(Class<? extends android.app.Activity> cls, String field, String account, String password, String button) {
		android.app.Activity a = Robolectric.buildActivity(cls).setup().get();
		((EditText) a.findViewById(FennoLorSDK.getResourceId(field))).setText(account);
		((EditText) a.findViewById(FennoLorSDK.getResourceId("edit_password"))).setText(password);
		click(a, button);
	}

	@Test
	public void registerThenLoginAndRefusals() {
		sdk.login(this);
		next(ZLFirstLoginActivity.class);
		int reg = server.requestCount("/api/register");
		// An address without a valid form is refused before any request reaches /api/register.
		submit(ZLRegisterActivity.class, "edit_email", "not-an-email", "secret1", "button_register");
		assertEquals(FennoLorSDK.getResourceString("sdk_error_email_invalid"), ShadowToast.getTextOfLatestToast());
		assertEquals(reg, server.requestCount("/api/register"));
		// An InputFilter returns null to accept the text unchanged, so every character of this
		// 13-character address is allowed.
		assertNull(((InputFilter) StringUtil.createEmailKeyFilter()).filter("a_b-c+d@e.org", 0, 13, new SpannableString(""), 0, 0));

		// A unique address on each run keeps registration from meeting an existing account.
		String mail = "p" + System.nanoTime() + "@example.org";
		submit(ZLRegisterActivity.class, "edit_email", mail, "secret1", "button_register");
		waitFor(() -> events.size() == 1);

		int login = server.requestCount("/api/login");
		submit(ZLLoginActivity.class, "edit_account", mail, "wrong-pw", "button_account_login");
		// The server rejects the wrong password, an alert dialog mentioning "wrong" is shown, and
		// the login is reported as loginFailed.
		waitFor(() -> server.requestCount("/api/login") == login + 1 && ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("wrong"));
		waitFor(() -> events.size() == 2);
		assertEquals("loginFailed", events.get(1));

		submit(ZLLoginActivity.class, "edit_account", mail, "secret1", "button_account_login");
		waitFor(() -> events.size() == 3);
		// Logging in with the right password reports the same user id as the registration did.
		assertEquals(events.get(0), events.get(2));
	}
}
