package com.fennolor.sdk.util;

/**
 * Identifies a saved account: its type and user id. Stored as "<type>:<userid>".
 */
public class AccountKey {
	private final int accountType;
	private final String userId;

	public AccountKey(int accountType, String userId) {
		this.accountType = accountType;
		this.userId = userId;
	}

	public int getAccountType() {
		return accountType;
	}

	@Override
	public String toString() {
		// parse reads this format back. It splits at the first colon, so a user id that contains
		// ':' still round-trips.
		return accountType + ":" + userId;
	}

	/** Null when the text is not a stored key. */
	public static AccountKey parse(String text) {
		if (text == null) {
			return null;
		}
		int sep = text.indexOf(':');
		// No colon, or a colon at index 0 (an empty type), is not a stored key.
		if (sep <= 0) {
			return null;
		}
		try {
			return new AccountKey(Integer.parseInt(text.substring(0, sep)), text.substring(sep + 1));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
