/*
 * Keeps log lines in two stages. addCacheLogMsg buffers lines in memory, and flushCacheLogMsg
 * gives each line an increasing id and writes it to SharedPreferences under msg_<id>. getMsgInfo
 * and deleteSendedMsg take out the oldest batch and remove it once sent. Every method locks on
 * this object. loadData must run before the first flush, or ids restart at 0 and overwrite stored
 * lines.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 日志存储：新日志先进缓存，flush后按编号存入SharedPreferences，发送成功后删除
 */
public class MsgOperation {

	private static final String KEY_PREFIX = "msg_";
	/**
	 * Batch size limit shared by all instances.
	 */
	private static int maxLine = 50;

	private final SharedPreferences sp;
	private final TreeMap<Long, String> stored = new TreeMap<Long, String>();
	private final List<String> cache = new ArrayList<String>();
	private long nextId = 0;

	public MsgOperation(SharedPreferences sp) {
		this.sp = sp;
	}

	public static void setMaxLine(int line) {
		maxLine = line;
	}

	public synchronized void loadData() {
		stored.clear();
		for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
			if (e.getKey().startsWith(KEY_PREFIX)) {
				// Only keys with the msg_ prefix are read, and other entries in the same
				// preferences are ignored. A suffix that is not a number throws
				// NumberFormatException.
				stored.put(Long.parseLong(e.getKey().substring(KEY_PREFIX.length())), String.valueOf(e.getValue()));
			}
		}
		// Ids continue after the highest stored one; for example, stored ids 3 to 7 give nextId 8.
		nextId = stored.isEmpty() ? 0 : stored.lastKey() + 1;
	}

	public synchronized void addCacheLogMsg(String msg) {
		cache.add(msg);
	}

	public synchronized void flushCacheLogMsg() {
		if (cache.isEmpty()) {
			return;
		}
		SharedPreferences.Editor editor = sp.edit();
		for (String msg : cache) {
			stored.put(nextId, msg);
			editor.putString(KEY_PREFIX + nextId, msg);
			nextId++;
		}
		cache.clear();
		// commit writes synchronously, so the lines are stored when flush returns.
		editor.commit();
	}

	/** 最早的至多maxLine行，没有时返回null */
	public synchronized MsgInfo getMsgInfo() {
		if (stored.isEmpty()) {
			return null;
		}
		List<Long> ids = new ArrayList<Long>();
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<Long, String> e : stored.entrySet()) {
			// A TreeMap iterates in ascending key order, so the batch holds the oldest maxLine
			// lines.
			if (ids.size() >= maxLine) {
				break;
			}
			ids.add(e.getKey());
			lines.add(e.getValue());
		}
		return new MsgInfo(ids, lines);
	}

	public synchronized void deleteSendedMsg(MsgInfo info) {
		SharedPreferences.Editor editor = sp.edit();
		for (Long id : info.getIds()) {
			stored.remove(id);
			// Ids that are already gone are ignored by both removes.
			editor.remove(KEY_PREFIX + id);
		}
		editor.commit();
	}

	public synchronized boolean isEmpty() {
		return stored.isEmpty() && cache.isEmpty();
	}
}
