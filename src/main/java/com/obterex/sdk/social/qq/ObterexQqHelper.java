/*
 * Drives QQ login through the Tencent SDK. initialize reads app_id and creates one shared Tencent
 * object. login stores the callback, then either reuses a valid session at once or starts the SDK
 * login flow with uiListener. The login activity's result reaches onActivityResult, which hands it
 * to the SDK, which then calls uiListener. The listener turns the response into SocialUser JSON or
 * into an ObterexError with codes 2600, 2601 or 2605. logout does nothing and isUserLoggedIn
 * returns false.
 */
package com.obterex.sdk.social.qq;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.util.LogUtil;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.utils.ContextUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public final class ObterexQqHelper extends BaseSocialHelper {
    private static final String LOG_TAG = ObterexQqHelper.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call.
     */
    private static ObterexQqHelper instance;
    public String APP_ID = null;

    /**
     * QQ接口类
     */
    public static Tencent mTencent;

    /**
     * Replaced by every login call. uiListener reports to whichever callback was stored last, so
     * login must run before any listener event.
     */
    public ObterexCallback loginCallback;

    private SocialUser user;


    // 处理QQ登录返回的结果
    private IUiListener uiListener = new IUiListener() {

        @Override
        public void onError(UiError e) {

            // SDK errors map to code 2605 with the login-failed message.
            LogUtil.d(LOG_TAG, "QQ login error:" + e.errorMessage);
            ObterexError error = ObterexError.getInstance();
            error.setErrorInfo(2605, ObterexError.QQLoginFailed);
            loginCallback.onError(error);
        }

        @Override
        public void onComplete(Object response) {
            // A null response is treated as a failed login with code 2600.
            if(null == response) {
                // 返回为空 登录失败
                LogUtil.d(LOG_TAG, "QQ login error:返回为空,登录失败");
                ObterexError error = ObterexError.getInstance();
                error.setErrorInfo(2600, ObterexError.QQLoginFailed);
                loginCallback.onError(error);
                return;
            }

            JSONObject jsonResponse = (JSONObject)response;
            LogUtil.d(LOG_TAG, "QQ login: openid=" + jsonResponse.optString("openid"));
            // An empty JSON object is also treated as a failed login with code 2600.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                // 返回为空 登录失败
                LogUtil.d(LOG_TAG, "QQ login error:返回为空,登录失败");
                ObterexError error = ObterexError.getInstance();
                error.setErrorInfo(2600, ObterexError.QQLoginFailed);
                loginCallback.onError(error);
                return;
            }

            try {
                // openid and access_token are required, and the other profile fields are empty
                // strings. If either key is missing, loginCallback gets the login-failed error.
                user = new SocialUser(jsonResponse.getString("openid"),"","","","",jsonResponse.getString("access_token"));
                // The callback receives the toJson form, whose "uid" is the openid.
                loginCallback.onSuccess(user.toJson());

            } catch (JSONException e) {
                e.printStackTrace();
                loginCallback.onError(ObterexError.getInstance().setErrorInfo(2600, ObterexError.QQLoginFailed));
            }
        }

        @Override
        public void onCancel() {
            // A user cancel is reported with code 2601 and the user-cancel message.
            LogUtil.d(LOG_TAG, "QQ login cannel");
            ObterexError error = ObterexError.getInstance();
            error.setErrorInfo(2601, ObterexError.QQUserCancel);
            loginCallback.onError(error);
        }
    };

    public static ObterexQqHelper getInstance() {
        if (instance == null) {
            instance = new ObterexQqHelper();
        }
        return instance;
    }

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        if (!isHelperInitialized()) {
            Log.i(LOG_TAG, "ObterexQqHelper initialize config = " + helperConfig.toString());

            // getString throws if app_id is missing, which also leaves the helper uninitialized.
            APP_ID =helperConfig.getString("app_id");
            // With an empty app_id initialize throws and the helper stays uninitialized.
            if(TextUtils.isEmpty(APP_ID)){
            	throw new Exception("qq appid not set");
            }else{
            	// Static and created only once, with the activity that is current at first
            	// initialization. Later initializations reuse it.
            	if (mTencent == null) {
        			mTencent = Tencent.createInstance(APP_ID,
        					ContextUtils.getCurrentActivity());
        		}
        		this.helperConfig = helperConfig;
        		this.helperInitialized = true;
            }
            

        }
    }

    @Override
    public void login(ObterexCallback callback) {
        Log.i(LOG_TAG, "ObterexQqHelper login.");
        loginCallback = callback;
        // If the session is not valid, any stale session is cleared first, then the login flow
        // starts with scope "all". The result arrives later through uiListener.
        if ( ! mTencent.isSessionValid() ) {
            mTencent.logout(ContextUtils.getCurrentActivity());
            mTencent.login(ContextUtils.getCurrentActivity(), "all", uiListener);
            Log.d("SDKQQAgentPref","123" + "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        } else {
        	 // With a valid session, success is reported at once from the SDK's stored openid and
        	 // access token, without any UI.
        	 user = new SocialUser(mTencent.getOpenId(),"","","","",mTencent.getAccessToken());
             loginCallback.onSuccess(user.toJson());
        	Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());

        }
    }

    @Override
    public void logout() {

    }

    @Override
    public boolean isUserLoggedIn() {
        return false;
    }

    @Override
    public String getPlatformName() {
        return "qq";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "-->onActivityResult " + requestCode
                + " resultCode=" + resultCode);
        // Only the QQ login and QQ API request codes are routed to the Tencent SDK
        if (requestCode == 11101 || requestCode == 10102) {
            // The SDK parses the result and calls uiListener's onComplete, onError or onCancel.
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    uiListener);
        }
    }

    /**
     * Returns the shared Tencent object, or null if initialize has not created it yet.
     */
    public Tencent getQQObject() {
        if (mTencent != null) {
            return mTencent;
        }
        return null;
    }
}
