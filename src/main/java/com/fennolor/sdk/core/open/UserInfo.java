/*
 * Immutable role data, set once in the constructor, that submitUserInfo forwards to the BI log.
 */
package com.fennolor.sdk.core.open;

/**
 * The game's role as submitUserInfo reports it.
 */
public class UserInfo {
	private final String roleId;
	private final String serverId;
	private final int roleLevel;

	public UserInfo(String roleId, String serverId, int roleLevel) {
		this.roleId = roleId;
		this.serverId = serverId;
		this.roleLevel = roleLevel;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getServerId() {
		return serverId;
	}

	public int getRoleLevel() {
		return roleLevel;
	}
}
