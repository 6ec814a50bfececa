package com.fennolor.nx.bilogutil;

/**
 * Tells the BI log which platform, channel and sub channel this client runs on.
 */
public class BiLogHelper {
	public static final int PLAT_TYPE_ANDROID = 1;

	/**
	 * Reports the platform type and channel first, then the sub channel.
	 */
	public BiLogHelper(int channelId, int childId) {
		NXBiLogUtil.NotifyPlatTypeAndChannel(PLAT_TYPE_ANDROID, channelId);
		NXBiLogUtil.NotifySubChannelID(childId);
	}
}
