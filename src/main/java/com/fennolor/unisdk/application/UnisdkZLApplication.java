/*
 * Initialises three tracking SDKs when the application starts, each configured from the app's
 * manifest meta-data: FennoLorSDK from "kochavaId", Adjust from "adjustToken" and "adjustModel",
 * and AppsFlyer from "appsFlyerKey". Each setup runs in its own try block, so an exception in one
 * only logs an error and shows a toast, and the next setup still runs. A missing Adjust or
 * AppsFlyer key just logs and skips that SDK, while a missing kochavaId is routed into the error
 * path.
 */
package com.fennolor.unisdk.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.util.Map;

public class UnisdkZLApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
        /*
            init kochava,read kochavaId from manifest meta-data
            if read error,show a toast
         */
		try{
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			// getString returns null for an absent key. If the manifest has no meta-data at all,
			// metaData is null and this call throws NullPointerException, which the catch below
			// handles.
			String kochavaIdStr = ai.metaData.getString("kochavaId");
			if(kochavaIdStr != null && !TextUtils.isEmpty(kochavaIdStr)){
				FennoLorSDK.applicationOnCreate(this,kochavaIdStr, 4);
			}else{
				// A missing or empty id is thrown on purpose, so it gets the same log and toast as
				// a failed lookup.
				throw new Exception();
			}

		}catch (Exception e){
			Log.e("UnisdkFennoLorApplication", "sdk初始化失败，读取kochavaId错误！");
			Toast.makeText(getApplicationContext(), "sdk初始化失败，读取kochavaId错误！", Toast.LENGTH_SHORT).show();
		}



        /*
          adjust init
           adjust token must be modify in meta.
        */
		try{
			// The package info is fetched again here, so this block does not depend on the
			// previous one having succeeded.
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			String adjustToken = appInfo.metaData.getString("adjustToken");
			String adjustModel = appInfo.metaData.getString("adjustModel");
			if(adjustToken == null || TextUtils.isEmpty(adjustToken)){
				Log.e("UnisdkFennoLorApplication", "读取adjustToken错误！不 使用adjust数据上报功能！");
			}else{
				//adjustModel "sandbox" selects the sandbox environment, anything else is production
				String environment = null;
				// matches needs the whole value to equal "sandbox". For example, "Sandbox" or
				// "sandbox " both select production.
				if( adjustModel == null || !adjustModel.matches("sandbox")){
					environment = "production";
				}else{
					environment = "sandbox";
				}
				AdjustConfig config = new AdjustConfig(this, adjustToken, environment);
				// Verbose logging applies to Adjust's own output in either environment.
				config.setLogLevel(LogLevel.VERBOSE);

				//设置attribution拦截
				config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
					@Override
					public void onAttributionChanged(AdjustAttribution attribution) {
						Log.d("UnisdkFennoLorApplication adjust", "Attribution callback called!");
						Log.d("UnisdkFennoLorApplication adjust", "Attribution: " + attribution.toString());
					}
				});
				//收集事件成功拦截器
				config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
					@Override
					public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
						Log.d("UnisdkFennoLorApplication adjust", "Event success callback called!");
						Log.d("UnisdkFennoLorApplication adjust", "Event success data: " + eventSuccessResponseData.toString());
					}
				});
				//收集事件失败拦截器
				config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
					@Override
					public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
						Log.d("UnisdkFennoLorApplication adjust", "Event failure callback called!");
						Log.d("UnisdkFennoLorApplication adjust", "Event failure data: " + eventFailureResponseData.toString());
					}
				});
				//session成功拦截器,Set a listener for session tracking success.
				config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
					@Override
					public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
						Log.d("UnisdkFennoLorApplication adjust", "Session success callback called!");
						Log.d("UnisdkFennoLorApplication adjust", "Session success data: " + sessionSuccessResponseData.toString());
					}
				});
				//session失败拦截器,Set a listener for session tracking failure.
				config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
					@Override
					public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
						Log.d("UnisdkFennoLorApplication adjust", "Session failure callback called!");
						Log.d("UnisdkFennoLorApplication adjust", "Session failure data: " + sessionFailureResponseData.toString());
					}
				});
				config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
					@Override
					public boolean launchReceivedDeeplink(Uri deeplink) {
						Log.d("UnisdkFennoLorApplication adjust", "Deferred deep link callback called!");
						Log.d("UnisdkFennoLorApplication adjust", "Deep link URL: " + deeplink);
						// Returning true lets Adjust go on to open the deferred deep link it
						// received.
						return true;
					}
				});
				// Lets Adjust send tracking requests while the app is in the background.
				config.setSendInBackground(true);
				// Adjust starts only after every listener and option has been set on the config.
				Adjust.onCreate(config);
			}
		}catch (Exception e){
			Log.e("UnisdkFennoLorApplication", "sdk初始化失败，读取adjustToken错误！");
			Toast.makeText(getApplicationContext(), "sdk初始化失败，读取adjustToken错误！", Toast.LENGTH_SHORT).show();
		}


        /*
            appsflyer key 读取
        */
		try{
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			String appsFlyerKey = ai.metaData.getString("appsFlyerKey");
			if(appsFlyerKey == null || TextUtils.isEmpty(appsFlyerKey)){
				Log.e("UnisdkFennoLorApplication", "读取appsFlyerKey错误！ 不使用appsFlyer数据上报功能！");
			}else{

				// Both conversion callbacks only log each attribute key and value, and both
				// failure callbacks only log the message.
				AppsFlyerLib.getInstance().init(appsFlyerKey , new AppsFlyerConversionListener() {
					@Override
					public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

						for (String attrName : conversionData.keySet()) {
							Log.d("AppsFlyer_4.8.15", "attribute: " + attrName + " = " + conversionData.get(attrName));
						}

					}
					@Override
					public void onInstallConversionFailure(String errorMessage) {
						Log.d("AppsFlyer_4.8.15", "error getting conversion data: " + errorMessage);
					}
					@Override
					public void onAppOpenAttribution(Map<String, String> conversionData) {
						for (String attrName : conversionData.keySet()) {
							Log.d("AppsFlyer_4.8.15", "attribute: " + attrName + " = " + conversionData.get(attrName));
						}
					}
					@Override
					public void onAttributionFailure(String errorMessage) {
						Log.d("AppsFlyer_4.8.15", "error onAttributionFailure : " + errorMessage);
					}
				});
				// Tracking starts on the same singleton that init configured with the key, so init
				// must come first.
				AppsFlyerLib.getInstance().startTracking(this);
			}
		}catch (Exception e){
			Log.e("UnisdkFennoLorApplication", "sdk初始化失败，读取appsFlyerKey错误！");
			Toast.makeText(getApplicationContext(), "sdk初始化失败，读取appsFlyerKey错误！", Toast.LENGTH_SHORT).show();
		}
	}
}
