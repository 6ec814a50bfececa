/*
 * Sets up the app's tracking SDKs when Android creates the Application: ZLThirdParty first, then
 * Kochava, Adjust and AppsFlyer, each read from manifest meta-data. Each tracker sits in its own
 * try block, so a broken entry for one still lets the later ones start. A missing Kochava id is
 * treated as an error and shown as a toast. A missing Adjust token or AppsFlyer key only logs and
 * leaves that tracker off.
 */
package com.fennolor.sdk.plugin;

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
import com.kochava.base.Tracker;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.Map;

public class ZLSDKApplication extends Application{
    private final static String TAG = "ZLSDKApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "ZLThirdParty ApplicationOnCreate!");

        // Runs outside any try block, so an exception here ends onCreate before any tracker is
        // configured.
        ZLThirdParty.getInstance().ApplicationOnCreate(this);

        try {
            //读取配置，配置kochava 的应用id
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // ApplicationInfo.metaData is null when the manifest declares no meta-data, so this
            // call then throws NullPointerException and lands in the catch below, giving the same
            // toast as a missing key.
            String kochavaIdStr = appInfo.metaData.getString("kochavaId");
            if (kochavaIdStr == null || TextUtils.isEmpty(kochavaIdStr)) {
                // A bare Exception sends an absent or empty kochavaId into the shared catch, so
                // the user sees the toast and the tracker stays unconfigured.
                throw new Exception();
            }

            Log.e(TAG, "kochava start Tracker configure !");
            // Because the tracker is configured here, ZLKochavaHelper's sendEvent and getKochavaId
            // work even if its init is never called; this path uses log level 4, the helper uses
            // 3.
            Tracker.configure(new Tracker.Configuration(this)
                    .setAppGuid(kochavaIdStr).setLogLevel(4));

        } catch (Exception e) {
            // The app keeps running without Kochava; only this log and the toast report the
            // failure.
            Log.e("UnisdkFennoLorApplication", "sdk初始化失败，读取kochavaId错误！");
            Toast.makeText(getApplicationContext(), "sdk初始化失败，读取kochavaId错误！", Toast.LENGTH_SHORT)
                    .show();
        }

        //应用启动时读取adjust的配置
        try {
            //adjust app_token
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            String adjustToken = appInfo.metaData.getString("adjustToken");
            // adjustModel is optional; a null value selects production below.
            String adjustModel = appInfo.metaData.getString("adjustModel");
            //adjust 环境参数。development、sandbox、production。
            if (adjustToken == null || TextUtils.isEmpty(adjustToken)) {
                // Only a log, no toast: Adjust is simply not started.
                Log.e(TAG, "读取adjustToken错误！不 使用adjust数据上报功能！");
            } else {
                //判断媒体是否使用了沙盒中的值，如果使用了改变环境
                String adjustEnvironment;
                // matches needs the whole value to equal sandbox exactly, so Sandbox, development
                // or any other value runs in production.
                if (adjustModel != null && adjustModel.matches("sandbox")) {
                    adjustEnvironment = AdjustConfig.ENVIRONMENT_SANDBOX;
                } else {
                    adjustEnvironment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                }

                //adjust 配置，开启回调log，注册 广告转换回调，事件追踪结果回调，会话追踪结果回调，deeplink回调等
                AdjustConfig config =
                        new AdjustConfig(this, adjustToken, adjustEnvironment);
                // VERBOSE logging and every listener below only write to logcat; none of them
                // change app state.
                config.setLogLevel(LogLevel.VERBOSE);
                config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                    @Override
                    public void onAttributionChanged(AdjustAttribution attribution) {
                        Log.d(TAG, "adjust Attribution callback called!");
                        Log.d(TAG, "adjust Attribution: " + attribution.toString());
                    }
                });
                config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                    @Override
                    public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                        Log.d(TAG, "adjust Event success callback called!");
                        Log.d(TAG, "adjust Event success data: " + eventSuccessResponseData.toString());
                    }
                });
                config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                    @Override
                    public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                        Log.d(TAG, "adjust Event failure callback called!");
                        Log.d(TAG, "adjust Event failure data: " + eventFailureResponseData.toString());
                    }
                });
                config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
                    @Override
                    public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                        Log.d(TAG, "adjust Session success callback called!");
                        Log.d(TAG, "adjust Session success data: " + sessionSuccessResponseData.toString());
                    }
                });
                config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
                    @Override
                    public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                        Log.d(TAG, "adjust Session failure callback called!");
                        Log.d(TAG, "adjust Session failure data: " + sessionFailureResponseData.toString());
                    }
                });
                config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                    @Override
                    public boolean launchReceivedDeeplink(Uri deeplink) {
                        Log.d(TAG, "adjust Deferred deep link callback called!");
                        Log.d(TAG, "adjust Deep link URL: " + deeplink);
                        // return true if the adjust SDK should try to open the deep link
                        // return false if you don't want adjust to open deep link
                        return true;
                    }
                });
                // Lets Adjust keep sending its queued events and sessions while the app is in the
                // background.
                config.setSendInBackground(true);
                // Adjust starts only here, after every listener has been set on the config, so the
                // listeners are in place for the first callbacks.
                Adjust.onCreate(config);
            }
        } catch (Exception e) {
            // Any exception in this block lands here, including the one from a null metaData;
            // Adjust then stays off.
            Log.e(TAG, "sdk初始化失败，读取adjustToken错误！");
            Toast.makeText(getApplicationContext(), "sdk初始化失败，读取adjustToken错误！", Toast.LENGTH_SHORT)
                    .show();
        }

        //应用启动时读取并配置上报 appsFlyer 的key
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            String appsFlyerKey = appInfo.metaData.getString("appsFlyerKey");

            // As with Adjust, a missing key only logs and AppsFlyer is not started.
            if (appsFlyerKey == null || TextUtils.isEmpty(appsFlyerKey)) {
                Log.e("UnisdkFennoLorApplication", "读取appsFlyerKey错误！ 不使用appsFlyer数据上报功能！");
            } else {
                //AppsFlyer
                AppsFlyerLib.getInstance().init(appsFlyerKey, new AppsFlyerConversionListener() {
                    @Override
                    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                        // Both conversion callbacks only log each attribute key and value; nothing
                        // is stored.
                        for (String attrName : conversionData.keySet()) {
                            Log.e("AppsFlyer_4.8.15", "attribute: " + attrName + " = " + conversionData.get(attrName));
                        }
                    }
                    @Override
                    public void onInstallConversionFailure(String errorMessage) {
                        Log.e("AppsFlyer_4.8.15", "error getting conversion data: " + errorMessage);
                    }
                    @Override
                    public void onAppOpenAttribution(Map<String, String> conversionData) {
                        for (String attrName : conversionData.keySet()) {
                            Log.e("AppsFlyer_4.8.15", "attribute: " + attrName + " = " + conversionData.get(attrName));
                        }
                    }
                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        Log.e("AppsFlyer_4.8.15", "error onAttributionFailure : " + errorMessage);
                    }
                });
                // startTracking comes after init, which registers the key and the conversion
                // listener that tracking reports to.
                AppsFlyerLib.getInstance().startTracking(this);
            }
        } catch (Exception e) {
            // Reached on a null metaData or any exception from init or startTracking; AppsFlyer
            // then stays off.
            Log.e("UnisdkFennoLorApplication", "sdk初始化失败，读取appsFlyerKey错误！");
            Toast.makeText(getApplicationContext(), "sdk初始化失败，读取appsFlyerKey错误！", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
