/*
 * Drives the splash screen's notice dialog and permission request by hand, then builds the game
 * activity from the intent the splash starts. It then polls the SDK that activity creates until
 * init answers, printing each stage instead of asserting.
 */
package com.fennolor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fennolor.llzb.ZLPlayerActivity;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.stubserver.GameServer;
import com.fennolor.unisdk.activity.UniSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a start (README): Robolectric stands in for the device. Starts the stand-in
 * server, launches the launcher activity, grants what it asks for, follows its intent to the game
 * activity and prints what each step showed. Not part of the test count.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		GameServer server = new GameServer(18080);
		server.start();
		try {
			UniSplashActivity splash = Robolectric.buildActivity(UniSplashActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			// The first dialog is the permission notice, and its positive button leads to the
			// permission request read below.
			AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
			System.out.println("[splash] shows: " + shadowOf(notice).getMessage().toString().replace("\n", " "));
			notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
			System.out.println("[splash] asks for: " + String.join(", ", asked));
			shadowOf(splash.getApplication()).grantPermissions(asked);
			// Request code 102 is the one UniSplashActivityTest sees, and the two grant results
			// match the two permissions asked for.
			splash.onRequestPermissionsResult(102, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
			shadowOf(Looper.getMainLooper()).idle();

			Intent next = shadowOf(splash).getNextStartedActivity();
			// The intent is resolved through the package manager to name the activity it maps to.
			System.out.println("[splash] starts: " + next.getAction() + " -> "
					+ splash.getPackageManager().resolveActivity(next, 0).activityInfo.name);
			ZLPlayerActivity game = Robolectric.buildActivity(ZLPlayerActivity.class, next).setup().get();
			System.out.println("[game] " + game.getClass().getSimpleName() + " resumed, title: " + game.getTitle());

			SDKBase sdk = SDKBase.getInstance(game);
			// Polls up to 100 times, 50 ms apart, and prints "not answered" instead of failing
			// when init never completes.
			for (int i = 0; i < 100 && !sdk.isInit(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("[sdk] channel " + sdk.getChannelName() + " app id " + sdk.getAppid()
					+ ", init " + (sdk.isInit() ? "succeeded" : "not answered")
					+ " (server answered /api/init " + server.requestCount("/api/init") + " time(s))");
		} finally {
			// Stopping in finally frees port 18080 even when a step throws.
			server.stop();
		}
	}
}
