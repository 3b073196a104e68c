package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Tencent QQ open SDK's entry class (not the real one): the QQ app is never installed here, so
 * every share and login ends in the listener's onError, no session is ever valid and no QQ result ever comes back.
 */
public class Tencent {

    /** Error code handed to onError: the QQ app is not installed. */
    public static final int ERROR_QQ_NOT_INSTALLED = -1;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        notInstalled(listener);
    }

    public void logout(Context context) {
    }

    public boolean isSessionValid() {
        return false;
    }

    /** Null: no login succeeds here. */
    public String getOpenId() {
        return null;
    }

    /** Null: no login succeeds here. */
    public String getAccessToken() {
        return null;
    }

    /** False: no QQ activity ever answers, so there is no result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** False: no QQ activity ever answers, so there is no result to hand on. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private void notInstalled(IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "appid " + mAppId));
    }
}
