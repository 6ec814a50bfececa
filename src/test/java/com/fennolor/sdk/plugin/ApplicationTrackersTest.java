/*
 * Checks that each of two application classes starts the Kochava, Adjust and AppsFlyer trackers
 * from manifest metadata when onCreate runs. restart rewrites the kochavaId and adjustModel
 * metadata, resets the three trackers and the toast record, and reruns onCreate, so each check
 * sees only that start. checkTrackers runs one valid start and then one with an empty Kochava id,
 * and both tests share it.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.appsflyer.AppsFlyerLib;
import com.fennolor.unisdk.application.UnisdkZLApplication;
import com.kochava.base.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTrackersTest {

	/**
	 * Editing the package info's metadata in place lets onCreate read the new values without
	 * building a new application.
	 */
	private static Application restart(String kochavaId, String adjustModel) {
		Application app = RuntimeEnvironment.getApplication();
		Bundle md = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		md.putString("kochavaId", kochavaId);
		md.putString("adjustModel", adjustModel);
		Tracker.unConfigure(true);
		// Adjust.onCreate stores its argument, so passing null clears the kept configuration and
		// getConfig afterwards shows only what this start created.
		Adjust.onCreate(null);
		AppsFlyerLib.getInstance().stopTracking(true, app);
		ShadowToast.reset();
		app.onCreate();
		return app;
	}

	private static void checkTrackers() {
		restart("kolocal-placeholder", "sandbox");
		assertEquals("kolocal-placeholder", Tracker.getAppGuid());
		assertEquals("adjust-placeholder-token", Adjust.getConfig().getAppToken());
		assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.getConfig().getEnvironment());
		assertEquals("appsflyer-placeholder-key", AppsFlyerLib.getInstance().getDevKey());
		assertTrue(AppsFlyerLib.getInstance().isTracking());
		assertEquals(0, ShadowToast.shownToastCount());

		// not exactly "sandbox" -> production; empty kochavaId -> toast, others still start
		restart("", "Sandbox");
		assertFalse(Tracker.isConfigured());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("kochavaId"));
		assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.getConfig().getEnvironment());
		assertTrue(AppsFlyerLib.getInstance().isTracking());
	}

	@Test
	public void unisdkApplicationStartsTrackers() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof UnisdkZLApplication);
		checkTrackers();
	}

	@Test
	@Config(application = ZLSDKApplication.class)
	public void sdkApplicationStartsTrackers() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ZLSDKApplication);
		checkTrackers();
	}
}
