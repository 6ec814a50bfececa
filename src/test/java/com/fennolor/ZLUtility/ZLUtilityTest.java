/*
 * Robolectric tests drive ZLUtility through its string-keyed action method and a few static
 * helpers, with checks on what Android shadows recorded. setUp wraps a fresh activity in a
 * ZLUtility before each test. The act helper packs key/value pairs into a map, calls action, then
 * drains the main looper so posted UI work is done before results are checked. One test swaps in a
 * different host activity and back. The Engine shadow stands in for ZLUtility's static permission
 * callback and records each call in a static list.
 */
package com.fennolor.ZLUtility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.*;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.fennolor.*;
import com.fennolor.llzb.ZLPlayerActivity;
import com.tencent.android.tpush.*;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import tieba.baidu.com.tiebasharesdk.TiebaShareSDK;

@RunWith(RobolectricTestRunner.class)
public class ZLUtilityTest {
	private Activity activity;
	private ZLUtility util;

	/**
	 * Tests that need another host rebuild util themselves.
	 */
	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		util = new ZLUtility(activity);
	}

	/**
	 * Keys and values must come in pairs, since kv[i + 1] is read for every even index; the looper
	 * is drained after the call so queued work has run.
	 */
	private String act(String name, String... kv) {
		HashMap<String, String> map = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
		String r = util.action(name, map);
		shadowOf(Looper.getMainLooper()).idle();
		return r;
	}

	/**
	 * Builds a network info of the given type and subtype, connected or disconnected, and
	 * registers it for that type; the caller decides whether it also becomes the active network.
	 */
	private static NetworkInfo net(ShadowConnectivityManager cm, int type, int subtype, boolean up) {
		NetworkInfo n = ShadowNetworkInfo.newInstance(null, type, subtype, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		cm.setNetworkInfo(type, n);
		return n;
	}

	@Test
	public void brightnessAndNetworkState() {
		// setBrightness reads its value under the key "1"; getOldBrightness is expected to return
		// that value afterwards.
		act("setBrightness", "1", "0.25");
		act("getBrightness");
		assertEquals("0.25", act("getOldBrightness"));
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(net(cm, ConnectivityManager.TYPE_WIFI, 0, true));
		// An active Wi-Fi network is expected to report "100".
		assertEquals("100", act("getNetworkState"));
		net(cm, ConnectivityManager.TYPE_WIFI, 0, false);
		// Wi-Fi is marked down first so only the mobile network is connected; the test expects
		// "204" for it.
		cm.setActiveNetworkInfo(net(cm, ConnectivityManager.TYPE_MOBILE, 13 /* LTE */, true));
		assertEquals("204", act("getNetworkState"));
		// With no active network the state is "-1".
		cm.setActiveNetworkInfo(null);
		assertEquals("-1", act("getNetworkState"));
	}

	/**
	 * Pops the next started activity, checks its class, builds that activity from the same intent,
	 * and returns the URL last loaded by its WebView, taken as the content view's first child.
	 */
	private String loaded(Class<? extends Activity> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(expected, intent).setup().get();
		return shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void openUrlAndOpenUrlWithParameters() {
		act("openUrl", "url", "http://127.0.0.1/a");
		assertEquals("http://127.0.0.1/a", loaded(WebViewActivity.class));
		// isWindow "true" is expected to select WebViewDialog; url, orientation and isWindow stay
		// out of the query while other pairs are form-encoded (space as plus, ampersand as %26),
		// in either order because a HashMap fixes none.
		act("openUrlWithParameters", "url", "http://127.0.0.1/h", "orientation", "landscape", "isWindow", "true", "r", "a b&c", "z", "7");
		String url = loaded(WebViewDialog.class);
		assertTrue(url.equals("http://127.0.0.1/h?r=a+b%26c&z=7") || url.equals("http://127.0.0.1/h?z=7&r=a+b%26c"));
		// Without isWindow the plain WebViewActivity is used.
		act("openUrlWithParameters", "url", "http://127.0.0.1/h", "k", "v");
		assertEquals("http://127.0.0.1/h?k=v", loaded(WebViewActivity.class));
	}

	/** The engine's side of ZLUtility: records what it hears. */
	@Implements(ZLUtility.class)
	public static class Engine {
		/**
		 * Static and never cleared; only the test below installs this shadow.
		 */
		static final List<String> heard = new ArrayList<>();

		/**
		 * Replaces the static callback, so each call is stored as "code permission granted"
		 * instead of running the real method.
		 */
		@Implementation
		protected static void onPermissionResult(int requestCode, String permission, int granted) {
			heard.add(requestCode + " " + permission + " " + granted);
		}
	}

	@Test
	@Config(shadows = Engine.class)
	public void shareClipboardPermissionsNotificationsTieba() {
		act("sharePicture", "picture_path", "/p.png", "platform", "share", "describe", "hi");
		// The started intent carries the send intent in EXTRA_INTENT; its stream must be the file
		// URI of the picture path.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File("/p.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		act("setClipboard", "text", "copied");
		assertEquals("copied", act("getClipboard"));
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newRawUri("link", Uri.parse("http://127.0.0.1/x")));
		// A clip holding only a URI is expected to come back as the URI's string.
		assertEquals("http://127.0.0.1/x", act("getClipboard"));
		String cam = Manifest.permission.CAMERA;
		// The answer is "false" until the shadow application grants the permission.
		assertEquals("false", act("checkSelfPermission", "permission", cam));
		shadowOf(activity.getApplication()).grantPermissions(cam);
		assertEquals("true", act("checkSelfPermission", "permission", cam));
		// Requesting permissions needs a ZLPlayerActivity host, so util is rebuilt around one and
		// switched back after the result check.
		ZLPlayerActivity game = Robolectric.buildActivity(ZLPlayerActivity.class).setup().get();
		util = new ZLUtility(game);
		act("requestPermissions", "permission", cam, "requestCode", "9");
		assertEquals(9, shadowOf(game).getLastRequestedPermission().requestCode);
		// Granted (0) is expected to be reported as 1 and denied (-1) as 0, once per permission,
		// in order, with the request code.
		game.onRequestPermissionsResult(9, new String[] {cam, Manifest.permission.RECORD_AUDIO}, new int[] {0, -1});
		assertEquals(Arrays.asList("9 " + cam + " 1", "9 " + Manifest.permission.RECORD_AUDIO + " 0"), Engine.heard);
		util = new ZLUtility(activity);
		// Clearing first puts the new message at index 0.
		act("clearLocalNotifications");
		act("addLocalNotification", "title", "T", "content", "C", "date", "0101", "hour", "08", "minute", "30");
		XGLocalMessage m = XGPushManager.getLocalMessages().get(0);
		assertEquals("T C 0101 08 30", m.getTitle() + " " + m.getContent() + " " + m.getDate() + " " + m.getHour() + " " + m.getMin());
		act("clearLocalNotifications");
		assertTrue(XGPushManager.getLocalMessages().isEmpty());
		// The last shared content must carry the path given as imgContent.
		act("initTiebaShareSDK", "debug", "true", "appid", "1001", "userid", "u");
		act("shareToTiebaWithPath", "title", "t", "scheme", "s", "rewardParam", "r", "imgContent", "/p.png");
		assertEquals("/p.png", TiebaShareSDK.sharedContents().get(TiebaShareSDK.sharedContents().size() - 1).image);
	}

	@Test
	public void saveToAlbumMessageBoxAndLanguage() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, buf);
		// The static saver takes the bytes and their length; the test expects a broadcast whose
		// data URI is the saved file.
		ZLUtility.saveToThotoAlbum(buf.toByteArray(), buf.size());
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		InputStream in = new FileInputStream(scan.getData().getPath());
		// A PNG went in, so these leading bytes show the saved file was re-encoded.
		assertEquals(0xFFD8, in.read() << 8 | in.read()); // JPEG
		in.close();
		// The buttons are expected as A on positive (-1), B on neutral (-3) and C on negative
		// (-2).
		util.showMessageBox("m", "t", 5, "A", "B", "C");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ABC", "" + box.getButton(-1).getText() + box.getButton(-3).getText() + box.getButton(-2).getText());
		Locale old = Locale.getDefault();
		// Expected codes: China 1, Taiwan 2, Germany 10, Portuguese with no country 0.
		Locale[] locales = {Locale.CHINA, Locale.TAIWAN, Locale.GERMANY, new Locale("pt")};
		int[] codes = {1, 2, 10, 0};
		for (int i = 0; i < 4; i++) {
			Locale.setDefault(locales[i]);
			assertEquals(codes[i], ZLUtility.getSystemLanguage());
		}
		// The default locale is JVM-wide, so it is put back for later tests.
		Locale.setDefault(old);
	}
}
