package com.fennolor.unisdk;

import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Hook for plugin actions on top of the channel's own; this build has none, so every action is
 * left to the SDK base class (null).
 */
public class UnisdkInterfacePlugin
{
    private static final String TAG = UnisdkInterfacePlugin.class.getName();

    /**
     * sdk must not be null, since its channel name goes into the log. The config maps, params and
     * callback are never read, and the callback is never invoked.
     */
    public static String onCustomAction(SDKBase sdk, Map<String, Param> initConfig, Map<String, Param> loginConfig,
            Map<String, Param> payConfig, String actionCode, HashMap<String, String> params,
            SDKInterface.CustomActionCallBack customActionCallback)
    {
        LogUtil.i(TAG, "no plugin action for " + actionCode + " on " + sdk.getChannelName());
        return null;
    }
}
