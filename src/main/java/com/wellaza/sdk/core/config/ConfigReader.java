package com.wellaza.sdk.core.config;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.param.Param;
import com.wellaza.sdk.core.util.LibStringUtil;
import com.wellaza.sdk.core.util.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the SDK settings file (assets/ddSetting.config), a JSON object with two sections:
 * "common" (bi, rum, helpshift, share, push: read at init) and "pay" (pay server values such as appid).
 * A channel hands out one shared reader, so what readConfig loads is what later calls read.
 */
public class ConfigReader {

    private static String TAG = "ddOneSDK--" + ConfigReader.class.getSimpleName();

    private int mAppId;
    private String mAppKey;
    private String mChannelTag;
    private JSONObject mCommon;
    private HashMap<String, Param> mPayConfig = new HashMap<String, Param>();

    public void setBasic(int appId, String appKey, String channelTag) {
        mAppId = appId;
        mAppKey = appKey;
        mChannelTag = channelTag;
    }

    /**
     * Reads the named asset. A missing file leaves the settings empty: getInitCommon is then null.
     */
    public void readConfigFileName(String assetName) throws JSONException {
        try (InputStream in = DDSDKCore.getInstance().getContext().getAssets().open(assetName)) {
            read(in);
        } catch (IOException e) {
            LogUtil.e(TAG, "config file not found: " + assetName);
        }
    }

    public void readConfigFilePath(String path) throws JSONException {
        try (InputStream in = new FileInputStream(path)) {
            read(in);
        } catch (IOException e) {
            LogUtil.e(TAG, "config file not found: " + path);
        }
    }

    private void read(InputStream in) throws JSONException {
        JSONObject config = new JSONObject(LibStringUtil.readFromStream(in, "UTF-8"));
        mCommon = config.optJSONObject("common");
        mPayConfig = new HashMap<String, Param>();
        JSONObject pay = config.optJSONObject("pay");
        if (pay != null) {
            Iterator<String> keys = pay.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mPayConfig.put(key, new Param(pay.get(key)));
            }
        }
    }

    public JSONObject getInitCommon() {
        return mCommon;
    }

    public HashMap<String, Param> getPayConfig() {
        return mPayConfig;
    }
}
