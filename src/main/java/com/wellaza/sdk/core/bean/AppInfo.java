/*
 * Holds the app id, app key and debug flag in one shared instance. save creates the instance on
 * its first call and overwrites its fields on later calls. getInstance returns null until save has
 * run.
 */
package com.wellaza.sdk.core.bean;

import java.io.Serializable;

/**
 * 应用信息
 */
public class AppInfo implements Serializable {

    private static long serialVersionUID = 1l;

    private static AppInfo mAppInfo;

    private AppInfo() {

    }

    /**
     * Returns null until save has been called at least once.
     */
    public static AppInfo getInstance() {
        return mAppInfo;
    }

    /**
     * AppInfo 属性
     */
    private String mAppKey;
    private int mAppId;
    private boolean mIsDebug;


    /**
     * 存储
     *
     * @param appId
     * @param appKey
     * @param isDebug
     */
    public static void save(int appId, String appKey, boolean isDebug) {
        if (mAppInfo == null) {
            mAppInfo = new AppInfo();
        }
        // Later saves reuse the same instance, so any reference already taken from getInstance
        // sees the new values.
        mAppInfo.mAppId = appId;
        mAppInfo.mAppKey = appKey;
        mAppInfo.mIsDebug = isDebug;
    }

    public int getAppId() {
        if (mAppInfo != null) {
            return mAppInfo.mAppId;
        } else
            return 0;
    }

    public String getAppKey() {
        if (mAppInfo != null) {
            return mAppInfo.mAppKey;
        } else
            return null;
    }

    /**
     * Returns a boxed value; it falls back to false when no instance exists.
     */
    public Boolean isDebug() {
        if (mAppInfo != null) {
            return mAppInfo.mIsDebug;
        } else
            return false;
    }


    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("appid:" + mAppId).append(" appkey:" + mAppKey);
        return buffer.toString();
    }
}
