package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ open SDK's entry class (not the real one): every share ends in the listener's onError
 * (the QQ app is not here). Login asks the QQ app when it is installed (else onError): it starts QQ for a result
 * (request code 11101), and onActivityResultData hands QQ's answer, the JSON text in the extra "key_response", to
 * the listener. No session is kept, so none is ever valid.
 */
public class Tencent {

    /** Error code handed to onError: the QQ app is not installed. */
    private static final int ERROR_QQ_NOT_INSTALLED = -1;
    /** Error code handed to onError: QQ's answer is not JSON. */
    private static final int ERROR_BAD_RESPONSE = -2;

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_LOGIN = 11101;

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
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            notInstalled(listener);
            return;
        }
        Uri uri = Uri.parse("qqlogin://auth").buildUpon().appendQueryParameter("appid", mAppId)
                .appendQueryParameter("scope", scope).build();
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri).setPackage(QQ_PACKAGE), REQUEST_LOGIN);
    }

    public void logout(Context context) {
    }

    public boolean isSessionValid() {
        return false;
    }

    /** Null: no session is kept. */
    public String getOpenId() {
        return null;
    }

    /** Null: no session is kept. */
    public String getAccessToken() {
        return null;
    }

    /** Hands the QQ app's answer to a login on to the listener; false for other request codes. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra("key_response");
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else {
            try {
                listener.onComplete(new JSONObject(response == null ? "" : response));
            } catch (JSONException e) {
                listener.onError(new UiError(ERROR_BAD_RESPONSE, "QQ's answer is not JSON", response));
            }
        }
        return true;
    }

    /** False: only a login is answered by QQ here, through onActivityResultData. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private void notInstalled(IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "appid " + mAppId));
    }
}
