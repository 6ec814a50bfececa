/*
 * Connects Java callers to a native logging library. bilogInit hands the server domain, fixed IP,
 * game id and app id to the native Init, then initializes the Java UploadLog singleton, then
 * reports the host name, the app's label, the BI version and the app version code through native
 * Notify calls. logByCode and logByCodeWithDeviceactive turn null extension fields into empty
 * strings and pass them to two different native upload methods. The native methods need their
 * library loaded in the process; this class does not load it, so a call before that fails with
 * UnsatisfiedLinkError.
 */
package com.fennolor.nx.bilogutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fennolor.sdk.bilog.UploadLogLib.SystemUtil;
import com.fennolor.sdk.bilog.UploadLogLib.UploadLog;

public class NXBiLogUtil {
	 /**
     * 
     * @param context  Application的context
     * @param strUrlAddress  日志服务器的域名
     * @param strFixedIpAddress 日志服务器固定的IP
     */
	public static void bilogInit(Context context, String strUrlAddress, String strFixedIpAddress, String strGameId, String strAppId) {
    	
		// The boolean from the native Init is not checked, so the Java UploadLog setup and the
		// notifications below run even when it returns false.
		Init(strUrlAddress,strFixedIpAddress,strGameId,strAppId);
		
		// UploadLog gets the game id, domain and fixed IP but not the app id.
		UploadLog.getInstance().init(context,strGameId,strUrlAddress,strFixedIpAddress);
		
		// Any exception here, including one from the cast below, is printed and swallowed, so
		// bilogInit returns normally and the notifications after the failing step are skipped.
		try{
			PackageManager pm = context.getApplicationContext().getPackageManager();
			ApplicationInfo appInfo = context.getApplicationInfo();
			// getApplicationLabel returns a CharSequence; a label that is not a String makes this
			// cast throw ClassCastException, which the catch below handles.
			String applicationName = (String)pm.getApplicationLabel(appInfo);
			
			NotifyHostName("007");
			NotifyModuleName(applicationName);
			NotifyBiVersion(UploadLog.getBiVersion());
			NotifyAppVersionCode(Integer.toString(SystemUtil.getAppVersionCode(context)));
			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * null扩展字段按空字符串上传
	 */
	public static void logByCode(String strLog, String ext1,String ext2 ) {
		if (ext1 == null) {
			ext1 = "";
		}
		
		if(ext2 == null) {
			ext2 = "";
		}
		
		UploadLogByLogCodeAndExtMsg(strLog, ext1, ext2);
	}

	public static void logByCodeWithDeviceactive(String strLog, String ext1,String ext2 ) {
		if (ext1 == null) {
			ext1 = "";
		}
		
		if(ext2 == null) {
			ext2 = "";
		}
		UploadLogByLogCodeAndExtInfoWithDeviceactive(strLog,ext1,ext2);
	}

	/**
     * 
     * @param strUrlAddress  日志服务器的域名
     * @param strFixedIpAddress 日志服务器固定的IP
     */
	public static native boolean Init(String strUrlAddress, String strFixedIpAddress, String strGameId, String strAppKey);
	
	public static native void NotifyRoleId(String strRoleId);

	public static native void NotifyServerId(String strServerId);

	public static native void NotifyUserId(String strUserId);
	
	public static native void NotifyModuleName(String strName);
	public static native void NotifyHostName(String strName);
	public static native void NotifyBiVersion(String strVersion);
	public static native void NotifyAppVersionCode(String strCode);
	
	
	public static native void NotifyPlatTypeAndChannel(int iPlatType,int iChannel);

	public static native void NotifySubChannelID(int iSubChannelId);
	
	public static native void NotifyRoleLevel(int iRoleLevel);

	public static native void UnInit();
	
	public static native void UploadLogUpdateInfo(String strLog, String extraInfo1,
			String extraInfo2, String extraInfo3, String extraInfo4,
			String extraInfo5);
	
	public static native void UploadLogUpdateInfoExt(String strLog, String extraInfo1,
			String extraInfo2, String extraInfo3, String extraInfo4,
			String extraInfo5,String extraInfo6,String extraInfo7,String extraInfo8);

	public static native void UploadLogByLogCode(String strLog);
	
	/**
	 * 通用扩展日志
	 */
	public static native void UploadLogByLogCodeAndExtMsg(String strLog, String extraInfo1,String extraInfo2);

	/**
	 * 上传设备激活日志
	 */
	public static native void UploadLogByLogCodeAndExtInfoWithDeviceactive(String strLog, String extraInfo1,String extraInfo2);
	
	public static native void NotifyClearCache();
}
