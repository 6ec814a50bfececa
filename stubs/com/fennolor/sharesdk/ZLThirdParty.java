// Stand-in for the social sign-in and share SDK: sign-in answers cancelled unless a test set a user;
// sharing opens the system share sheet.
package com.fennolor.sharesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ZLThirdParty {
	public interface LoginListener {
		void onSuccess(String platform, String userId, String token);

		void onCancel(String platform);
	}

	private static final ZLThirdParty instance = new ZLThirdParty();
	private final Map<String, String[]> signedIn = new HashMap<String, String[]>();

	public static ZLThirdParty getInstance() {
		return instance;
	}

	public void ApplicationOnCreate(Application app) {
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Activity activity, Intent intent) {
	}

	public synchronized void setSignedInUser(String platform, String userId, String token) {
		signedIn.put(platform, new String[] { userId, token });
	}

	public void login(Activity activity, String platform, LoginListener listener) {
		String[] user;
		synchronized (this) {
			user = signedIn.get(platform);
		}
		if (user != null) {
			listener.onSuccess(platform, user[0], user[1]);
		} else {
			listener.onCancel(platform);
		}
	}

	public void share(Activity activity, String platform, Map<String, String> params, int requestCode) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, params.get("title") + " " + params.get("targetUrl"));
		String imageUrl = params.get("imageUrl");
		if (!TextUtils.isEmpty(imageUrl)) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
		}
		activity.startActivityForResult(Intent.createChooser(send, platform), requestCode);
	}

	public void logFacebookEvent(String eventName, Map<String, String> params) {
	}
}
