package com.fennolor.obb;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The expansion-file download service: supplies the licence public key (set by OBB.InitObbFile),
 * the salt and the alarm receiver that restarts it.
 */
public class GooglePlayDownloadService extends DownloaderService {

	/**
	 * Empty until setPubKey is called. The static field lets the service instance created by the
	 * system read the value.
	 */
	private static String sPublicKey = "";
	private static final byte[] SALT = new byte[] { 7, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84 };

	public static void setPubKey(String publicKey) {
		sPublicKey = publicKey;
	}

	@Override
	public String getPublicKey() {
		return sPublicKey;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return GooglePlayAlarmReceiver.class.getName();
	}
}
