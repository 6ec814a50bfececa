package com.fennolor.sdk.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * The app id and the SDK servers given to init: a main URL and host, then backups. HttpUtil moves
 * to the next one when a request fails.
 */
public class HttpConstant {

	private static String sAppId = "";
	private static List<String> sUrls = new ArrayList<String>();
	private static List<String> sHosts = new ArrayList<String>();
	private static int sIndex = 0;

	public static synchronized void init(String appId, List<String> urls, List<String> hosts) {
		// urls and hosts are matched by index; a URL without a host at the same index gives an
		// empty host.
		sAppId = appId;
		// Copies the lists, so later changes to the caller's lists do not move the servers.
		sUrls = new ArrayList<String>(urls);
		sHosts = new ArrayList<String>(hosts);
		sIndex = 0;
	}

	public static String getZlAppId() {
		return sAppId;
	}

	public static synchronized String getZlSvrUrl() {
		// An index past the list yields "", e.g. after init with an empty list.
		return sIndex < sUrls.size() ? sUrls.get(sIndex) : "";
	}

	public static synchronized String getZlSvrHost() {
		return sIndex < sHosts.size() ? sHosts.get(sIndex) : "";
	}

	/** Moves to the next server; false when there is none left. */
	public static synchronized boolean switchToBackup() {
		if (sIndex + 1 >= sUrls.size()) {
			return false;
		}
		sIndex++;
		return true;
	}
}
