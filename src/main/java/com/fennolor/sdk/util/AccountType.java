/*
 * Integer codes for how an account signed in; only GUEST counts as a guest.
 */
package com.fennolor.sdk.util;

/**
 * How an account signed in.
 */
public class AccountType {
	public static final int GUEST = 1;
	public static final int ACCOUNT = 2;
	public static final int THIRD = 3;

	public static boolean isGuestUser(int type) {
		return type == GUEST;
	}
}
