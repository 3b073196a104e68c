/*
 * Adapts DDSdk's channel hooks to the ObterexSdk, ObterexAccount and ObterexPayment singletons.
 * Init installs the SDK with settings from the config. Login, logout and pay each store the
 * caller's callback in a field, register this object as delegate and start the action; the
 * delegate methods later answer that callback. A login reply that comes with no pending login
 * during a user-center switch goes to the init callback's switchAccount instead. Each lifecycle
 * call reaches ObterexSdk before the base class handles it.
 */
package com.wellaza.sdk.channel.obterex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.marketing.adjust.ObterexAdjustHelper;
import com.obterex.sdk.payment.ObterexPayment;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.InternationlApi;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.util.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The obterex channel: DDSdk's hooks run com.obterex.sdk (install, account windows, payment window).
 * Its settings are the "obterex" object of ddSetting.config's common section: game_id, secret_key,
 * runtime_constants (ObterexSdk.install's map) and channel_id (8 unless set).
 */
public class DDObterexSdk extends DDSdk implements ObterexAccount.Delegate, ObterexPayment.Delegate {

    /**
     * The one reader that both settings() and getConfigReader use.
     */
    private final ConfigReader mConfigReader = new ConfigReader();
    /**
     * Init callback kept for events outside any pending call, such as switch results and logouts
     * from the user center.
     */
    private SDKInterface.InitCallBack mChannelCallBack;
    private SDKInternalCallBack.LoginCallBack mLogin;
    private SDKInterface.LogoutCallBack mLogout;
    private SDKInterface.PayCallBack mPay;
    /** Set when the user center logs the player out: the next login is an account switch. */
    private boolean mSwitching;

    protected DDObterexSdk() {
    }

    /**
     * Falls back to an empty object when the common section or its obterex entry is missing, so
     * the optString and optInt calls on it return their defaults.
     */
    private JSONObject settings() {
        JSONObject common = mConfigReader.getInitCommon();
        JSONObject settings = common == null ? null : common.optJSONObject("obterex");
        return settings == null ? new JSONObject() : settings;
    }

    @Override
    protected void ddInit(final SDKInterface.InitCallBack initCallBack) {
        // Stored before install so that the delegate methods can report switches and outside
        // logouts later.
        mChannelCallBack = initCallBack;
        JSONObject settings = settings();
        HashMap<String, String> constants = new HashMap<>();
        JSONObject json = settings.optJSONObject("runtime_constants");
        // Each value is copied with optString, so numbers become their text; for example 2 becomes
        // "2".
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            constants.put(key, json.optString(key));
        }
        // install needs an activity: at application start there is none yet, so it fails there and
        // runs when the game inits from its activity
        ObterexSdk.install(DDSDKCore.getInstance().getActivity(), settings.optString("game_id"), settings.optString("secret_key"),
                constants, new ObterexSdk.OnInstallSdkListener() {
            @Override
            public void onSuccess() {
                // Success and failure both answer the callback passed to ddInit.
                initCallBack.initSucceed("obterex installed");
            }

            @Override
            public void onError(ObterexError error) {
                initCallBack.initFailed(error.getErrorMsg());
            }
        });
    }

    @Override
    protected void ddLogin(SDKInternalCallBack.LoginCallBack loginCallBack) {
        // Kept until the first onLoginSuccess or onLoginError, which clears it so that one reply
        // answers one login.
        mLogin = loginCallBack;
        // Set before openSession so that its reply reaches this object.
        ObterexAccount.getInstance().setDelegate(this);
        // a live session logs in at once (onLoginSuccess), else onOpenSession(false) opens the login
        ObterexAccount.getInstance().openSession();
    }

    @Override
    public boolean hasLogin() {
        // the obterex session is the user session itself: DDSdk persists it without a platform login
        return false;
    }

    @Override
    protected void ddDoAfterLogin() {
        // nothing more: the account module has already logged the login to the obterex modules
    }

    @Override
    protected void ddPay(OrderParams payParams, String msg, SDKInterface.PayCallBack payCallBack) {
        // A second ddPay replaces mPay, and the payment delegate methods answer whichever callback
        // was stored last.
        mPay = payCallBack;
        ObterexPayment.getInstance().setDelegate(this);
        // The order info holds only product_name, for example {"product_name":"Gems"}, and is
        // passed to showBuy as text.
        JSONObject orderInfo = new JSONObject();
        try {
            orderInfo.put("product_name", payParams.getProductName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ObterexPayment.getInstance().showBuy(payParams.getProductId(), payParams.getGameExtra(), payParams.getPrice(), orderInfo.toString());
    }

    @Override
    protected void ddLogOut(SDKInterface.LogoutCallBack logoutCallBack) {
        // With no logged-in user the logout succeeds at once; otherwise the callback waits in
        // mLogout for onLogout.
        if (ObterexAccount.getInstance().isUserLoggedIn()) {
            mLogout = logoutCallBack;
            ObterexAccount.getInstance().logout();
        } else {
            logoutCallBack.succeed();
        }
    }

    @Override
    protected void ddExit(SDKInterface.ExitCallBack exitCallBack) {
        // The game always shows its own exit view; channelHasExistView also reports that the
        // channel has none.
        exitCallBack.onGameHasExitView();
    }

    @Override
    public boolean channelHasExistView() {
        return false;
    }

    @Override
    public void ddSubmitUserInfo(UserInfoType type, UserInfo userInfo, SDKInterface.CompleteCallBack callBack) {
        // A null userInfo logs nothing, but the completion callback still runs.
        if (userInfo != null) {
            HashMap<String, String> role = new HashMap<>();
            // The zone id is turned into text because every value in the map is a String.
            role.put("serverId", String.valueOf(userInfo.getZoneId()));
            role.put("gameUserId", userInfo.getRoleId());
            role.put("userName", userInfo.getRoleName());
            role.put("userLevel", userInfo.getLv());
            role.put("userVipLevel", userInfo.getVip());
            ObterexSdk.logUserInfoUpdate(role);
        }
        callBack.onComplete();
    }

    @Override
    protected HashMap<String, String> ddPayExtr() {
        // no channel extras: the core adds the account and the order
        return null;
    }

    @Override
    protected void ddInitSupportMethods() {
        // Maps each extension method name to the class that holds it; both names live in Methods.
        mSupportMethods = new HashMap<>();
        mSupportMethods.put("showUserCenter", Methods.class.getName());
        mSupportMethods.put("getSubChannelId", Methods.class.getName());
    }

    /** The channel's extension methods, made and called by name through ddOpenRunSupportedMethod. */
    public static class Methods {
        public void showUserCenter() {
            ObterexAccount.getInstance().showUserCenter();
        }

        public String getSubChannelId() {
            return ObterexSdk.getSubChannelId();
        }
    }

    @Override
    public String ddGetChannelName() {
        return "obterex";
    }

    @Override
    public int getChannelId() {
        // Gives 8 when the key is absent or there are no obterex settings, since settings() then
        // returns an empty object.
        return settings().optInt("channel_id", 8);
    }

    @Override
    public String getVersion() {
        return ObterexSdk.getSdkVersion();
    }

    @Override
    public ConfigReader getConfigReader() {
        return mConfigReader;
    }

    @Override
    protected InternationlApi ddCallInterApi() {
        return new InternationlApi() {
            @Override
            public void biTraceEvent(String eventName, String parameters) {
                BiTraceManager.getInstance().traceCustome(eventName, parameters);
            }

            @Override
            public void endGameServer() {
                ddOpenGameServerOut();
            }

            @Override
            public void registerPushNotificationListener() {
                ObterexSdk.registerPushNotificationListener(new ObterexSdk.OnReceivePushNotificationListener() {
                    @Override
                    public void onReceivePushNotification(String messageTitle, String messageBody) {
                        // Only the notification body reaches the game, through the init callback's
                        // commonCallBack; the title is dropped.
                        mInitCallBack.commonCallBack(messageBody);
                    }

                    @Override
                    public void onPushRegisterReady(boolean isSuccess, String remark) {
                    }
                });
            }

            @Override
            public void setSDKLanguage(Languages language) {
                // The two enums are matched by constant name, so a Languages name that
                // ObterexLanguage lacks makes valueOf throw IllegalArgumentException.
                ObterexSdk.setGameLanguage(ObterexSdk.ObterexLanguage.valueOf(language.name()));
            }

            @Override
            public void showGameCenter() {
                ObterexAccount.getInstance().showUserCenter();
            }

            @Override
            public void startGameServer() {
                ddOpenGameServerIn();
            }

            @Override
            public void setExtraPermission(Context ctx, ArrayList<String> list) {
                // Only the permissions that PermissionUtil returns are requested, with request
                // code 1; the cast needs ctx to be an Activity.
                List<String> missing = PermissionUtil.findRequestPermission(ctx, list);
                if (!missing.isEmpty()) {
                    ((Activity) ctx).requestPermissions(missing.toArray(new String[0]), 1);
                }
            }

            @Override
            public void bindSocial(LoginType loginType) {
                // Login types other than QQ and WECHAT bind nothing.
                if (loginType == LoginType.QQ) {
                    ObterexAccount.getInstance().bindQQ();
                } else if (loginType == LoginType.WECHAT) {
                    ObterexAccount.getInstance().bindWeChat();
                }
            }

            @Override
            public void logNewUser(String userId) {
                ObterexSdk.logNewUser(userId);
            }

            @Override
            public void logUserLogin(String userId) {
                ObterexSdk.logUserLogin(userId);
            }

            @Override
            public void logUserLogout() {
                ObterexSdk.logUserLogout();
            }

            @Override
            public void adjustTraceEvent(String eventToken) {
                ObterexAdjustHelper.getInstance().adjustTrackEvent(eventToken);
            }
        };
    }

    // ObterexAccount.Delegate

    @Override
    public void onOpenSession(boolean isLoggedIn) {
        // Reached after openSession finds no live session: the login opens for the game's chosen
        // type. QQ, WECHAT and GUEST map to their account types, and any other type passes null.
        if (!isLoggedIn) {
            LoginType type = getLoginType();
            ObterexAccount.getInstance().login(type == LoginType.QQ ? ObterexAccountType.QQ : type == LoginType.WECHAT
                    ? ObterexAccountType.WeChat : type == LoginType.GUEST ? ObterexAccountType.Express : null);
        }
    }

    @Override
    public void onLoginSuccess(ObterexSession session) {
        // A pending ddLogin takes the session; the field is cleared before the callback runs so
        // that a later reply can't answer it again.
        if (mLogin != null) {
            SDKInternalCallBack.LoginCallBack login = mLogin;
            mLogin = null;
            // Anonymous params that add no extra fields; the fpid and the session key fill the
            // basic params.
            BaseLoginParams params = new BaseLoginParams() {
                @Override
                protected HashMap<String, String> addExtraParams(HashMap<String, String> params) {
                    return params;
                }
            };
            params.setBasicParams(session.getFpid(), session.getSessionKey());
            // The whole session, as JSON text, goes along with the params.
            login.succeed(params, session.toJsonString());
        } else if (mSwitching) {
            mSwitching = false;
            mChannelCallBack.switchAccount(true, session.getFpid(), session.getSessionKey(), "");
        }
    }

    @Override
    public void onLoginError(ObterexError error) {
        if (mLogin != null) {
            SDKInternalCallBack.LoginCallBack login = mLogin;
            mLogin = null;
            // An error value of -1 is reported as a cancel; any other value is reported as a
            // failure with the error's message.
            if (error.getIntValue() == -1) {
                login.cancelled();
            } else {
                login.failed(error.getErrorMsg());
            }
        } else if (mSwitching) {
            mSwitching = false;
            mChannelCallBack.switchAccount(false, null, null, error.getErrorMsg());
        }
    }

    @Override
    public void onLogout() {
        // A logout started by ddLogOut answers its own callback, which is cleared first.
        if (mLogout != null) {
            SDKInterface.LogoutCallBack logout = mLogout;
            mLogout = null;
            logout.succeed();
        } else if (ObterexAccount.getInstance().isEnableSwitchAccountInUserCenter()) {
            // logged out from the user center: the login window opens for the account to switch to
            mSwitching = true;
            // The no-argument login opens the login window; its result comes back through
            // onLoginSuccess or onLoginError while mSwitching is set.
            ObterexAccount.getInstance().login();
        } else {
            // Any other logout is reported to the game through the init callback.
            mChannelCallBack.LogoutSucceed();
        }
    }

    @Override
    public void onBindAccountSuccess(ObterexSession session) {
    }

    @Override
    public void onBindAccountError(ObterexError error) {
    }

    @Override
    public void onUnbindAccountSuccess(ObterexSession session) {
    }

    @Override
    public void onUnbindAccountError(ObterexError error) {
    }

    @Override
    public void onResetPasswordPending(String fpid) {
    }

    @Override
    public void onResetPasswordError(ObterexError error) {
    }

    @Override
    public void onCloseUserCenter() {
    }

    @Override
    public void onBindSocialInfo(boolean success, List<String> list, String errorMsg) {
    }

    // ObterexPayment.Delegate

    @Override
    public void onPurchaseSuccess(String orderId, String receipt) {
        mPay.succeed(orderId, receipt);
    }

    @Override
    public void onPurchaseError(ObterexError error) {
        String msg = error.getErrorMsg();
        // Cancels are told apart by message prefix: the PayCannel or WechatCancel code followed by
        // "[" calls cancelled, and any other message calls failed.
        if (msg.startsWith(ObterexError.PayCannel + "[") || msg.startsWith(ObterexError.WechatCancel + "[")) {
            mPay.cancelled(msg);
        } else {
            mPay.failed(msg);
        }
    }

    @Override
    public void onPurchaseOrderId(String orderId) {
        mPay.ordered(orderId);
    }

    @Override
    public void onInitializeSuccess(JSONArray products) {
    }

    @Override
    public void onInitializeError(ObterexError error) {
    }

    // lifecycle: what the game's activity forwards reaches ObterexSdk

    @Override
    public void onStart(Activity activity, SDKInterface.CompleteCallBack callBack) {
        // Each lifecycle hook calls ObterexSdk first, then the base class with the same callback.
        ObterexSdk.onStart(activity);
        super.onStart(activity, callBack);
    }

    @Override
    public void onResume(Activity activity, SDKInterface.CompleteCallBack callBack) {
        ObterexSdk.onResume(activity);
        super.onResume(activity, callBack);
    }

    @Override
    public void onPause(Activity activity, SDKInterface.CompleteCallBack callBack) {
        ObterexSdk.onPause(activity);
        super.onPause(activity, callBack);
    }

    @Override
    public void onStop(Activity activity, SDKInterface.CompleteCallBack callBack) {
        ObterexSdk.onStop(activity);
        super.onStop(activity, callBack);
    }

    @Override
    public void onDestroy(Activity activity, SDKInterface.CompleteCallBack callBack) {
        ObterexSdk.onDestroy(activity);
        super.onDestroy(activity, callBack);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack callBack) {
        // getActivity() supplies the activity, because this hook receives none.
        ObterexSdk.onActivityResult(getActivity(), requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data, callBack);
    }

    @Override
    public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack callBack) {
        ObterexSdk.onNewIntent(getActivity(), intent);
        super.onNewIntent(intent, callBack);
    }
}
