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
 * Stand-in for the Tencent QQ open SDK's entry class (not the real one): it asks the QQ app when it is installed
 * (else the listener's onError). Login starts QQ for a result (request code 11101), and onActivityResultData hands
 * QQ's answer, the JSON text in the extra "key_response", to the listener. A share starts QQ for a result (request
 * code 10100), and handleResultData hands QQ's answer on: no "key_response" is a cancel, a "ret" other than 0 an
 * error, else complete. No session is kept, so none is ever valid.
 */
public class Tencent {

    /** Error code handed to onError: the QQ app is not installed. */
    private static final int ERROR_QQ_NOT_INSTALLED = -1;
    /** Error code handed to onError: QQ's answer is not JSON. */
    private static final int ERROR_BAD_RESPONSE = -2;

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_SHARE = 10100;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        ask(activity, Uri.parse("mqqapi://share/to_fri"), params, REQUEST_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        ask(activity, Uri.parse("mqqapi://share/to_qzone"), params, REQUEST_SHARE, listener);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        ask(activity, Uri.parse("qqlogin://auth").buildUpon().appendQueryParameter("scope", scope).build(),
                new Bundle(), REQUEST_LOGIN, listener);
    }

    /** Starts the QQ app for a result with the request, or tells the listener that QQ is not installed. */
    private void ask(Activity activity, Uri uri, Bundle params, int requestCode, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            notInstalled(listener);
            return;
        }
        Uri request = uri.buildUpon().appendQueryParameter("appid", mAppId).build();
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, request).setPackage(QQ_PACKAGE)
                .putExtras(params), requestCode);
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

    /** Hands the QQ app's answer to a share on to the listener. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra("key_response");
        if (response == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject answer = new JSONObject(response);
            if (answer.optInt("ret") != 0) {
                listener.onError(new UiError(answer.optInt("ret"), answer.optString("msg"), response));
            } else {
                listener.onComplete(answer);
            }
        } catch (JSONException e) {
            listener.onError(new UiError(ERROR_BAD_RESPONSE, "QQ's answer is not JSON", response));
        }
        return true;
    }

    private void notInstalled(IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "appid " + mAppId));
    }
}
