/*
 * Robolectric tests for ZLPlayerActivity, each run with a local GameServer on port 18080 started
 * before and stopped after. They check the configured packageType, that input is swallowed until
 * InitFinish and then back opens an exit dialog, the head-image flow through camera, album and
 * crop by request code, chaining of the uncaught-exception handler, immersive flags on resume, and
 * the process-name lookup. Activity results are fed back by hand through ShadowActivity, and SDK
 * reactions are read from the log under the SDKBase tag.
 */
package com.fennolor.llzb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.stubserver.GameServer;
import com.loong.warship.R;
import java.io.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ZLPlayerActivityTest {
	/**
	 * Every test uses the same fixed port; stopping in tearDown frees it for the next.
	 */
	private final GameServer server = new GameServer(18080);

	@Before
	public void setUp() throws Exception {
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void configInputLockAndBackExit() {
		ZLPlayerActivity a = Robolectric.buildActivity(ZLPlayerActivity.class).setup().get();
		assertEquals("overseas", a.packageType);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Before InitFinish both touch and back are reported as handled, yet back shows no dialog.
		assertTrue(a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		assertTrue(a.dispatchKeyEvent(back));
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// After InitFinish back is expected to open the exit dialog with title and message from
		// resources.
		a.InitFinish();
		a.dispatchKeyEvent(back);
		idle();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.exitDialogTitle), shadowOf(exit).getTitle());
		assertEquals(a.getString(R.string.exitDialogMessage), shadowOf(exit).getMessage());
		// Confirming finishes the activity.
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		boolean[] completed = {false};
		// The completion flag is read only after the main looper is drained.
		CInterface.SDKonKeyDown(KeyEvent.KEYCODE_BACK, back, () -> completed[0] = true);
		idle();
		assertTrue(completed[0]);
	}

	/**
	 * Pops the next activity started for a result, checks its request code, and returns the intent
	 * so the test can answer it with receiveResult.
	 */
	private static Intent next(ShadowActivity sa, int requestCode) {
		ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
		assertEquals(requestCode, r.requestCode);
		return r.intent;
	}

	@Test
	public void headImageCameraAlbumCropSave() throws Exception {
		// Registers MediaScan under the MediaStore authority so content calls to it resolve inside
		// the test.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		ZLPlayerActivity a = Robolectric.buildActivity(ZLPlayerActivity.class).setup().get();
		ShadowActivity sa = shadowOf(a);
		CInterface.SetDebug(true);
		ZLPlayerActivity.TakePhotoGraph();
		// The camera uses request code 1; a successful result is expected to start the crop (code
		// 3) on imgCapture.jpg in external storage.
		Intent camera = next(sa, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		sa.receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "imgCapture.jpg")), next(sa, 3).getData());
		ZLPlayerActivity.TakePhotoZoom();
		// The album uses code 2; a cancelled pick starts nothing.
		Intent album = next(sa, 2);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		sa.receiveResult(album, Activity.RESULT_CANCELED, null);
		assertNull(sa.getNextStartedActivityForResult());
		Uri picked = Uri.parse("content://media/5");
		// A picked content URI is handed to the crop as its data.
		sa.receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = next(sa, 3);
		assertEquals(picked, crop.getData());
		// A 300x300 JPEG is written to the crop's EXTRA_OUTPUT path before answering OK, so the
		// activity has an image to save.
		FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		sa.receiveResult(crop, Activity.RESULT_OK, null);
		// The result is expected as headImg.png in the app's external files directory.
		assertTrue(new File(a.getExternalFilesDir(null), "headImg.png").length() > 0);
		// the cancelled album and the crop without data still reach the SDK
		List<String> sdkHeard = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.fennolor.sdk.core.open.SDKBase")) sdkHeard.add(item.msg);
		// Each line pairs request code with result code: 2 with RESULT_CANCELED (0), 3 with
		// RESULT_OK (-1).
		assertTrue(sdkHeard.containsAll(Arrays.asList("onActivityResult 2, 0", "onActivityResult 3, -1")));
		CInterface.SetDebug(false);
	}

	@Test
	public void uncaughtExceptionReachesTheEarlierHandler() {
		// The default handler is JVM-wide, so the previous one is saved and restored in finally.
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> reported = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> reported.add(e));
		try {
			// Building the activity is expected to install its own default handler that passes
			// exceptions on to the one set above.
			Robolectric.buildActivity(ZLPlayerActivity.class).setup();
			RuntimeException crash = new RuntimeException("crash");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			// Exactly this exception must arrive, once.
			assertEquals(Arrays.asList(crash), reported);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	@Test
	public void immersiveModeOnResumeAndProcessName() {
		ActivityController<ZLPlayerActivity> c = Robolectric.buildActivity(ZLPlayerActivity.class).setup();
		View decor = c.get().getWindow().getDecorView();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idleFor(Duration.ofSeconds(1));
		// With real and reported display heights equal, the decor keeps visibility 0.
		assertEquals(0, decor.getSystemUiVisibility());
		// A real height 120 pixels above the reported one is expected to make the resume apply the
		// flags within a second.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(decor.getResources().getDisplayMetrics().heightPixels + 120);
		c.pause().resume();
		looper.idleFor(Duration.ofSeconds(1));
		assertEquals(0x1706, decor.getSystemUiVisibility()); // the six immersive flags
		ShadowActivityManager am = shadowOf((ActivityManager) c.get().getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
		// The lookup is expected to match the entry whose pid is this process's own; with no
		// entries it returns null.
		list.add(new ActivityManager.RunningAppProcessInfo("game:x", android.os.Process.myPid(), null));
		am.setProcesses(list);
		assertEquals("game:x", AppUtil.getCurrentProcessName(c.get()));
		list.clear();
		am.setProcesses(list);
		assertNull(AppUtil.getCurrentProcessName(c.get()));
	}

	// media provider for startActivity's file-to-content step
	public static class MediaScan extends ContentProvider {
		/**
		 * call answers with an empty bundle; the other methods do nothing and return null, zero or
		 * true.
		 */
		public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
