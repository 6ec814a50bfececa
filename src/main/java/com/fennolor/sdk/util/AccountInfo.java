package com.fennolor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The accounts signed in on this device, kept in SharedPreferences: each account's token and the
 * account used last.
 */
public class AccountInfo {
	/**
	 * Name of the preferences file that holds every saved account token and the current account.
	 */
	private static final String PREFS = "fennolor_sdk_accounts";
	private static final String KEY_CUR = "cur_account";
	private final SharedPreferences mPrefs;

	public AccountInfo(Context context) {
		// All instances open the same named file, so what one instance saves the others read back.
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public AccountKey getCurAccount() {
		// Null when no account has been saved yet or the stored text does not parse as a key.
		return AccountKey.parse(mPrefs.getString(KEY_CUR, null));
	}

	public String getSaveToken(AccountKey key) {
		// The preference key is "token_" plus the key text, e.g. "token_1:abc"; null when no token
		// is saved.
		return mPrefs.getString("token_" + key, null);
	}

	/** Keeps the account's token and makes it the current account. */
	public void saveAccount(AccountKey key, String token) {
		// The token and the current account are written in one edit; apply() writes to disk in the
		// background.
		mPrefs.edit().putString("token_" + key, token).putString(KEY_CUR, key.toString()).apply();
	}
}
