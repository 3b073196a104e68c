/*
 * Holds the share configuration as a JSON string and builds the WeChat and QQ share helpers from
 * it. getInstance keeps the first context passed, and setConfig keeps only the first non-empty
 * config. getWXShare and getQQShare parse the config on each call, read "appid" under the
 * "wechart" or "qq" key, and return null when parsing fails. onActivityResult forwards to the QQ
 * helper once one exists.
 */
package com.wellaza.ddsharelib;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DDShareSDK {


    private static String TAG = DDShareSDK.class.getSimpleName();
    /**
     * Volatile, so a thread reading outside the lock sees the fully built instance; contexts
     * passed after the first are ignored.
     */
    private static volatile DDShareSDK INSTANCE = null;
    private Context mContext;
    private String mConfig;
    private static final int THUMB_SIZE = 150;

    private DDShareSDK(Context context) {
        mContext = context;
    }

    public static DDShareSDK getInstance(Context context) {
        if(INSTANCE == null) {
            synchronized (DDShareSDK.class) {
                if(INSTANCE == null) {
                    INSTANCE = new DDShareSDK(context);
                }
            }
        }
        return INSTANCE;
    }

    public void setConfig(String config) {
        // Once set, the config cannot be replaced; a null or empty argument leaves it unset so a
        // later call can still set it.
        if (TextUtils.isEmpty(mConfig)) {
            mConfig = config;
        }
    }

    public DDWXShare getWXShare() {
        // No config throws, but a config without the section returns null: with
        // {"qq":{"appid":"a"}} the "wechart" lookup throws JSONException, which is caught.
        if (TextUtils.isEmpty(mConfig)) {
            throw new RuntimeException("wechat appid is null");
        }
        DDWXShare wxShare = null;
        try {
            Log.e("suiyi" , "wechart config:" + mConfig);
            JSONObject config = new JSONObject(mConfig);
            JSONObject tConfig = config.getJSONObject("wechart");
            String appId = tConfig.getString("appid");
            wxShare = new DDWXShare.Build().setAppId(appId).setContext(mContext).builder();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wxShare;
    }


    public DDQQShare getQQShare() {
        if (TextUtils.isEmpty(mConfig)) {
            throw new RuntimeException("qq appid is null");
        }
        DDQQShare qqShare = null;
        try {
            Log.e("suiyi" , "qq config:" + mConfig);
            JSONObject config = new JSONObject(mConfig);
            JSONObject tConfig = config.getJSONObject("qq");
            Log.e("suiyi" , "qq shareConfig:" + tConfig.toString());
            String appId = tConfig.getString("appid");
            // DDQQShare keeps a single instance, so only the first app id read here takes effect.
            qqShare = new DDQQShare.Build().setAppId(appId).setContext(mContext).builder();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("suiyi","qq111:" + e.getLocalizedMessage());
        }
        return qqShare;
    }


    public void onActivityResult(int requestCode , int resultCode , Intent data) {
        // Does nothing until getQQShare has created the helper.
        DDQQShare qqShare = DDQQShare.getINSTANCE();
        if (qqShare != null) {
            qqShare.onActivityResult(requestCode,resultCode,data);
        }
    }

}
