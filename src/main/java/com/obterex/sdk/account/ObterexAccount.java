/*
 * Account module for the SDK, kept as one shared instance. initialize copies config keys into
 * feature flags and points the login libraries at the configured endpoint. The public login,
 * register, bind, logout and password calls each build a parameter map and pass it to the
 * session's authenticate or to RequestHelper.request. Results come back through the protected on*
 * handlers, which route each outcome to an open WindowManager window or to the static Delegate.
 * Callers must run initialize, then setDelegate, then openSession; login and register return early
 * until the session is opened. forceBindingFlag, the cached account types, platofrmIds and the
 * static jobQueue carry state from one call to the next.
 */
package com.obterex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.ddphoneloginlib.DDLoginLib;
import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.internal.JobQueue;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ResourceUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObterexAccount extends BaseModule {

    private static final String LOG_TAG = ObterexAccount.class.getSimpleName();
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static ObterexAccount instance = null;
    /**
     * Receives every outcome that no open window consumes. It is static, so setDelegate on any
     * instance replaces it for all. openSession refuses to proceed while it is null, so it must be
     * set before a session opens.
     */
    private static Delegate delegate = null;
    /**
     * Used only as the starting capacity when initialize first creates checkSessionUserList.
     */
    private static int CHECK_SESSION_USER_LIST_INITIAL_CAPACITY = 20;


    /**
     * Sent as the ver query parameter on the remote URL that initialize builds from the passport
     * endpoint.
     */
    private static int SERVER_VERSION_CODE = 5;

    /**
     * Starts as null, which means the list has not been fetched. getAvailableAccountTypes fills it
     * after the first successful fetch. Nothing shown here resets it, so later calls get the same
     * set back without a network request.
     */
    private static Set<ObterexAccountType> availableAccountTypes = null;

    /**
     * Public and static so showLoginWelcome can read it; a false value hides the logo view in the
     * welcome popup. The show_logo config key sets it.
     */
    public static boolean enableShowLogo = true;

    private boolean enableWelcomeMessage = true;

    private boolean enableForceBinding = false;
    /**
     * onOpenSession sets this when it starts a forced bind. The first onBindAccountSuccess or
     * onBindAccountError outside the user center clears it and reports a login success to the
     * delegate instead of a bind outcome.
     */
    private boolean forceBindingFlag;
    /**
     * The default is 259200000 ms, which is 72 hours. initialize replaces it only when
     * enable_force_binding_window is present as well.
     */
    private long forceBindingAfterMillis = 259200000L;

    /**
     * These flags are read back through the is... getters near the end of the class; initialize
     * overrides each one only when its key is present.
     */
    private boolean enableBindAccountInUserCenter = true;
    private boolean enableSwitchAccountInUserCenter = true;
    private boolean enableLogoutInUserCenter = true;

    private boolean enableSwitchToBoundAccount = true;
    private boolean enableChangePassword = true;

    /**
     * initialize sets this together with fanpageUrl, and only when both config keys are present.
     * Otherwise both keep their defaults.
     */
    private boolean enableFanpage = false;
    private String fanpageUrl;

    private boolean enableCheckSession = true;
    /**
     * Stays null unless initialize sees enable_check_session true together with a list. Entries
     * are appended, not replaced, so a second initialize adds to the existing list.
     */
    private ArrayList<String> checkSessionUserList;//check session user list


    private boolean enableShowIdCard = true;
    private static String MOBILE_PARTTEN_TAG = "";
    /**
     * Holds the non-empty values of platform_ids from the last get_account_info response.
     * bindSocialInfo clears and refills it, and logout clears it. getPlatofrmIds and the delegate
     * receive this same list object.
     */
    private List<String> platofrmIds = new ArrayList<String>();


    /**
     * Replaced by the raw get_account_info response on every successful bindSocialInfo.
     */
    public JSONObject BindINfo = new JSONObject();


    /**
     * The raw config value, kept so getMobilePartten can return it; initialize also passes it to
     * DDLoginLib.
     */
    private String mobilePartten = "";


    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ObterexAccount getInstance() {
        if (instance == null) {
            synchronized (ObterexAccount.class) {
                if (instance == null) {
                    instance = new ObterexAccount();
                }
            }
        }
        return instance;
    }


    /**
     * The phone-login library is configured first. Each config key that is present is then copied
     * into its field, and absent keys keep the defaults above. A present key of the wrong type
     * makes the JSON getter throw, which ends initialize before moduleInitialized is set.
     */
    @Override
    public void initialize(JSONObject config) throws Exception {

        Log.e(LOG_TAG,"DDLoginLib start");
        DDLoginLib.setAppInfo(ContextUtils.getGameId(),ContextUtils.getGameKey());
        // Debug mode is on only when the runtime environment string equals "sandbox".
        DDLoginLib.setDebug((RuntimeConstantsUtils.getEnvironment().equals("sandbox")));

        if (config.has(MOBILE_PARTTEN_TAG)) {
            mobilePartten = config.get(MOBILE_PARTTEN_TAG).toString();
            DDLoginLib.setMobileNumberParten(config.getString(MOBILE_PARTTEN_TAG));
        }

        // Binds the library to whichever activity is current at initialize time.
        DDLoginLib.setActivity(ContextUtils.getCurrentActivity());
        Log.e(LOG_TAG,"DDLoginLib end");

        if (config.has("show_logo")) {
            enableShowLogo = config.getBoolean("show_logo");
        }


        if (config.has("passport_client_api_endpoint")) {
            String passporturl = config.getString("passport_client_api_endpoint");

            // An empty or absent endpoint leaves both the passport endpoint and the remote URL as
            // they were.
            if (!TextUtils.isEmpty(passporturl)) {

                RuntimeConstantsUtils.setPassportClientEndpoint(passporturl);
                // For base X this yields "X/client_api.php?ver=5".
                String verurl =  String.format("%s/client_api.php?ver=%d", passporturl, SERVER_VERSION_CODE);
                RemoteManager.getInstance().setRemotUrl(verurl);
            }
        }

        if (config.has("enable_welcome_msg")) {
            enableWelcomeMessage = config.getBoolean("enable_welcome_msg");
        }

        if (config.has("quick_login_warning_tx")) {
            // Stored on a static field of ObterexSdk rather than on this module.
            ObterexSdk.waringTx = config.getString("quick_login_warning_tx");
        }

        if (config.has("enable_force_binding_window")) {
            enableForceBinding = config.getBoolean("enable_force_binding_window");
            // The delay is read only inside the enable_force_binding_window branch. Seconds become
            // milliseconds, so 86400 becomes 86400000.
            if (config.has("force_binding_after_seconds")) {
                forceBindingAfterMillis = config.getLong("force_binding_after_seconds") * 1000;
            }
        }

        if (config.has("enable_show_idcard")) {
            enableShowIdCard = config.getBoolean("enable_show_idcard");
        }

        if (config.has("enable_bind_account")) {
            enableBindAccountInUserCenter = config.getBoolean("enable_bind_account");
        }

        if (config.has("enable_switch_account")) {
            enableSwitchAccountInUserCenter = config.getBoolean("enable_switch_account");
        }

        if (config.has("enable_change_password")) {
            enableChangePassword = config.getBoolean("enable_change_password");
        }

        if (config.has("enable_logout")) {
            enableLogoutInUserCenter = config.getBoolean("enable_logout");
        }

        if (config.has("enable_switch_to_bound_account")) {
            enableSwitchToBoundAccount = config.getBoolean("enable_switch_to_bound_account");
        }

        if (config.has("enable_fanpage") && config.has("fanpage_url")) {
            enableFanpage = config.getBoolean("enable_fanpage");
            fanpageUrl = config.getString("fanpage_url");
        }

        if (config.has("enable_check_session")) {
            enableCheckSession = config.getBoolean("enable_check_session");
            // The user list is read only when the flag is present and true; a false flag leaves
            // any earlier list in place.
            if (enableCheckSession && config.has("check_session_user_list")) {
                JSONArray sessionUser = config.getJSONArray("check_session_user_list");
                if(checkSessionUserList == null){
                    checkSessionUserList = new ArrayList<>(CHECK_SESSION_USER_LIST_INITIAL_CAPACITY);
                }
                int count = sessionUser.length();
                Log.e("suiyi","check session user list count:"+count);
                for (int j = 0; j < count; j++) {
                    checkSessionUserList.add(sessionUser.getString(j));
                }
            }
        }
        // These two are set last, so moduleInitialized becomes true only after every present key
        // has parsed.
        moduleConfig = config;
        moduleInitialized = true;
    }

    public void setDelegate(Delegate delegate) {
        // Writes the static field, so the delegate is shared by every caller of this module.
        ObterexAccount.delegate = delegate;
    }

    public void openSession() {
        // Without a delegate the session is not opened and only a log line is written; the later
        // callbacks need a delegate to report to.
        if (delegate == null) {
            Log.e(LOG_TAG, "Delegate not set, please call setDelegate() first.");
        } else {
            ObterexSession.getInstance().open();
        }
    }

    /**
     * Does nothing unless a user is logged in. It asks the server for the account info of the
     * current fpid. On success it stores the response, updates the session's mobile and ID-card
     * flag, rebuilds platofrmIds and then tells the delegate. onLoginSuccess and
     * onBindAccountSuccess both call it, so the list is refreshed after each login and bind.
     */
    public void bindSocialInfo() {
        if (ObterexAccount.getInstance().isUserLoggedIn()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("game_id", ContextUtils.getGameId());
            params.put("fpid", ObterexAccount.getInstance().getSession().getFpid());
            params.put("method", "get_account_info");

            RequestHelper.request(params, false, new RequestHelper.OnRequestListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    BindINfo = data;
                    Log.e("get_account_info", "bindSocialInfo:" + data.toString());

                    try {
                        // A missing mobile or is_verify_id_card key throws here. That skips the
                        // session update and the clear below, so the delegate still receives the
                        // list from the previous fetch.
                        String mobile = data.getString("mobile");
                        boolean isVerifyCard = data.getBoolean("is_verify_id_card");
                        // The local reminder keys are wiped only when the server reports a
                        // verified card and ID-card display is enabled.
                        if (isVerifyCard && enableShowIdCard) {
                            //已经认证过身份 清除掉本地的提示标记
                            LocalStorageUtils.wipe("is_verify_id_card");
                            LocalStorageUtils.wipe("current_day");
                            ObterexAccount.getInstance().getSession().setIdCardVerify(true);
                            ObterexAccount.getInstance().getSession().save();
                        }
                        // The mobile is saved whether or not the card is verified.
                        ObterexAccount.getInstance().getSession().setMobile(mobile);
                        ObterexAccount.getInstance().getSession().save();

                        platofrmIds.clear();
                        if (data.has("platform_ids")) {

                            JSONObject ja = data.getJSONObject("platform_ids");
                            // Empty values are skipped; for example {"wx":"abc","qq":""} leaves
                            // the list as ["abc"].
                            Iterator<String> keys = ja.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String id = ja.getString(key);
                                if (!TextUtils.isEmpty(id)) {
                                    platofrmIds.add(id);
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // Reached even after a JSON parse failure, so the delegate is told
                    // success=true with whatever the list holds.
                    if (delegate == null) {
                        Log.e("suiyi", "delegate==null");
                    } else {
                        delegate.onBindSocialInfo(true,platofrmIds,"");
                        Log.e("suiyi", "delegate!=null");
                    }
                }

                @Override
                public void onError(ObterexError error) {
                    Log.e("get_account_info", "bindSocialInfo onerror:" + error.toJsonString());
                    // On a request error the delegate receives the current list, unchanged, along
                    // with the error as JSON text.
                    delegate.onBindSocialInfo(false,platofrmIds,error.toJsonString());
                }
            });
        }
    }


    /**
     * Shows the default login window.
     */
    public void login() {
        // Passes a null type, so the three-argument login ends up showing the login window.
        login(null, null);
    }

    public void loginEmail(){
        // Opens the email window directly, without the logged-in and session-open checks that
        // login performs.
        WindowManager.getInstance().showEmailAccount();
    }


    /**
     * login with the given account type.
     *
     * @param accountType The account type you would like your user to login.
     */
    public void login(ObterexAccountType accountType) {
        login(accountType, null);
    }

    /**
     * Returns silently if a user is already logged in, and logs if the session is not opened.
     * Email with no parameters opens the email window. A null type opens the login window. Social
     * types first call Social.login and then authenticate with the profile they get back. Every
     * other type, including Email with parameters, is authenticated with the caller's parameters,
     * and only that path forwards isNew.
     */
    public void login(ObterexAccountType accountType, Map<String, String> parameters,boolean isNew){
        Log.e("suiyi","check session user is in login");
        if (isUserLoggedIn()) {
            return;
        }

        if (!getSession().isOpened()) {
            Log.e(LOG_TAG, "Session not open, please call openSession() first().");
            return;
        }

        if(accountType == ObterexAccountType.Email && parameters == null ){
            WindowManager.getInstance().showEmailAccount();
            return;
        }

        if (accountType == null) {
            // Show pre-login window before logging in as a new express
            // account.
            WindowManager.getInstance().showLogin();

        } else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {

            Bundle socialParams = new Bundle();
            socialParams.putString("social_type", accountType.getSocialType());

            // Social.login is called by name through ObterexSdk. The returned profile must carry
            // uid and access_token; without them the JSONException path reports a generic login
            // error.
            ObterexSdk.callApi("Social.login", socialParams, new ObterexCallback() {
                @Override
                public void onSuccess( JSONObject userProfile) {
                    Log.i(LOG_TAG, "Social Login Success user.toJson = "
                            + userProfile.toString());
                    try {

                        Map<String, String> loginParams = new HashMap<String, String>();
                        loginParams.put("method", accountType.getApi());
                        loginParams.put("social_type", accountType.getSocialPlatform());
                        String uid = userProfile.getString("uid");

                        String unionId  = null;
                        if(accountType.getSocialPlatform().equals("wx")){//wx平台
                            // A WeChat uid such as "abc:def" is split into uid "abc" and union_id
                            // "def". A uid without a colon is used as is, and no union_id is sent.
                            String wxArray[] = uid.split(":");
                            if(wxArray!= null && wxArray.length > 1){
                                unionId = wxArray[1];
                                uid = wxArray[0];
                            }

                            if(!TextUtils.isEmpty(unionId)){
                                loginParams.put("union_id", unionId);
                            }
                        }
                        // For a WeChat uid "abc" this becomes "wx:abc".
                        loginParams.put("platform_id", String.format("%s:%s", accountType.getSocialPlatform(), uid));

                        loginParams.put("access_token", userProfile.getString("access_token"));

                        if(userProfile.has("email")){
                            loginParams.put("platform_email", userProfile.getString("email"));
                        }

                        if(userProfile.has("name")){
                            loginParams.put("platform_name", userProfile.getString("name"));
                        }

                        if(userProfile.has("pic")){
                            loginParams.put("pic", userProfile.getString("pic"));
                        }

                        // The social path uses the two-argument authenticate, so isNew is not
                        // passed along.
                        getSession().authenticate(accountType, loginParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onLoginError(ObterexError.getInstance());
                    }

                }

                @Override
                public void onError(ObterexError error) {
                    onLoginError(error);
                }
            });

        } else {

            if (parameters == null) {
                parameters = new HashMap<String, String>();
            }
            // The caller's map is changed in place, and any method key it already had is
            // overwritten.
            parameters.put("method", accountType.getApi());
            getSession().authenticate(accountType, parameters, isNew);
        }

    }

    public void login(ObterexAccountType accountType,Map<String, String> parameters){
        // Existing callers get isNew false.
        login(accountType,parameters,false);
    }


    /**
     * Create a new email account and register it to Obterex server.
     *
     * @param email    User input email address.
     * @param password User input password.
     * @param token    credential token.
     */
    public void register(String email, String password, String token) {

        // Sign-up is sent as an Email authentication with method "signup", and is subject to the
        // same guards as login.
        if (isUserLoggedIn()) {
            Log.e(LOG_TAG,"User has already logged in, try to logout first.");
            return;
        }

        if (!getSession().isOpened()) {
            Log.e(LOG_TAG, "Session not open, please call openSession() first.");
            return;
        }

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("method","signup");
        parameters.put("email", email);
        parameters.put("password", password);
        parameters.put("token", token);

        getSession().authenticate(ObterexAccountType.Email, parameters);
    }

    /**
     * Create a new express user with a random id. This
     * is usually called when you need to switch
     * back to Express after several accounts logged in.
     */
    public void createNewExpressAccount() {

        //add android id and timestamp
        Context context = ContextUtils.getCurrentActivity();
        // Combining the Android ID with the current milliseconds gives a different guid on each
        // call. For example, ID "a1" at time 1000 hashes "a11000".
        String androidId = DeviceUtils.getAndroidId(context);
        long timestamp = System.currentTimeMillis();
        String deviceId = androidId + timestamp;
        String guid = DeviceUtils.md5(deviceId);

        // The guid is written under "guid" before the Express login starts.
        LocalStorageUtils.save("guid", guid);
        login(ObterexAccountType.Express);
    }


    /**
     * logout from SDK.
     */
    public void logout() {

        // Logging out without an active session only writes a warning.
        if (!isUserLoggedIn()) {
            Log.w(LOG_TAG, "User not logged in.");
            return;
        }

        ObterexSession session = getSession();
        ObterexAccountType accountType = session.getAccountType();
        // The phone-login library is told to log out with empty callbacks, so its result does not
        // affect the steps that follow.
        DDLoginLib.DDLogOutApi(new DDLoginLib.DDPhoneLogOutCallback() {
            @Override
            public void onLogOutComplete() {

            }

            @Override
            public void onLogOutFail(String msg) {

            }
        });

        // Social types also end their platform session. This call passes no callback, and its
        // result is not awaited.
        if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {

            Bundle socialParams = new Bundle();
            socialParams.putString("social_type", accountType.getSocialType());

            ObterexSdk.callApi("Social.logout", new Class[]{Bundle.class}, socialParams);
        }
        if(platofrmIds!=null){
            platofrmIds.clear();
        }
        // Runs last, after the platform IDs are cleared, so nothing that reacts to the logout sees
        // the old bind list.
        session.logout();
    }


    /**
     * Enable current user to bind to another account.
     */
    public void bind() {
        // Passes a null type, which bind reports as a bind error. onOpenSession uses this to
        // finish a forced bind as a login.
        bind(null, null);
    }


    /**
     * Bind with a given Social account. This API can be used for cross-platform accounts.
     *
     * @param accountType A SNS credential is required to bind two accounts together.
     */
    public void bind(ObterexAccountType accountType) {
        bind(accountType, null);
    }

    public void bindWeChat() {
        bind(ObterexAccountType.WeChat, null);
    }

    public void bindQQ() {
        bind(ObterexAccountType.QQ, null);
    }


    /**
     * bind account with the given account type.
     *
     * @param accountType The account type you would like your user to link
     */
    public void bind(ObterexAccountType accountType, Map<String, String> parameters) {

        // Binding needs an active session, because both bind paths send the current fpid.
        if (!isUserLoggedIn()) {
            Log.e(LOG_TAG, "User is not logged in.");
            return;
        }

        // Express, or no type as bind() passes for a forced bind, cannot be a bind target and is
        // reported as a bind error; a forced bind then completes the login.
        if (accountType == null || accountType.equals(ObterexAccountType.Express)) {
            //Call onBindAccountError with error message indicating it's about Express login.

            onBindAccountError(ObterexError.getInstance());

        } else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {

            Bundle socialParams = new Bundle();
            socialParams.putString("social_type", accountType.getSocialType());

            // The bind flow reuses the social login. The request also carries the current fpid,
            // which separates it from the login path above.
            ObterexSdk.callApi("Social.login", socialParams, new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject userProfile) {
                    Log.i(LOG_TAG, "Social Login Success user.toJson = "
                            + userProfile.toString());
                    try {
                        Map<String, String> loginParams = new HashMap<String, String>();
                        loginParams.put("method", accountType.getApi());
                        loginParams.put("social_type", accountType.getSocialPlatform());
                        loginParams.put("fpid", getSession().getFpid());

                        String uid = userProfile.getString("uid");
                        String unionId  = null;
                        if(accountType.getSocialPlatform().equals("wx")){//wx平台
                            String wxArray[] = uid.split(":");
                            if(wxArray!= null && wxArray.length > 1){
                                unionId = wxArray[1];
                                uid = wxArray[0];
                            }
                            if(!TextUtils.isEmpty(unionId)){
                                loginParams.put("union_id", unionId);
                            }
                        }
                        loginParams.put("platform_id", String.format("%s:%s", accountType.getSocialPlatform(), uid));

                        loginParams.put("access_token", userProfile.getString("access_token"));

                        if(userProfile.has("email")){
                            loginParams.put("platform_email", userProfile.getString("email"));
                        }

                        if(userProfile.has("name")){
                            loginParams.put("platform_name", userProfile.getString("name"));
                        }

                        if(userProfile.has("pic")){
                            loginParams.put("pic", userProfile.getString("pic"));
                        }

                        getSession().authenticate(accountType, loginParams);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        ObterexError error = ObterexError.getInstance();
                        // Any parse failure is reported as code 1118 with
                        // FailedToBindWithSocialID.
                        error.setErrorInfo(1118, ObterexError.FailedToBindWithSocialID);
                        onBindAccountError(error);
                    }
                }

                @Override
                public void onError(ObterexError error) {

                    // The social SDK's own error is replaced by the same 1118 bind error.
                    ObterexError bindError = ObterexError.getInstance();
                    bindError.setErrorInfo(1118, ObterexError.FailedToBindWithSocialID);
                    onBindAccountError(bindError);
                }
            });

        } else if (!accountType.getGroup().equals(ObterexAccountType.Group.Mobile)){

            if (parameters == null) {
                parameters = new HashMap<String, String>();
            }
            // The method is always "signup", whatever the type, and any method the caller supplied
            // is overwritten.
            parameters.put("method", "signup");
            parameters.put("fpid", getSession().getFpid());
            getSession().authenticate(accountType, parameters);

        }
    }


    /**
     * Changes the password of the current user.
     *
     * @param oldPassword Current user input password.
     * @param newPassword User newly input password.
     */
    public void changePassword(String oldPassword, String newPassword) {

        // There is no logged-in check here; the fpid comes straight from the shared session.
        Map<String, String> changePasswordParams = new HashMap<String, String>();

        changePasswordParams.put("game_id", ContextUtils.getGameId());
        changePasswordParams.put("game_key", ContextUtils.getGameKey());
        changePasswordParams.put("method", "change_password");

        changePasswordParams.put("fpid", ObterexSession.getInstance().getFpid());
        changePasswordParams.put("old_password", oldPassword);
        changePasswordParams.put("new_password", newPassword);

        RequestHelper.request(changePasswordParams, new RequestHelper.OnRequestListener() {

            @Override
            public void onSuccess(JSONObject data) {
                try {
                    Log.i(LOG_TAG, "changePassword success = " + data.toString());
                    // A success response must contain fpid; without it the failure is reported as
                    // code 1117.
                    onChangePasswordPending(data.getString("fpid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ObterexError changeError = ObterexError.getInstance();
                    changeError.setErrorInfo(1117, ObterexError.FailedChangePassword);
                    onChangePasswordError(changeError);
                }
            }

            @Override
            public void onError(ObterexError error) {
                Log.i(LOG_TAG, "changePassword error = " + error.toString());
                // Change-password outcomes go only to an open change-password window, never to the
                // delegate.
                onChangePasswordError(error);
            }
        });
    }


    /**
     * Requests a password reset for the given email.
     *
     * @param email User bound email address.
     */
    public void resetPassword(String email) {

        // No session is needed, because the request identifies the account by email alone.
        Map<String, String> parameters = new HashMap<String, String>();

        parameters.put("method", "reset_password");
        parameters.put("email", email);

        RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {

            @Override
            public void onSuccess(JSONObject data) {
                try {
                    onResetPasswordPending(data.getString("fpid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ObterexError resetError = ObterexError.getInstance();
                    // A response without fpid is reported as code 1208 with
                    // FailedToParseAccountResponse.
                    resetError.setErrorInfo(1208, ObterexError.FailedToParseAccountResponse);
                    onResetPasswordError(resetError);
                }
            }

            @Override
            public void onError(ObterexError error) {
                onResetPasswordError(error);
            }
        });
    }

    /**
     * On success the session is marked as ID-card verified and saved before runnable runs. On
     * error, errorRunable runs first on the UI thread and is followed by a toast with the server's
     * message. Both runnables may be null.
     */
    public void commitIdCard(final String idCard, final String name, final Runnable runnable, final Runnable errorRunable){
        Map<String, String> parameters = new HashMap<String, String>();

        parameters.put("method", "idCardVerified");
        parameters.put("fpid", getSession().getFpid());
        parameters.put("id_card", idCard);
        parameters.put("name", name);

        RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {

            @Override
            public void onSuccess(JSONObject data) {
                ObterexAccount.getInstance().getSession().setIdCardVerify(true);
                ObterexAccount.getInstance().getSession().save();
                if (runnable!=null){
                    runnable.run();
                }
            }

            @Override
            public void onError(final ObterexError error) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (errorRunable!=null){
                            errorRunable.run();
                        }
                        Toast.makeText(ContextUtils.getCurrentActivity(), String.format("实名认证失败,%s",error.getErrorMsg()),
                                Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    /**
     * Both runnables are required here. On success the response must contain mobile; the session
     * then stores it, is marked ID-card verified and is saved before runnable runs. If mobile is
     * missing, neither runnable runs. On error, the toast is posted to the UI thread, but
     * errorRunable runs at once on the listener's thread, so it can finish before the toast
     * appears.
     */
    public void linkMobile(String token, final Runnable runnable, final Runnable errorRunable){
        Map<String, String> parameters = new HashMap<String, String>();

        parameters.put("method", "linkMobile");
        parameters.put("fpid", getSession().getFpid());
        parameters.put("token", token);
        parameters.put("type", "3");

        RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {

            @Override
            public void onSuccess(JSONObject data) {
                try {

                    String mobile = data.getString("mobile");
                    ObterexAccount.getInstance().getSession().setIdCardVerify(true);
                    ObterexAccount.getInstance().getSession().setMobile(mobile);
                    ObterexAccount.getInstance().getSession().save();
                    runnable.run();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final ObterexError error) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ContextUtils.getCurrentActivity(), String.format("关联手机失败,%s",error.getErrorMsg()),
                                Toast.LENGTH_SHORT).show();
                    }
                });

                errorRunable.run();
            }
        });
    }

    /**
     * Both runnables are required. A success runs runnable without reading the response. An error
     * posts a toast with the server message to the UI thread and runs errorRunable directly.
     */
    public void emailValidation(String email, final Runnable runnable, final Runnable errorRunable){
        Map<String, String> parameters = new HashMap<String, String>();

        parameters.put("method", "emailValidation");
        parameters.put("email", email);

        RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {

            @Override
            public void onSuccess(JSONObject data) {
                runnable.run();
            }

            @Override
            public void onError(final ObterexError error) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ContextUtils.getCurrentActivity(), error.getErrorMsg(),
                            Toast.LENGTH_SHORT).show();
                    }
                });

                errorRunable.run();
            }
        });
    }


    public void showUserCenter() {

        // The user center is shown only with an active session.
        if (!isUserLoggedIn()) {
            Log.e(LOG_TAG, "User is not logged in.");
            return;
        }

        WindowManager.getInstance().showUserCenter();

    }

    /**
     * Check if current user is logged in.
     *
     * @return True if ObteRex has valid user session.
     */
    public boolean isUserLoggedIn() {
        // "Logged in" means the shared session reports itself active.
        return getSession().isActive();
    }

    /**
     * Get current user's account session details.
     *
     * @return current account session.
     */
    public ObterexSession getSession() {
        // Returns the same singleton that the other methods reach through
        // ObterexSession.getInstance().
        return ObterexSession.getInstance();
    }


    /**
     * Get available login methods, including Facebook, Google, Email, Express and so on.
     *
     * @param listener The listener get called upon finish.
     */
    public void getAvailableAccountTypes(final OnGetAccountTypesListener listener) {

        // Once the set is cached, the listener is called synchronously with the same set object,
        // so changes a listener makes to it persist.
        if (availableAccountTypes != null) {

            listener.onSuccess(availableAccountTypes);

        } else {

            // This error is prepared up front so that both parse-failure paths report code 1208.
            final ObterexError error = ObterexError.getInstance();
            error.setErrorInfo(1208, ObterexError.FailedToParseAccountResponse);

            Map<String, String> parameters = new HashMap<String, String>();

            parameters.put("method", "retrieve_signin_methods");
            parameters.put("game_id", ContextUtils.getGameId());

            RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        // A missing or non-array signin_methods throws, and the catch reports the
                        // prepared error.
                        JSONArray types = data.getJSONArray("signin_methods");

                        if (types == null) {

                            listener.onError(error);

                        } else {

                            // The cache is assigned before the loop fills it, and a failure
                            // partway through leaves a partly filled set cached.
                            availableAccountTypes = new HashSet<ObterexAccountType>();

                            for (int i = 0; i < types.length(); i++) {

                                // Names are lowercased before lookup; for example, "Facebook" is
                                // looked up as "facebook". Unknown names are logged and skipped.
                                String type = types.getString(i).toLowerCase();
                                ObterexAccountType accountType = ObterexAccountType.fromString(type);

                                if (accountType == null) {

                                    Log.w(LOG_TAG, "Unrecognized account type: " + type);

                                } else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {

                                    // Social types are kept only when the matching social module
                                    // helper, keyed by the lowercased enum name, is enabled.
                                    if (ObterexSdk.isModuleHelperEnabled("social", accountType.name().toLowerCase())) {
                                        availableAccountTypes.add(accountType);
                                    } else {
                                        Log.w(LOG_TAG, String.format("Social module %s not enabled.", accountType.name()));
                                    }

                                } else {
                                    availableAccountTypes.add(accountType);
                                }
                            }

                            listener.onSuccess(availableAccountTypes);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(error);
                    }
                }

                @Override
                public void onError(ObterexError error) {
                    listener.onError(error);
                }
            });
        }
    }


    /**
     * Falls back to an Express session. The type change is saved, then the delegate sees the
     * session as opened and the full login-success sequence runs.
     */
    public void onSwitchToSocialLoginCancel() {
        ObterexSession session = getSession();
        session.setAccountType(ObterexAccountType.Express);
        session.save();
        delegate.onOpenSession(true);
        onLoginSuccess(session);
    }


    protected void onOpenSession(boolean isLoggedIn) {
        // The delegate hears about the opened session before any login-success or forced-bind
        // handling.
        delegate.onOpenSession(isLoggedIn);

        if (isLoggedIn) {
            // For example, a first login 4 days ago gives 345600000 ms. That exceeds the 259200000
            // default, so with force binding enabled the flag is set and bind() starts. Outside
            // the user center, bind() with no type comes back as a bind error that reports login
            // success. That route skips the rest of onLoginSuccess.
            long millisSinceFirstLogin = System.currentTimeMillis() - getSession().getFirstLoginMillis();
            if (enableForceBinding && millisSinceFirstLogin > forceBindingAfterMillis) {
                forceBindingFlag = true;
                bind();
            } else {
                onLoginSuccess(getSession());
            }
        }
    }


    protected void onLoginSuccess(ObterexSession session) {

        // Remembers the fpid of the most recent user in local storage.
        LocalStorageUtils.save("CONTEXT_UTILS_RECENTLY_USERID", session.getFpid());

        // Open login windows are notified only if the window stack holds any.
        if (WindowManager.getInstance().getStackSize() != 0) {
            WindowManager.getInstance().onLoginSuccess();
        }
        ObterexSdk.logUserLogin(session.getFpid());

        // The delegate runs before the new flag is cleared, so it still sees isNew true on the
        // first login.
        delegate.onLoginSuccess(session);
        if (session.isNew()) {
            session.setNew(false);
            session.save();
        }

        // The bind info is refreshed on every successful login.
        getInstance().bindSocialInfo();

        if (enableWelcomeMessage) {
            showLoginWelcome();
        }

        // Runs last, after the welcome popup has been scheduled.
        WindowManager.getInstance().onLoginEnd();
    }

    protected void onLoginError(ObterexError error) {
        // When the main login window is open it takes the error, and the delegate is not told.
        if (WindowManager.getInstance().isMainLoginInStack()) {
            WindowManager.getInstance().onLoginError(error);
        } else {
            delegate.onLoginError(error);
        }
    }


    /**
     * The bind info is refreshed first. Outside the user center the delegate hears at once, and a
     * pending forced bind becomes a login success. Inside the user center the delegate call is
     * queued and the window is updated; the call is delivered when runJobsInQueue runs.
     */
    protected void onBindAccountSuccess(final ObterexSession session) {
        getInstance().bindSocialInfo();
        if (!WindowManager.getInstance().isUserCenterInStack()) {

            if (forceBindingFlag) {
                forceBindingFlag = false;
                delegate.onLoginSuccess(session);
            } else {
                delegate.onBindAccountSuccess(session);
            }
        } else {
            // Clearing first means only the latest bind outcome waits in the queue.
            jobQueue.clear();
            jobQueue.add(new JobQueue.Job() {
                @Override
                public void run() {
                    delegate.onBindAccountSuccess(session);
                }
            });
            WindowManager.getInstance().onBindAccountSuccess();
        }
    }

    protected void onBindAccountError(final ObterexError error) {
        if (!WindowManager.getInstance().isUserCenterInStack()) {

            // A forced bind that fails is not reported as an error. The windows and the delegate
            // are told the login succeeded, so the user still gets in.
            if (forceBindingFlag) {
                forceBindingFlag = false;
                WindowManager.getInstance().onLoginSuccess();
                delegate.onLoginSuccess(getSession());
            } else {
                WindowManager.getInstance().onBindAccountError(error);
                delegate.onBindAccountError(error);
            }
        } else {
            // The error is queued for the delegate and shown in the user center now.
            jobQueue.clear();
            jobQueue.add(new JobQueue.Job() {
                @Override
                public void run() {
                    delegate.onBindAccountError(error);
                }
            });
            WindowManager.getInstance().onBindAccountError(error);
        }
    }

    protected void onUnbindAccountSuccess(ObterexSession session) {
        delegate.onUnbindAccountSuccess(session);
    }

    protected void onUnbindAccountError(ObterexError error) {
        delegate.onUnbindAccountError(error);
    }

    protected void onChangePasswordPending(String fpid) {
        // If no change-password window is open, the result is dropped.
        if (WindowManager.getInstance().isChangePasswordInStack()) {
            WindowManager.getInstance().onChangePasswordPending(fpid);
        }
    }

    protected void onChangePasswordError(ObterexError error) {
        if (WindowManager.getInstance().isChangePasswordInStack()) {
            WindowManager.getInstance().onChangePasswordError(error);
        }

    }

    protected void onResetPasswordPending(String fpid) {
        // If no reset-password window is open, the result goes to the delegate.
        if (WindowManager.getInstance().isResetPasswordInStack()) {
            WindowManager.getInstance().onResetPasswordPending(fpid);
        } else {
            delegate.onResetPasswordPending(fpid);
        }
    }

    protected void onResetPasswordError(ObterexError error) {
        if (WindowManager.getInstance().isResetPasswordInStack()) {
            WindowManager.getInstance().onResetPasswordError(error);
        } else {
            delegate.onResetPasswordError(error);
        }
    }

    protected void onLogout() {
        // The user center is updated first, then the logout is logged, then the delegate is told.
        if (WindowManager.getInstance().isUserCenterInStack()) {
            WindowManager.getInstance().onLogout();
        }
        ObterexSdk.logUserLogout();
        delegate.onLogout();
    }

    public void onCloseUserCenter() {
        delegate.onCloseUserCenter();
    }

    /**
     * Inflates the welcome layout, fills the "{}" placeholder of the welcome string for the
     * session's account group, and shows the result as a popup at the top of the visible frame.
     * The popup is dismissed after 3000 ms. new Handler() binds to the calling thread's Looper, so
     * this must run on a thread that has one.
     */
    private void showLoginWelcome() {
        Activity activity = ContextUtils.getCurrentActivity();
        Window window = activity.getWindow();
        if (window == null) {
            Log.w(LOG_TAG, "Could not get current active window.");
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceUtils.getLayoutId(activity, "dd_account_login_welcome"), null);

        String welcomeText = activity.getResources().getString(ResourceUtils.getStringId(activity, "dd_account_login_welcome"));

        if (!enableShowLogo) {
            ImageView logo = (ImageView) view.findViewById(ResourceUtils.getId(activity, "dd_account_welcome_icon"));
            logo.setVisibility(View.GONE);
        }

        ObterexSession session = getSession();

        // Nothing is shown unless the session is opened and has an account type.
        if (session.isOpened() && session.getAccountType() != null) {

            switch (session.getAccountType().getGroup()) {
                case Express:
                    // The resource string's "{}" placeholder is replaced with an identity that
                    // depends on the account group, taken as plain text.
                    welcomeText = welcomeText.replace("{}", session.getFpid());
                    break;
                case Email:
                    welcomeText = welcomeText.replace("{}", session.getEmail());
                    break;
                case Social:
                    // Without an SNS name the fpid is shown.
                    if (session.getSnsName() == null) {

                        if (session.getAccountType().equals(ObterexAccountType.QQ)) {
                            welcomeText = welcomeText.replace("{}", session.getFpid());
                        } else {
                            welcomeText = welcomeText.replace("{}", session.getFpid());
                        }
                    } else {
                        // With SNS name "abc" and type QQ, the placeholder becomes "abc (QQ用户)".
                        welcomeText = welcomeText.replace("{}", session.getSnsName() + " (" + session.getAccountType().name() + "用户)");
                    }
                    break;
                case Mobile:
                    welcomeText = welcomeText.replace("{}","手机号：" + session.getMobile());
                    break;
                default:
                    Log.e(LOG_TAG, "Error in showLoginWelcome(): Unknown login type.");
                    break;
            }

            TextView welcomeTextView = (TextView) view.findViewById(ResourceUtils.getId(activity, "dd_account_login_welcome_msg"));
            if (welcomeText != null) {
                welcomeTextView.setText(welcomeText);

                //popup
                final PopupWindow welcomePopup = new PopupWindow(view);
                if (welcomePopup != null) {

                    welcomePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    // A fixed height of 200 pixels across the full width.
                    welcomePopup.setHeight(200);
                    welcomePopup.setAnimationStyle(ResourceUtils.getStyleId(activity,
                            "fp__account_login_welcome_popup_slide"));

                    //auto dismiss on 3 seconds
                    final Handler handler = new Handler();
                    // The 3000 ms countdown starts before the popup is shown, and the runnable
                    // dismisses it only while it is showing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (welcomePopup != null && welcomePopup.isShowing()) {
                                welcomePopup.dismiss();
                            }
                        }
                    }, 3000);


                    final Rect rectangle = new Rect();
                    // rectangle.top is where the visible display frame starts, so the popup sits
                    // just below the status bar.
                    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

                    final View popview =
                            activity.getWindow().getDecorView().findViewById(android.R.id.content);

                    // Showing is posted to the content view so it runs after pending layout work
                    // on that view's thread, once the view can supply a window token.
                    popview.post(new Runnable() {
                        @Override
                        public void run() {
                            welcomePopup.showAtLocation(popview, Gravity.TOP, 0, rectangle.top);
                        }
                    });

                }
            }
        }
    }

    public boolean isEnableShowIdCard() {
        return enableShowIdCard;
    }

    public String getUserInfo(){
        ObterexSession session = getSession();
        if (session != null) {
            // The session is serialized to JSON text.
            return session.toJsonString();
        }
        return null;
    }

    public List<String>getPlatofrmIds(){
        // Returns the live list, so later refreshes and logouts change what the caller holds.
        return platofrmIds;
    }

    public String getMobilePartten() {
        return mobilePartten;
    }

    public boolean isEnableBindAccountInUserCenter() {
        return enableBindAccountInUserCenter;
    }

    public boolean isEnableSwitchAccountInUserCenter() {
        return enableSwitchAccountInUserCenter;
    }

    public boolean isEnableChangePassword() {
        return enableChangePassword;
    }

    public boolean isEnableLogoutInUserCenter() {
        return enableLogoutInUserCenter;
    }

    public boolean isEnableFanpage() {
        return enableFanpage;
    }

    public String getFanpageUrl() {
        return fanpageUrl;
    }

    public boolean isEnableSwitchToBoundAccount() {
        return enableSwitchToBoundAccount;
    }

    public boolean isEnableCheckSession() {
        return enableCheckSession;
    }

    public ArrayList<String> getCheckSessionUserList() {
        // Null unless initialize received an enabled check-session list.
        return checkSessionUserList;
    }

    @Override
    public void onPause() {
        // Lifecycle events are only forwarded to the window manager.
        WindowManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        WindowManager.getInstance().onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 标记机制，用于判断是否是绑定手机
        if (resultCode == DDLoginLib.DDPHONE_BIND_RESULT_CODE) {
            // A phone bind result turns the session into a Mobile session. It takes the mobile
            // from the intent extra, writes the session under "session" and reports a bind
            // success.
            ObterexSession session = ObterexSession.getInstance();

            session.setAccountType(ObterexAccountType.Mobile);
            session.setMobile(intent.getStringExtra("mobile"));
            LocalStorageUtils.writeObject("session", session);
            onBindAccountSuccess(session);

        } else {

            // Every other result goes to the phone-login library.
            DDLoginLib.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Holds delegate callbacks deferred while the user center is open. The bind handlers clear it
     * before adding, so they leave at most one pending job.
     */
    private static
    final JobQueue jobQueue = new JobQueue();

    /**
     * Polls and runs jobs on the caller's thread until the queue is empty.
     */
    public void runJobsInQueue(){
        JobQueue.Job job;
        while((job = jobQueue.poll()) != null){
            job.run();
        }
    }


    /**
     * Receives the account outcomes that no open window consumes. Every method is invoked through
     * the static delegate field.
     */
    public interface Delegate {

        void onOpenSession(boolean isLoggedIn);

        void onLoginSuccess(ObterexSession session);

        void onLoginError(ObterexError error);

        void onBindAccountSuccess(ObterexSession session);

        void onBindAccountError(ObterexError error);

        void onUnbindAccountSuccess(ObterexSession session);

        void onUnbindAccountError(ObterexError error);

        void onResetPasswordPending(String fpid);

        void onResetPasswordError(ObterexError error);

        void onCloseUserCenter();

        void onLogout();

        /**
         * list is the live platofrmIds list; errorMsg is empty on success and holds the error JSON
         * on failure.
         */
        void onBindSocialInfo(boolean success,List<String> list,String errorMsg);
    }

    public interface OnGetAccountTypesListener {
        /**
         * On success the listener receives the cached set itself, not a copy.
         */
        void onSuccess(Set<ObterexAccountType> types);

        void onError(ObterexError error);
    }

}
