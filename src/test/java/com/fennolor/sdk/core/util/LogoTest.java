/*
 * Robolectric tests for the Logo and SplashLogo singletons, which show an image dialog for a set
 * time and then call a completion callback. setUp clears both static instances by reflection and
 * resets dialog tracking, so each test starts from new objects. Time is advanced on the main
 * looper to check the callback fires exactly at the end, only once, early on hideLogo, and at once
 * when no image is given.
 */
package com.fennolor.sdk.core.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoTest {
	private static final String IMG = "logo_placeholder.png";
	private Activity activity;
	/**
	 * An array so the anonymous callbacks can count; shared by both logo kinds.
	 */
	private final int[] calls = new int[1];
	private final Logo.CompleteCallBack cb = new Logo.CompleteCallBack() {
		public void onComplete() { calls[0]++; }
	};

	@Before
	public void setUp() throws Exception {
		// Both classes keep a static instance; clearing it gives each test a fresh object.
		for (Class<?> c : new Class<?>[] { Logo.class, SplashLogo.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		ShadowDialog.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void logoShowsForItsTimeThenCallsBackOnce() {
		Logo logo = Logo.getInstance();
		logo.setActivity(activity);
		// Time is in milliseconds: the callback is due after 2000 ms of looper time.
		logo.setLogo(IMG, IMG, 2000, Color.WHITE);
		logo.showLogo(cb);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		idle(1000);
		assertEquals(0, calls[0]);
		idle(1000);
		assertEquals(1, calls[0]);
		assertFalse(dlg.isShowing());
		// A second showLogo on the same instance does not call back again.
		logo.showLogo(cb);
		assertEquals(1, calls[0]);
	}

	@Test
	public void logoHideClosesEarlyAndNoImageCompletesAtOnce() {
		Logo logo = Logo.getInstance();
		logo.setActivity(activity);
		logo.setLogo(IMG, IMG, 2000, Color.WHITE);
		logo.showLogo(cb);
		// hideLogo completes at once, and the pending timer adds no second callback.
		logo.hideLogo();
		assertEquals(1, calls[0]);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		idle(3000);
		assertEquals(1, calls[0]);

		SplashLogo splash = SplashLogo.getInstance();
		splash.setActivity(activity);
		// With no images SplashLogo completes immediately and never builds a dialog.
		splash.setLogo(null, null, 2000, Color.WHITE);
		splash.showLogo(new SplashLogo.SplashCompleteCallBack() {
			public void onComplete() { calls[0]++; }
		});
		assertEquals(2, calls[0]);
		assertNull(splash.dlgLogo);
	}

	@Test
	public void splashLogoShowsForItsTimeThenCallsBackOnce() {
		SplashLogo splash = SplashLogo.getInstance();
		splash.setActivity(activity);
		splash.setLogo(IMG, IMG, 1500, Color.BLACK);
		splash.showLogo(new SplashLogo.SplashCompleteCallBack() {
			public void onComplete() { calls[0]++; }
		});
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		// 1499 ms is not enough; the last millisecond fires the callback.
		idle(1499);
		assertEquals(0, calls[0]);
		idle(1);
		assertEquals(1, calls[0]);
		assertFalse(dlg.isShowing());
		// After finishing, isShow stays true and the handler is dropped.
		assertTrue(splash.isShow);
		assertNull(splash.handler);
	}
}
