package com.wellaza.sdk.core.util;

import com.wellaza.sdk.core.bean.AppInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Request signatures and encodings shared with the SDK's servers.
 */
public class CipherUtil {

    /**
     * The Authorization header of a passport request: "FP <app id>:" + md5 of the values sorted by
     * key, each followed by "#", then the app key.
     */
    public static String makeSignature(HashMap<String, Object> params) {
        StringBuilder values = new StringBuilder();
        for (String key : new TreeSet<String>(params.keySet())) {
            values.append(String.valueOf(params.get(key))).append("#");
        }
        AppInfo appInfo = AppInfo.getInstance();
        values.append(appInfo.getAppKey());
        return "FP " + appInfo.getAppId() + ":" + DeviceUtils.md5(values.toString());
    }

    /**
     * The signature of a log upload: md5 of "tag:timestamp:appKey".
     */
    public static String makeSignature(String tag, String timestamp, String appKey) {
        return DeviceUtils.md5(tag + ":" + timestamp + ":" + appKey);
    }

    /**
     * A form body "k=v&k=v", keys and values URL-encoded as UTF-8 (a null value is sent as "null").
     */
    public static String paramFormat(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            try {
                sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * The response body's text: the servers send plain UTF-8 JSON.
     */
    public static String getRealString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
