/*
 * Holds the one process-wide login session, restored from local storage when the class loads and
 * written back by save() only while Active. A session moves between Closed, Opened and Active.
 * open() must run first: it validates a cached login by its expiry and, when enabled, by an online
 * check_session request, or else drops to Opened. authenticate() then either logs in or, if the
 * session is already Active, binds another account. Results go to ObterexAccount callbacks, and
 * open() may show an ID card prompt driven by storage keys that both methods write.
 */
package com.obterex.sdk.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.ddphoneloginlib.DDLoginLib;
import com.wellaza.sdk.ddphoneloginlib.UserSession;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so the instance can be handed to LocalStorageUtils.writeObject and read back in the
 * static block.
 */
public class ObterexSession implements Serializable {

    private final static String LOG_TAG = ObterexSession.class.getSimpleName();
    private static final long serialVersionUID = 7421096634182621219L;
    private static final String KEY_SESSION = "session";
    private static final String KEY_IS_NEW_USER = "is_new";
    private static final String KEY_UID_CREATE_TS = "created_ts";
    /**
     * The single shared session; the constructor is private and only the static block creates one.
     */
    static private ObterexSession instance;
    private String fpid;
    private String sessionKey;
    /**
     * Expiry as epoch seconds; open() multiplies it by 1000 to compare with the clock, and 0 means
     * there is no cached login.
     */
    private long expireOn;
    private String email;
    private boolean isNew = false;
    private ObterexAccountType accountType;
    private String snsPlatform;
    private String snsId;
    private String snsName;
    private String snsAccessToken;
    private long firstLoginMillis;
    /**
     * Session lifetime in seconds as the server sent it, while expireOn holds the absolute end.
     */
    private long expirein;
    /**
     * Account creation time in seconds.
     */
    private long createTs;
    private boolean isIdCardVerify = false;
    private String mobile;
    private String pic; //头像
    /**
     * True only for an instance read back from storage, until clear() runs; open() looks at the
     * cached login only when it is set.
     */
    private boolean isFromCache = false;
    /**
     * Closed until open() runs; Opened means no usable login, Active means logged in. clear()
     * leaves it alone, so every caller sets it explicitly.
     */
    private ObterexSession.State state = ObterexSession.State.Closed;

    static {
        // A stored session is reused but forced back to Closed, so its login counts only after
        // open() checks it again.
        instance = (ObterexSession) LocalStorageUtils.readObject(KEY_SESSION);
        if (instance == null) {
            instance = new ObterexSession();
        } else {
            instance.isFromCache = true;
            instance.state = ObterexSession.State.Closed;
        }
    }

    private ObterexSession() {
    }

    public static ObterexSession getInstance() {
        return instance;
    }


    @Override
    public String toString() {
        // Shows only fpid, key and expiry seconds; email, sns fields and the access token are left
        // out.
        return String.format("{fpid=%s, session_key=%s, expires=%d}", fpid, sessionKey, expireOn);
    }

    /**
     * Expects accountType to be set, since name() is called on it; a JSONException yields null
     * instead of a string.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        String s;
        try {
            json.put("fpid", this.fpid);
            json.put("session_key", this.sessionKey);
            json.put("is_new", this.isNew);
            json.put("email", this.email);
            json.put("expire_on", this.expireOn);
            json.put("account_type", this.accountType.name());
            json.put("sns_platform", this.snsPlatform);
            json.put("sns_id", this.snsId);
            json.put("sns_name", this.snsName);
            json.put("session_expire_in", this.expirein);
            json.put("created_ts", this.createTs);
            json.put("is_verify_id_card", this.isIdCardVerify);
            json.put("mobile", this.mobile);
            json.put("pic", this.pic);
            s = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * Writes only in Active, so callers must set the state before saving; Closed or Opened
     * sessions are never persisted.
     */
    public void save() {
        if (isActive()) {
            LocalStorageUtils.writeObject(KEY_SESSION, this);
        }
    }

    /**
     * Wipes the stored copy first, then resets the login fields in memory; state is left as it is.
     */
    protected void clear() {
        LocalStorageUtils.wipe(KEY_SESSION);

        this.fpid = null;
        this.sessionKey = null;
        this.expireOn = 0;

        this.email = null;
        this.accountType = null;

        this.snsPlatform = null;
        this.snsId = null;
        this.snsName = null;
        this.snsAccessToken = null;


        this.isFromCache = false;
        this.isNew = false;
        this.isIdCardVerify = false;
        this.mobile = null;
        this.pic = null;
        this.createTs = 0;
        this.expirein = 0;
    }


    /**
     * Back to Closed, so open() must run again before authenticate() is accepted.
     */
    public void close() {
        this.state = ObterexSession.State.Closed;
        this.clear();
    }

    /**
     * Beyond deactive(), it drops both ID card keys so the next login starts that prompt cycle
     * over, then tells ObterexAccount.
     */
    public void logout() {
        deactive();
        LocalStorageUtils.wipe("is_verify_id_card");
        LocalStorageUtils.wipe("current_day");
        ObterexAccount.getInstance().onLogout();
    }

    /**
     * Needs accountType to be set. For WeChat or QQ it first asks the social module to log out,
     * then lands in Opened so authenticate() can run without another open().
     */
    public void deactive() {
        if (this.accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
            Bundle bundle = new Bundle();
            bundle.putString("social_type", this.accountType.getSocialType());
            ObterexSdk.callApi("Social.logout", new Class[]{Bundle.class}, bundle);
        }

        this.state = ObterexSession.State.Opened;
        this.clear();
    }

    public void open() {
        // Already opened: only reports whether it is Active, with no further check.
        if (isOpened()) {
            ObterexAccount.getInstance().onOpenSession(isActive());
            return;
        } else if (isFromCache && this.fpid != null && this.sessionKey != null && this.expireOn > 0) {
            final Calendar now = Calendar.getInstance();
            Calendar expire = Calendar.getInstance();
            expire.setTimeInMillis(this.expireOn * 1000);
            // Expired when expireOn times 1000 is not later than now, for example 1500000000 is
            // compared as 1500000000000 ms; the cached fields stay but the state is only Opened.
            if (!expire.after(now)) {
                this.state = ObterexSession.State.Opened;
                ObterexAccount.getInstance().onOpenSession(false);
                return;
            }
            // When the online check is off, the else branch below accepts the unexpired cache as
            // Active straight away.
            if (ObterexAccount.getInstance().isEnableCheckSession()) {
                ArrayList<String> userIdList = ObterexAccount.getInstance().getCheckSessionUserList();
                // only users in the list get their session checked online
                if (userIdList != null && userIdList.size() > 0) {
                    // A null or empty list skips this filter and sends every user to the online
                    // check.
                    boolean isInlist = false;
                    for (String id : userIdList) {
                        if (id.equals(this.fpid)) {
                            isInlist = true;
                            break;
                        }
                    }
                    // Unlisted users are trusted as they are: Active, and without the ID card
                    // prompt.
                    if (!isInlist) {
                        this.state = ObterexSession.State.Active;
                        ObterexAccount.getInstance().onOpenSession(true);
                        return;
                    }
                }
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("method", "check_session");
                parameters.put("session_key", this.sessionKey);
                // Success or failure reaches listeners only through the onOpenSession calls made
                // inside these callbacks.
                RequestHelper.request(parameters, true, new RequestHelper.OnRequestListener() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Only a reply naming the cached fpid counts; a reply without fpid takes
                        // the mismatch branch.
                        try {
                            if (data.has("fpid") && fpid.equals(data.getString("fpid"))) {
                                // Extends expiry from now: with now at 1000000000 s and expire_in
                                // 7200 it becomes 1000007200.
                                expireOn = System.currentTimeMillis() / 1000 + data.getLong("expire_in");
                                if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("social_type", accountType.getSocialType());
                                    // For WeChat or QQ the server session is not enough; the
                                    // social module must also still report a login.
                                    boolean isUserLoggedIn = (boolean) ObterexSdk.callApi("Social.isUserLoggedIn", new Class[]{Bundle.class}, bundle);
                                    if (isUserLoggedIn) {
                                        state = ObterexSession.State.Active;
                                        ObterexAccount.getInstance().onOpenSession(true);
                                        int curDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                                        // current_day is written only by a fresh login in
                                        // authenticate(); when absent it defaults to -1.
                                        int saveDay = Integer.parseInt(LocalStorageUtils.retrieve("current_day", "-1"));
                                        Log.e("suiyi", "saveDay:" + saveDay + "   curDay:" + curDay);
                                        // Prompt only for unverified users, and for Express
                                        // accounts only when a mobile number is on record.
                                        if (!isIdCardVerify && (!accountType.equals(ObterexAccountType.Express) || (accountType.equals(ObterexAccountType.Express) && !TextUtils.isEmpty(mobile)))) {
                                            boolean flag = LocalStorageUtils.retrieveBoolean("is_verify_id_card",false);
                                            if (!flag) {
                                                // The first qualifying open only sets the flag, so
                                                // the prompt waits for a later open.
                                                LocalStorageUtils.save("is_verify_id_card", true);
                                            } else {
                                                // Shows once the saved day is behind today: with no
                                                // current_day stored saveDay is -1, so any day shows
                                                // it; saved 40 and today 41 also shows it, while
                                                // today 40 does not.
                                                if (saveDay < curDay) {
                                                    Log.e("suiyi", "showIdCard");
                                                    WindowManager.getInstance().showIdCard();
                                                }
                                            }
                                        }
                                    } else {
                                        // The cached fields are kept here, unlike the fpid
                                        // mismatch below.
                                        state = ObterexSession.State.Opened;
                                        Log.e(LOG_TAG, "Social session expired");
                                        ObterexAccount.getInstance().onOpenSession(false);
                                    }
                                }else {
                                    // Non-social accounts need only the server's confirmation.
                                    state = ObterexSession.State.Active;
                                    ObterexAccount.getInstance().onOpenSession(true);
                                    int curDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                                    int saveDay = Integer.parseInt(LocalStorageUtils.retrieve("current_day", "-1"));
                                    Log.e("suiyi", "saveDay:" + saveDay + "   curDay:" + curDay);
                                    // Same ID card rule as in the social branch above.
                                    if (!isIdCardVerify && (!accountType.equals(ObterexAccountType.Express) || (accountType.equals(ObterexAccountType.Express) && !TextUtils.isEmpty(mobile)))) {
                                        boolean flag = LocalStorageUtils.retrieveBoolean("is_verify_id_card",false);
                                        if (!flag) {
                                            LocalStorageUtils.save("is_verify_id_card", true);
                                        } else {
                                            if (saveDay < curDay) {
                                                Log.e("suiyi", "showIdCard");
                                                WindowManager.getInstance().showIdCard();
                                            }
                                        }
                                    }
                                }
                            } else {
                                // An fpid mismatch discards the cached identity, drops to Opened
                                // for a new login and reports failure.
                                state = ObterexSession.State.Opened;
                                clear();
                                ObterexAccount.getInstance().onOpenSession(false);
                            }
                        } catch (JSONException e) {
                            // A malformed reply is handled the same way as an fpid mismatch.
                            e.printStackTrace();
                            state = ObterexSession.State.Opened;
                            clear();
                            ObterexAccount.getInstance().onOpenSession(false);
                        }
                    }

                    @Override
                    public void onError(ObterexError error) {
                        // A failed request keeps the cached fields but leaves the session only
                        // Opened.
                        state = ObterexSession.State.Opened;
                        ObterexAccount.getInstance().onOpenSession(false);
                    }
                });
            } else {
                // Without online checks an unexpired cache is accepted as Active, then the same ID
                // card rule runs.
                state = ObterexSession.State.Active;
                ObterexAccount.getInstance().onOpenSession(true);
                int curDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

                int saveDay = Integer.parseInt(LocalStorageUtils.retrieve("current_day", "-1"));
                Log.e("suiyi", "saveDay:" + saveDay + "   curDay:" + curDay);
                if (!isIdCardVerify && (!accountType.equals(ObterexAccountType.Express) || (accountType.equals(ObterexAccountType.Express) && !TextUtils.isEmpty(mobile)))) {
                    boolean flag = LocalStorageUtils.retrieveBoolean("is_verify_id_card",false);
                    if (!flag) {
                        LocalStorageUtils.save("is_verify_id_card", true);
                    } else {
                        if (saveDay < curDay) {
                            Log.e("suiyi", "showIdCard");

                            WindowManager.getInstance().showIdCard();
                        }
                    }
                }
            }
        } else {
            // No usable cache: Opened with nobody logged in, ready for authenticate().
            this.state = ObterexSession.State.Opened;
            ObterexAccount.getInstance().onOpenSession(false);
        }
    }

    /**
     * A plain login or bind, never counted as a mobile registration.
     */
    public void authenticate(final ObterexAccountType accountType, Map<String, String> parameters) {
        authenticate(accountType, parameters, false);
    }

    /**
     * Requires open() first. While Opened a success is a login; while Active it binds another
     * account, and a reply for a different fpid is refused as a bind error. For Mobile only phone
     * and password are read from parameters; for other types the map is sent as the request.
     */
    public void authenticate(final ObterexAccountType accountType, final Map<String, String> parameters, final boolean isMobileRegister) {
        if (!isOpened()) {
            Log.e(LOG_TAG, "In authenticate(): session not opened.");
            return;
        }

        // Captured up front because the success path clears and rewrites fpid and state before it
        // chooses the login or bind callbacks.
        final boolean oldStateIsActive = isActive();
        final String oldFpid = fpid;
        //手机登录调dd登录接口
        if (accountType == ObterexAccountType.Mobile) {
            final String phone = parameters.get("phone");
            final String password = parameters.get("password");

            DDLoginLib.DDLoginApi(phone, password, new DDLoginLib.DDPhoneLoginCallback() {
                @Override
                public void onSuccess(UserSession userSession) {
                    try {
                        // While binding, oldFpid is the active user's id; a session for someone
                        // else is reported as AccountBoundToOther, and the current session is left
                        // untouched.
                        if (oldStateIsActive && !oldFpid.equals(userSession.getFpid())) {
                            ObterexError error = ObterexError.getInstance();
                            String extra = null;
                            switch (accountType) {
                                case WeChat:
                                    error.setErrorInfo(1208, ObterexError.FailedToParseAccountResponse);
                                    break;
                                default:
                                    error.setErrorInfo(1206, ObterexError.AccountBoundToOther);
                                    break;
                            }
                            error.setExtra(extra);
                            // Bind failures go to onBindAccountError; the current session stays
                            // Active.
                            ObterexAccount.getInstance().onBindAccountError(error);

                        } else {
                            // clear() also wipes storage, so the save() below must follow once the
                            // new fields are in.
                            clear();
                            instance.accountType = accountType;
                            String socialAccountType = null;
                            instance.fpid = userSession.getFpid();
                            instance.sessionKey = userSession.getSessionKey();
                            // The library value is divided by 1000, so 86400000 becomes 86400;
                            // open() reads expireOn as seconds.
                            instance.expireOn = userSession.getExpireIn() / 1000;
                            instance.mobile = userSession.getMobile();
                            // Active is set before save(), which writes nothing in any other
                            // state.
                            instance.state = ObterexSession.State.Active;
                            instance.isIdCardVerify = userSession.isIdCard();
                            // The SDK timestamp is in seconds; the created_ts store below takes
                            // milliseconds, so 1600000000 becomes 1600000000000 there.
                            long createTs = userSession.getFpidCreateTs() * 1000;
                            instance.createTs = userSession.getFpidCreateTs();
                            instance.firstLoginMillis = createTs;
                            // clear() reset isNew, so it becomes true only for a mobile
                            // registration.
                            if (isMobileRegister) {
                                instance.isNew = true;
                            }
                            save();

                            // update currentUser
                            if (userSession.getFpidCreateTs() > 0) {
                                // Passes a null social type, sns id and email on this path, since
                                // clear() emptied them and nothing here sets them.
                                ContextUtils.getCurrentUser().update(socialAccountType, snsId, email, String.valueOf(createTs));
                                JSONObject object = new JSONObject();
                                object.put("fpid", instance.fpid);
                                object.put("created_ts", createTs);
                                Log.e(LOG_TAG, "created_ts:" + object.toString());
                                LocalStorageUtils.save(KEY_UID_CREATE_TS, object.toString());
                            }


                            if (userSession.isNewUser()) {
                                ObterexSdk.logNewUser(userSession.getFpid());
                            }

                            // A fresh login records today and sets the ID card flag, so open() on
                            // the same day does not prompt but a later day does; binds skip this.
                            if (!oldStateIsActive) {

                                if (!isIdCardVerify && (!accountType.equals(ObterexAccountType.Express) || (accountType.equals(ObterexAccountType.Express) && !TextUtils.isEmpty(mobile)))) {
                                    LocalStorageUtils.save("is_verify_id_card", true);
                                    int curDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                                    Log.e("suiyi", "curDay:" + curDay);
                                    LocalStorageUtils.save("current_day", String.valueOf(curDay));
                                }
                                ObterexAccount.getInstance().onLoginSuccess(instance);
                            } else {
                                ObterexAccount.getInstance().onBindAccountSuccess(instance);
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON failure is reported as FailedToParseAccountResponse to the login
                        // or bind listener, chosen by the state at entry.
                        e.printStackTrace();
                        ObterexError error = ObterexError.getInstance();
                        error.setErrorInfo(1208, ObterexError.FailedToParseAccountResponse);

                        if (!oldStateIsActive) {
                            ObterexAccount.getInstance().onLoginError(error);
                        } else {
                            ObterexAccount.getInstance().onBindAccountError(error);
                        }
                    }
                }

                @Override
                public void onFail(int code, String errorMsg) {
                    // The library's own code and message are passed through unchanged.
                    ObterexError error = ObterexError.getInstance().setErrorInfo(code, errorMsg);
                    if (!oldStateIsActive) {
                        ObterexAccount.getInstance().onLoginError(error);
                    } else {
                        ObterexAccount.getInstance().onBindAccountError(error);
                    }
                }

                @Override
                public void onCancel() {
                    ObterexError error = ObterexError.getInstance();
                    // Cancelling is reported as an error with code -1.
                    error.setErrorInfo(-1, ObterexError.LoginCannel);
                    if (!oldStateIsActive) {
                        ObterexAccount.getInstance().onLoginError(error);
                    } else {
                        ObterexAccount.getInstance().onBindAccountError(error);
                    }
                }
            }, false);
            // The mobile path never reaches the generic request below.
            return;

        } else {
            // Only Express, Email, WeChat and QQ arrive here, and the parameters map is the
            // request itself.
            RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        // A bind reply for another fpid is refused. For WeChat or QQ the social
                        // module is also logged out, and platform_id goes back in the error's
                        // extra.
                        if (oldStateIsActive && data.has("fpid") && !oldFpid.equals(data.getString("fpid"))) {
                            if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("social_type", accountType.getSocialType());
                                ObterexSdk.callApi("Social.logout", new Class[]{Bundle.class}, bundle);
                            }

                            ObterexError error = ObterexError.getInstance();
                            String extra = null;
                            if (parameters.containsKey("platform_id")) {
                                extra = parameters.get("platform_id");
                            }
                            switch (accountType) {
                                case WeChat:
                                    error.setErrorInfo(2005, ObterexError.WechatAccountBoundToOther);
                                    break;
                                case QQ:
                                    error.setErrorInfo(2610, ObterexError.QQAccountBoundToOther);
                                    break;
                                default:
                                    error.setErrorInfo(1206, ObterexError.AccountBoundToOther);
                                    break;
                            }
                            error.setExtra(extra);
                            ObterexAccount.getInstance().onBindAccountError(error);

                        } else {
                            clear();

                            // The type may still change below when an Express reply carries an
                            // email.
                            instance.accountType = accountType;
                            String socialAccountType = null;
                            if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                                // snsPlatform takes the constant's name, such as "WeChat", not the
                                // "wx" or "qq" platform string.
                                snsPlatform = accountType.name();
                                snsId = parameters.get("platform_id");
                                snsName = parameters.get("platform_name");
                                snsAccessToken = parameters.get("access_token");
                                email = parameters.get("platform_email");
                                pic = parameters.get("pic");
                                socialAccountType = parameters.get("social_type");
                            } else if (accountType.getGroup().equals(ObterexAccountType.Group.Email)) {
                                email = parameters.get("email");
                                socialAccountType = "email";
                            } else if (accountType.getGroup().equals(ObterexAccountType.Group.Express)) {
                                // An Express reply with a non-null email switches the stored type
                                // to Email.
                                if (data.has("email") && !data.isNull("email")) {
                                    instance.accountType = ObterexAccountType.Email;
                                    email = data.getString("email");
                                    socialAccountType = "email";
                                }
                            }

                            // fpid, session_key, session_expire_in and created_ts are required; if
                            // any is missing, a JSONException leads into the parse-error path.
                            instance.fpid = data.getString("fpid");
                            instance.sessionKey = data.getString("session_key");
                            // expireOn is absolute seconds: now at 1000000000 plus 3600 gives
                            // 1000003600, while expirein keeps the 3600.
                            instance.expireOn = System.currentTimeMillis() / 1000 + data.getLong("session_expire_in");
                            instance.state = ObterexSession.State.Active;
                            instance.expirein = data.getLong("session_expire_in");
                            instance.createTs = data.getLong("created_ts");
                            // Seconds to milliseconds: 1500000000 becomes 1500000000000.
                            instance.firstLoginMillis = instance.createTs * 1000;
                            // mobile and is_verify_id_card are optional; when absent they keep the
                            // values clear() gave them.
                            if (data.has("mobile")) {
                                instance.mobile = data.getString("mobile");
                            }
                            if(data.has("is_verify_id_card")){
                                instance.isIdCardVerify = data.getBoolean("is_verify_id_card");
                            }
                            save();

                            // update currentUser
                            if (data.has("created_ts") && !"0".equals(data.getString("created_ts"))) {
                                // A created_ts of "0" skips this block; otherwise "1500000000" is
                                // stored next to the fpid as 1500000000000 ms.
                                ContextUtils.getCurrentUser().update(socialAccountType, snsId, email, data.getString("created_ts"));
                                JSONObject object = new JSONObject();
                                object.put("fpid", instance.fpid);
                                long createTs = Long.parseLong(data.getString("created_ts"), 10) * 1000;
                                object.put("created_ts", createTs);
                                Log.e(LOG_TAG, "created_ts:" + object.toString());
                                LocalStorageUtils.save(KEY_UID_CREATE_TS, object.toString());
                            }

                            // isNew follows the reply and is false when is_new is absent.
                            if (data.has("is_new") && data.getBoolean("is_new")) {
                                isNew = data.getBoolean("is_new");
                                ObterexSdk.logNewUser(data.getString("fpid"));
                            } else {
                                isNew = false;
                            }
                            if (!oldStateIsActive) {

                                // Same ID card bookkeeping as on the mobile path.
                                if (!isIdCardVerify && (!accountType.equals(ObterexAccountType.Express) || (accountType.equals(ObterexAccountType.Express) && !TextUtils.isEmpty(mobile)))) {
                                    LocalStorageUtils.save("is_verify_id_card", true);
                                    int curDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                                    LocalStorageUtils.save("current_day", String.valueOf(curDay));
                                    Log.e("suiyi", "curDay:" + curDay);
                                }
                                ObterexAccount.getInstance().onLoginSuccess(instance);
                            } else {
                                ObterexAccount.getInstance().onBindAccountSuccess(instance);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ObterexError error = ObterexError.getInstance();
                        error.setErrorInfo(1208, ObterexError.FailedToParseAccountResponse);
                        if (!oldStateIsActive) {
                            ObterexAccount.getInstance().onLoginError(error);
                        } else {
                            ObterexAccount.getInstance().onBindAccountError(error);
                        }
                    }
                }

                @Override
                public void onError(ObterexError error) {
                    // Server errors go unchanged to the listener that matches the state at entry.
                    if (!oldStateIsActive) {
                        ObterexAccount.getInstance().onLoginError(error);
                    } else {
                        ObterexAccount.getInstance().onBindAccountError(error);
                    }
                }
            });
        }
    }

    /**
     * True only after a successful login, bind or accepted cache.
     */
    public boolean isActive() {
        return state.equals(ObterexSession.State.Active);
    }

    /**
     * True in both Opened and Active; authenticate() requires it.
     */
    public boolean isOpened() {
        return !state.equals(ObterexSession.State.Closed);
    }

    public String getFpid() {
        return fpid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public ObterexAccountType getAccountType() {
        return this.accountType;
    }

    public String getEmail() {
        return this.email;
    }

    public String getPic() {
        return this.pic;
    }

    /**
     * Changes memory only; save() must run while Active for the stored copy to change.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isIdCardVerify() {
        return this.isIdCardVerify;
    }

    public void setIdCardVerify(boolean flag) {
        this.isIdCardVerify = flag;
    }

    public String getSnsPlatform() {
        return this.snsPlatform;
    }

    public String getSnsId() {
        return this.snsId;
    }

    public String getSnsName() {
        return this.snsName;
    }

    public String getSnsAccessToken() {
        return this.snsAccessToken;
    }

    /**
     * Milliseconds, unlike createTs, which is in seconds.
     */
    public long getFirstLoginMillis() {
        return firstLoginMillis;
    }

    protected void setAccountType(ObterexAccountType accountType) {
        this.accountType = accountType;
    }

    public void setSnsAccessToken(String snsAccessToken) {
        this.snsAccessToken = snsAccessToken;
    }

    public void setSnsId(String snsId) {
        this.snsId = snsId;
    }

    public void setSnsName(String snsName) {
        this.snsName = snsName;
    }

    public void setSnsPlatform(String snsPlatform) {
        this.snsPlatform = snsPlatform;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * Closed until open() runs, and close() returns here.
     */
    private enum State {
        Closed, Opened, Active
    }

}
