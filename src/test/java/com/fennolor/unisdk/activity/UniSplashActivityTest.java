/*
 * Checks the splash screen's permission flow. A notice dialog comes first, then a request for two
 * storage permissions with code 102. A grant leads to the game activity, a refusal leads to a
 * rationale dialog and then the game, and a later launch goes through the settings screen. dialog
 * and click idle the main looper so dialogs and started activities are in place before the checks.
 */
package com.fennolor.unisdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UniSplashActivityTest {
	/**
	 * The order matters, because the request is compared element by element with
	 * assertArrayEquals.
	 */
	private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private AlertDialog dialog(String messageStart) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith(messageStart));
		return d;
	}

	private void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The started intent is resolved through the package manager to the player activity, and the
	 * splash must be finishing.
	 */
	private void assertEntersGame(UniSplashActivity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("com.fennolor.llzb.ZLPlayerActivity", a.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		assertTrue(a.isFinishing());
	}

	@Test
	public void noticeThenRequestThenGrantedEntersGame() {
		UniSplashActivity a = Robolectric.buildActivity(UniSplashActivity.class).setup().get();
		click(dialog("Permission Request"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(102, shadowOf(a).getLastRequestedPermission().requestCode);
		assertArrayEquals(PERMS, shadowOf(a).getLastRequestedPermission().requestedPermissions);
		// Takes any activity already started, so assertEntersGame sees only the one started after
		// the result.
		shadowOf(a).getNextStartedActivity();
		shadowOf(a.getApplication()).grantPermissions(PERMS);
		// 0 is PERMISSION_GRANTED, and the -1 values below are PERMISSION_DENIED.
		a.onRequestPermissionsResult(102, PERMS, new int[] {0, 0});
		assertEntersGame(a);
	}

	@Test
	public void refusedThenDontAskAgainGoesThroughSettings() {
		UniSplashActivity a = Robolectric.buildActivity(UniSplashActivity.class).setup().get();
		click(dialog("Permission Request"), AlertDialog.BUTTON_POSITIVE);
		shadowOf(a).getNextStartedActivity();
		a.onRequestPermissionsResult(102, PERMS, new int[] {-1, -1});
		click(dialog("Please understand"), AlertDialog.BUTTON_POSITIVE);
		assertEntersGame(a);
		// second launch: asked before and no rationale any more = "don't ask again"
		ActivityController<UniSplashActivity> c = Robolectric.buildActivity(UniSplashActivity.class).setup();
		a = c.get();
		click(dialog("To have a better"), AlertDialog.BUTTON_POSITIVE);
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The settings intent opens this app's details page through a package: URI.
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:" + a.getPackageName(), intent.getAction() + " " + intent.getDataString());
		shadowOf(a.getApplication()).grantPermissions(PERMS);
		// After the grant in settings, the activity goes through its stop, restart and resume
		// steps, after which it enters the game.
		c.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEntersGame(a);
	}
}
