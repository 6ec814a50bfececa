// Stand-in for the maker's share library: shares the picture through the system share sheet.
package com.fennolor.game.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class ShareUtil {
	private static final ShareUtil instance = new ShareUtil();

	public static ShareUtil getInstance() {
		return instance;
	}

	public void sharepic(Activity activity, String platform, String picture, String icon,
			String describe, String appname, String extinfo) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/*");
		if (!TextUtils.isEmpty(picture)) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picture)));
		}
		send.putExtra(Intent.EXTRA_SUBJECT, appname);
		send.putExtra(Intent.EXTRA_TEXT, describe);
		activity.startActivity(Intent.createChooser(send, platform));
	}
}
