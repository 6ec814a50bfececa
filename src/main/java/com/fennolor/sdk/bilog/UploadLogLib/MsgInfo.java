/*
 * One batch of stored log lines with their ids. MsgOperation hands it to the sender and takes it
 * back to delete those ids.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import java.util.List;

/**
 * 一批待发送的日志行及其存储编号
 */
public class MsgInfo {

	private final List<Long> ids;
	private final List<String> lines;
	private String gameId = "";

	MsgInfo(List<Long> ids, List<String> lines) {
		this.ids = ids;
		this.lines = lines;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameId() {
		return gameId;
	}

	List<Long> getIds() {
		return ids;
	}

	/** 日志行以换行符连接 */
	public String getMsg() {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * Needs at least one id. For example, ids 12 to 61 give "12-61".
	 */
	public String getMsgKey() {
		return ids.get(0) + "-" + ids.get(ids.size() - 1);
	}
}
