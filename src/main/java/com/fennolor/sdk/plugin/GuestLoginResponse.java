package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.util.AccountType;

/**
 * The guest login reply; the account is saved as a guest so its token can sign in again.
 */
public class GuestLoginResponse extends ZLLoginResponse {
	public GuestLoginResponse(Activity activity) {
		// Handled like any ZLLoginResponse, saved with AccountType.GUEST.
		super(activity, AccountType.GUEST);
	}
}
