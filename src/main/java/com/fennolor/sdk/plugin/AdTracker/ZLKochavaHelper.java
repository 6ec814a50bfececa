/*
 * Wraps the Kochava Tracker in a lazily created singleton. init configures the tracker with an app
 * GUID. sendEvent and getKochavaId both check Tracker.isConfigured first, so they do nothing
 * useful until init or the application's onCreate has configured it. Failures only log under
 * FennoLorSDK.TAG and nothing is thrown.
 */
package com.fennolor.sdk.plugin.AdTracker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kochava.base.Tracker;
import com.fennolor.sdk.plugin.FennoLorSDK;

public class ZLKochavaHelper {
    private static ZLKochavaHelper mInstance;

    public static ZLKochavaHelper getInstance(){
        if(mInstance == null){
            synchronized (ZLKochavaHelper.class){
                if(mInstance == null){
                    mInstance = new ZLKochavaHelper();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context,String appid){
        // A null context or a null or empty appid leaves the tracker unconfigured, so later
        // sendEvent calls are refused.
        if(context == null || appid == null || TextUtils.isEmpty(appid)){
            Log.e(FennoLorSDK.TAG," init kochava error,params error!");
            return;
        }
        Tracker.configure(new Tracker.Configuration(context)
                .setAppGuid(appid)
                .setLogLevel(3));
        Log.i(FennoLorSDK.TAG,"init kochava appid:" + appid );
    }

    public void sendEvent(String eventName,String param){
        if(!Tracker.isConfigured()){
            Log.e(FennoLorSDK.TAG,"sendEvent error,need init kochava first!");
            return;
        }
        Tracker.sendEvent(eventName,param);
    }

    public String getKochavaId(){
        // An empty string, not null, comes back when the tracker is not configured.
        String kochavaId = "";
        if(!Tracker.isConfigured()){
            Log.e(FennoLorSDK.TAG,"getKochavaId error,need init kochava first!");
        }else{
            kochavaId = Tracker.getDeviceId();
        }
        return kochavaId;
    }
}
