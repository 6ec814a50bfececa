/*
 * Adapts FennoLorSDK to the SDKBase lifecycle. initImpl reads the init config and starts
 * FennoLorSDK with a listener that reports init success, retries init once on status -9999, and
 * also routes login results. Because of that, login outcomes arrive through that listener and
 * login_listener rather than through doLoginImpl itself. onLoginSuccess stores the user id and
 * show type in static fields that doPayImpl and customAction later read. Pay results come back
 * through pay_listener. customAction answers some codes directly and passes the rest to
 * UnisdkInterfacePlugin and then to SDKBase.
 */
package com.fennolor.unisdk;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;

import com.fennolor.nx.bilogutil.BiLogHelper;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.open.UserInfo;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.plugin.ThirdSDKUtils;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel adapter that forwards the generic SDKBase lifecycle (init, login, pay, custom actions)
 * to FennoLorSDK and translates its status codes into SDKBase callbacks.
 */
public final class FennolorSDK extends SDKBase
{
    private static final String VERSION = "0.0.1";

    /**
     * Also passed to BiLogHelper together with the child channel id when init runs.
     */
    private static final int CHANNEL_ID = 2003;
    private static final String CHANNEL_NAME = "fennolor";
    private static final String TAG = FennolorSDK.class.getName();
    /**
     * Stays "" until a login response is parsed; doPayImpl passes it as the user name, so a pay
     * made before any login sends "".
     */
    private static String USER_NAME = "";
    /**
     * Returned as is by the "getShowType" custom action, so it is "" before the first login.
     */
    private static String showType = "";
    private BiLogHelper mBiLogHelper;
    /**
     * Cached by initImpl; onLoginSuccess reads appId from it, so parsing a login result needs
     * initImpl to have run first.
     */
    Map<String, Param> initParams = null;
    /**
     * Per instance: only the first doLoginImpl call uses quickStart.
     */
    private boolean isFirstLogin = true;

    @Override
    public int getChannelId()
    {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName()
    {
        return CHANNEL_NAME;
    }

    @Override
    protected String getVersion()
    {
        return VERSION;
    }

    @Override
    public String getPayInfo(String param) {
        // Returns "" for any argument.
        return "";
    }

    @Override
    public String getChannelAppid()
    {
        // Relies on the "appId" map key that FennolorConfigReader.readChannelInitParams puts into
        // the init config.
        return getInitConfig().get("appId").getStringValue();
    }

    @Override
    protected ConfigReader getConfigReader()
    {
        // A new reader is built on every call, bound to the current activity.
        return new FennolorConfigReader(getActivity());
    }

    @Override
    protected void initImpl()
    {
        LogUtil.i(TAG, "sdk init");
        mBiLogHelper = new BiLogHelper(CHANNEL_ID, getChannelChildid());
        initParams = getInitConfig();
        // Every key read here must exist in the init config, or get() returns null and init fails
        // with NullPointerException before FennoLorSDK.init runs.
        final String APP_ID = initParams.get("appId").getStringValue();
        final String APP_KEY = initParams.get("appKey").getStringValue();
        String sdkserver_address = initParams.get("server_oauth_url").getStringValue();
        String sdkserver_back_address = initParams.get("server_back_url").getStringValue();
        String strHostUrl = initParams.get("server_host_url").getStringValue();
        String strHostBackUrl = initParams.get("server_host_back_url").getStringValue();
        // List order is kept: the oauth url comes first and the back url second, and likewise host
        // then host-back in hostArr.
        final ArrayList<String> urlArr = new ArrayList<String>();
        urlArr.add(sdkserver_address);
        urlArr.add(sdkserver_back_address);

        final ArrayList<String> hostArr = new ArrayList<String>();
        hostArr.add(strHostUrl);
        hostArr.add(strHostBackUrl);
        ZLCallbackListener listener = new ZLCallbackListener() {
            @Override
            public void onResponse(int status, String resp) {
                switch (status) {
                    case 10000:
                        LogUtil.d("fennolor", "init success");
                        // The isInit check keeps a repeated 10000 response from calling
                        // initSucceed a second time.
                        if (!isInit())
                        {
                            initSucceed("sdk init success info");
                        }
                        break;

                    // retry the init once with a listener that no longer retries
                    case -9999: {
                        // The inner listener has no -9999 case, so a second -9999 response just
                        // ends the retries; other statuses go to login_listener.
                        ZLCallbackListener listener = new ZLCallbackListener() {
                            @Override
                            public void onResponse(int status, String resp) {
                                switch (status) {
                                    case 10000:
                                        LogUtil.d("fennolor", "init success");
                                        if (!isInit())
                                        {
                                            initSucceed("sdk init success info");
                                        }
                                        break;
                                    case 0: {
                                        onLoginSuccess(status, resp);

                                    } break;

                                    default: {
                                        login_listener.onResponse(status, resp);
                                    } break;
                                }
                            }
                        };
                        // The retry reuses the same captured APP_ID, APP_KEY and url lists,
                        // because they are final locals of initImpl.
                        FennoLorSDK.init(getActivity(), listener, APP_ID, APP_KEY, urlArr, hostArr);
                    }
                        break;
                    case 0: {
                        // Status 0 carries a login result, which onLoginSuccess parses.
                        onLoginSuccess(status, resp);

                    } break;

                    // Login failures reach this listener too; login_listener turns them into
                    // loginFailed.
                    default: {
                        login_listener.onResponse(status, resp);
                    } break;
                }
            }
        };
        FennoLorSDK.init(getActivity(), listener, APP_ID, APP_KEY, urlArr, hostArr);

        // kochavaId is optional at this point. An absent or empty value only logs an error, and
        // init has already been started above either way.
        String kochavaId = initParams.containsKey("kochavaId") ? initParams.get("kochavaId").getStringValue() : null;
        if(kochavaId != null && !kochavaId.equals(""))
        {
            FennoLorSDK.initKochavasdkWithAppId(kochavaId);
        } else {
            Log.e("fennolor","kochava param config error");
        }
    }

    /**
     * resp must hold an "accountinfo" string that is itself JSON with token, userid and showtype;
     * any parse failure reports loginFailed. The token becomes "<token>$sdk$1.0$<appId>", e.g.
     * "abc$sdk$1.0$42", and the user id becomes "<userid>$fennolor".
     */
    private void onLoginSuccess(int status, String resp) {
        try {
            JSONObject jo = new JSONObject(resp);
            // accountinfo is a string that holds JSON, so it is parsed a second time.
            JSONObject jaccountinfo = new JSONObject(jo.getString("accountinfo"));
            String token = jaccountinfo.getString("token");
            // The static fields are set before the token is built, so if a later step throws they
            // keep the new values even though loginFailed is reported.
            USER_NAME = jaccountinfo.getString("userid");
            showType = jaccountinfo.getString("showtype");
            getAccount().setToken(token + "$sdk$1.0$" + initParams.get("appId").getStringValue());
    
            getAccount().setUserId(USER_NAME + "$fennolor");
    
            loginSucceed("");
        } catch (Exception e) {
            loginFailed("Login failed!:parse json error");
            e.printStackTrace();
        }
    }

    @Override
    protected void doLoginImpl()
    {
        LogUtil.i("fennolor", "user login");
        // The flag is cleared on the first call whatever the login outcome is, so a failed first
        // attempt is followed by start, not quickStart.
        if (isFirstLogin) {
            FennoLorSDK.quickStart(getActivity());
            isFirstLogin = false;
        } else {
            FennoLorSDK.start(getActivity());
        }
    }

    @Override
    protected void doLogoutImpl()
    {
        LogUtil.i(TAG, "user logout");
        // Logout reports success at once and makes no call into FennoLorSDK.
        logoutSucceed();
    }

    @Override
    protected void doPayImpl(OrderParams orderParams)
    {
        LogUtil.i(TAG, "doPayImpl begin");
        try {
            // The order ext must be JSON with a "NotifyUrl" key; otherwise the pay fails before
            // FennoLorSDK.pay is called.
            JSONObject extJson = new JSONObject(orderParams.getExt());
            String url = extJson.getString("NotifyUrl");
            // Price and server id are ints turned into strings, for example a price of 600 becomes
            // "600". Success is not reported here; the outcome arrives later through pay_listener.
            FennoLorSDK.pay(getActivity(), orderParams.getProductId(), orderParams.getOrderNum(),
                            Integer.toString(orderParams.getPrice()) , "1", 
                            Integer.toString(orderParams.getServerId()), url, USER_NAME, "" , pay_listener);
        } catch (JSONException e) {
            e.printStackTrace();
            // The early return skips the end log, so "doPayImpl end" appears only when
            // FennoLorSDK.pay was called.
            payFailed("pay failed info");
            return;
        }
        
        LogUtil.i(TAG, "doPayImpl end");
    }

    /**
     * Statuses 0, -2 and 3 produce a callback; any other status produces none, so a login in that
     * state never reports a result.
     */
    ZLCallbackListener login_listener = new ZLCallbackListener() {
        @Override
        public void onResponse(int status, String resp) {
            switch (status) {
                case 0:
                    onLoginSuccess(status, resp);
                    break;
                case -2: {
                    loginFailed("Login failed!");
                }
                    break;
                case 3: {
                    loginFailed("Login failed!");

                } break;

                default: {

                } break;
            }
        }
    };

    /**
     * Statuses 8, 9 and 10 map to success, failure and cancel; any other status is ignored and
     * reports nothing.
     */
    ZLPayCallbackListener pay_listener = new ZLPayCallbackListener()
    {

        @Override
        public void onResponse(int status, String orderId, String message)
        {
        	switch(status) {
	            case 8: {
	            	paySucceed("pay success!");
	            } break;
	            case 9: {
	            	payFailed("pay failed!");
	            } break;
	            case 10: {
	            	payCancelled("pay cancelled!");
	            	LogUtil.d(TAG,"pay cancel orderid = " + orderId + ", " + message) ;
	            } break;
	            default: break;
        	}
        }
    };
    
    @Override
    public void submitUserInfo(SDKBase.UserInfoType type, UserInfo userInfo, SDKInterface.CompleteCallBack callBack) {
        super.submitUserInfo(type, userInfo, callBack);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, SDKInterface.CompleteCallBack callBack) {
        // A back press returns false without calling super, so SDKBase never handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event, callBack);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack callback) {
        super.onActivityResult(requestCode, resultCode, data, callback);
        // SDKBase sees the result first, then FennoLorSDK.
        FennoLorSDK.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String customAction(String actionCode, HashMap<String, String> params, SDKInterface.CustomActionCallBack customActionCallback) {
        LogUtil.i(TAG, "call action " + actionCode + "[" + params + "]");
        String customResult = "";
        // The codes in this first chain return customResult without reaching the plugin; for
        // example "isOverseas" gives "true", while "userCenter" and "shareGameApp" give "".
        if(actionCode.equals("userCenter")) {
            FennoLorSDK.startUserCenter();
        } else if(actionCode.equals("isSupportUserCenter")) {
            customResult = "true";
        } else if(actionCode.equals("isOverseas")) {
            customResult = "true";
        } else if(actionCode.equals("GetLoginType")) {
            customResult = "zloong";
        } else if(actionCode.equals("shareGameApp")) {
            shareApp(params);
        } else {
            // setSubmitExtendInfo, traceEvent and facebookEvent do their work and then still fall
            // through to the plugin call below. getAppId and getShowType return early instead.
            if(actionCode.equals("setSubmitExtendInfo")) {
                String roleID = params.get("RoleId");
                if(roleID == null || roleID.equals("")){
                    Log.e("fennolor","submitExtendInfo RoleId can not found");
                } else {
                    // Only RoleId is forwarded; any other entries in params are dropped.
                    HashMap<String, String> value = new HashMap<String, String>();
                    value.put("RoleId", roleID);
                    FennoLorSDK.submitExtendInfo(value);
                }
            } else if (actionCode.equals("traceEvent")) {
                String key = params.get("event");
                String value = params.get("value");
                if(key == null || key.equals("")) {
                    Log.e("fennolor","traceEvent key can not found");
                } else if(value == null || value.equals("")) {
                    FennoLorSDK.traceEvent(key);
                } else {
                    FennoLorSDK.traceEvent(key, value);
                }
            } else if (actionCode.equals("facebookEvent")) {
                String key = params.get("event");
                if(key == null || key.equals("")) {
                    Log.e("fennolor","traceEvent key can not found");
                } else {
                    // The whole params map is passed, including the "event" entry itself.
                    FennoLorSDK.addLoggerWihtFaceBook(key, params);
                }
            } else if(actionCode.equals("getAppId")){
                return getAppid();
            } else if(actionCode.equals("getShowType")) {
                return showType;
            }
            // A null result from the plugin means it did not handle the code, so SDKBase gets the
            // call next.
            customResult =  UnisdkInterfacePlugin.onCustomAction(this, getInitConfig(), getLoginConfig(), getPayConfig(), actionCode, params, customActionCallback);
            if(customResult == null)
            {
                    customResult = super.customAction(actionCode, params, customActionCallback);
            }
        }
        return customResult;
    }

    private void shareApp(Map<String, String> params) {
        String imagePath = params.get("imageUrl");
        String titleStr = params.get("title");
        String description = params.get("description");
        String targetUrl = params.get("targetUrl");
        String platform = params.get("platform");
        Log.i("fennolor", "share app");

        File image = new File(imagePath);
        // A missing image file is only logged, and sharing goes on with that file's URI.
        if(!image.exists()){
            Log.e("fennolor", "image file not exists!");
        }
        String imageStr = Uri.fromFile(image).toString();

        if(imageStr == null || imageStr.equals("")
                || titleStr == null || titleStr.equals("")
                || description == null ||description.equals("")
                || targetUrl == null || targetUrl.equals("")) {
            Log.e("fennolor", "share params error");
        } else {
            HashMap<String, String> shareParams = new HashMap<String, String>();
            shareParams.put("imageUrl", imageStr);
            shareParams.put("title", titleStr);
            shareParams.put("description", description);
            shareParams.put("targetUrl", targetUrl);
            Log.d("fennolor", "success call shareGame: " + imageStr);
            // Only these two platform values lead to a share; any other value ends the call after
            // the debug log.
            if(platform.equals("facebook")) {
                FennoLorSDK.shareGameAppWithType(shareParams, ThirdSDKUtils.PLATFORM_FB, 3002);
            } else if(platform.equals("vk")) {
                FennoLorSDK.shareGameAppWithType(shareParams, ThirdSDKUtils.PLATFORM_VK, 3002);
            }
        }
    }
}
