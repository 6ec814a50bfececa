/*
 * Turns the channel's JSON config sections into maps of Param values for the SDK base class. The
 * init section is read by fixed key names, and each resulting Param gets a name that can differ
 * from its map key. The login and pay sections copy every key unchanged. Reading the init section
 * also stores the app key in a static field, so that field stays null until readChannelInitParams
 * has run.
 */
package com.fennolor.unisdk;

import android.content.Context;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.param.Param;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the channel's JSON config sections into Param maps keyed by the names FennolorSDK looks up;
 * also publishes the app key through a static field.
 */
public class FennolorConfigReader extends ConfigReader
{
    public static boolean showPayHistory = true;
    public static boolean showChangeAccoutBt = false;
    public static int CHANNEL_APPID;
    /**
     * Written by readChannelInitParams on each call, so a later read of another init section
     * replaces it.
     */
    public static String CHANNEL_APPKEY;
    public static boolean DEBUG_MODEL;

    public FennolorConfigReader(Context context)
    {
        super(context);
    }

    @Override
    protected Map<String, Param> readChannelInitParams(JSONObject paramInfo) throws JSONException
    {
        // FennolorSDK looks values up by map key, not by Param name; for example "appId" maps to a
        // Param named "channel_appId". getString throws JSONException if any of the seven keys is
        // absent, kochavaId included, so one missing key fails the whole init read.
        Map<String, Param> params = new HashMap<String, Param>();
        Param param;
        String strAppid = paramInfo.getString("appId");
        param = new Param("channel_appId", strAppid, true);
        params.put("appId", param);
        // The static field is set before the Param is built, so it already holds the new value if
        // a later key makes the method throw.
        FennolorConfigReader.CHANNEL_APPKEY = paramInfo.getString("appKey");
        param = new Param("channel_appKey", FennolorConfigReader.CHANNEL_APPKEY, true);
        params.put("appKey", param);
        String strOauthUrl = paramInfo.getString("server_oauth_url");
        param = new Param("server_oauth_url", strOauthUrl, true);
        params.put("server_oauth_url", param);
        String strBackUrl = paramInfo.getString("server_back_url");
        param = new Param("server_back_url", strBackUrl, true);
        params.put("server_back_url", param);
        String strHostUrl = paramInfo.getString("server_host_url");
        param = new Param("server_host_url", strHostUrl, true);
        params.put("server_host_url", param);
        String strHostBackUrl = paramInfo.getString("server_host_back_url");
        param = new Param("server_host_back_url", strHostBackUrl, true);
        params.put("server_host_back_url", param);
        String strKochavaId = paramInfo.getString("kochavaId");
        param = new Param("kochavaId", strKochavaId, true);
        params.put("kochavaId", param);
        return params;
    }

    @Override
    protected Map<String, Param> readChannelLoginParams(JSONObject paramInfo) throws JSONException
    {
        Map<String, Param> params = new HashMap<String, Param>();
        // Each key becomes both the map key and the Param name, so an empty login section gives an
        // empty map.
        Iterator<String> paramIter = paramInfo.keys();
        while (paramIter.hasNext())
        {
            String param = paramIter.next();
            params.put(param, new Param(param, paramInfo.getString(param), true));
        }
        return params;
    }

    @Override
    protected Map<String, Param> readChannelPayParams(JSONObject paramInfo) throws JSONException
    {
        Map<String, Param> params = new HashMap<String, Param>();
        // Copied the same way as the login section; an empty pay section gives an empty map.
        Iterator<String> paramIter = paramInfo.keys();
        while (paramIter.hasNext())
        {
            String param = paramIter.next();
            params.put(param, new Param(param, paramInfo.getString(param), true));
        }
        return params;
    }

}
