package com.fennolor.sdk.core.open;

/**
 * The signed-in account as the channel's login reported it.
 */
public class Account {
	/**
	 * Both fields start as "" and logoutSucceed resets them to "", so "" means no signed-in user.
	 */
	private String token = "";
	private String userId = "";

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
