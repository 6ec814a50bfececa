/*
 * Runs Google Play payments through the SDK after a guest login and checks which pay callback each
 * case ends in and which server requests it makes. loginWithPlayServices decides whether the
 * Google services package is installed and clears the login event, so the first pay event sits at
 * index 0. GoogleBillingV3Pay.queuePurchase sets up what the billing flow returns, and with
 * nothing queued the pay is cancelled.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;

import com.fennolor.googlebillingv3.GoogleBillingV3Pay;
import com.fennolor.sdk.core.param.OrderParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FennoLorSDKPayTest extends SdkTestBase {

	private void loginWithPlayServices(boolean installed) {
		if (installed) {
			PackageInfo gms = new PackageInfo();
			gms.packageName = "com.google.android.gms";
			shadowOf(host.getPackageManager()).installPackage(gms);
		}
		guestLogin();
		events.clear();
	}

	private void pay() {
		// The nanoTime suffix makes each call a new order, and the extra JSON carries the
		// NotifyUrl without which FennolorSDKTest shows pay fails before sending.
		sdk.pay(new OrderParams("gems_100", "G" + System.nanoTime(), 99, 7,
				"{\"NotifyUrl\":\"http://127.0.0.1:18080/notify\"}"), this);
	}

	@Test
	public void queuedPurchaseIsVerifiedAndPaid() {
		loginWithPlayServices(true);
		int checks = server.requestCount("/api/check_google_receipt_with_openid");
		GoogleBillingV3Pay.getInstance().queuePurchase(null);
		pay();
		waitFor(() -> events.size() == 1);
		assertEquals("paid", events.get(0));
		// Exactly one receipt check reaches the server before paid is reported.
		assertEquals(checks + 1, server.requestCount("/api/check_google_receipt_with_openid"));
	}

	@Test
	public void nothingQueuedIsCancelled() {
		loginWithPlayServices(true);
		pay();
		waitFor(() -> events.size() == 1);
		assertEquals("payCancelled", events.get(0));
	}

	@Test
	public void noPlayServicesShowsErrorAndStops() {
		loginWithPlayServices(false);
		int orders = server.requestCount("/api/create_order");
		pay();
		// ProgressDialog is a subclass of AlertDialog, so the wait skips past the progress dialog
		// and stops at the error dialog shown after the order was created.
		waitFor(() -> server.requestCount("/api/create_order") == orders + 1
				&& ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("services"));
		assertTrue(events.isEmpty());

		ZLGooglePay gp = ZLGooglePay.getInstance();
		int[] codes = {2, 3, 4, 5, 7, 8};
		String[] names = {"service_unavailable", "billing_unavailable", "item_unavailable", "developer_error",
				"already_owned", "not_owned"};
		for (int i = 0; i < codes.length; i++) {
			assertEquals(FennoLorSDK.getResourceString("googlepay_" + names[i]), gp.getErrorHelpTips(codes[i]));
		}
		// Codes outside the mapped set, such as 6 and 0 here, have no help text.
		assertNull(gp.getErrorHelpTips(6));
		assertNull(gp.getErrorHelpTips(0));
	}

	@Test
	public void refusedReceiptFailsAndRepeatedExtraInfoIsRefused() {
		loginWithPlayServices(true);
		GoogleBillingV3Pay.getInstance().queuePurchase("B-no-such-order");
		pay();
		waitFor(() -> events.size() == 1);
		assertEquals("payFailed", events.get(0));

		String extra = "X" + System.nanoTime();
		ZLGooglePay.getInstance().pay(host, "gems_100", "key", extra);
		assertEquals("payCancelled", events.get(1));
		// The second pay with the same extra info makes no callback and shows a "pay params error"
		// toast instead.
		ZLGooglePay.getInstance().pay(host, "gems_100", "key", extra);
		assertEquals(2, events.size());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("pay params error"));
	}
}
