/*
 * Process-wide singleton holding the SDK's shared state: app info, user session, login flag, init
 * states, current activity and context, language and pay extras. Init persists AppInfo and reports
 * through the init callback; Login runs a LoginTask and sends the push registration token on
 * success; pay runs a PayTask except for two channel ids. onCreate registers this object for
 * activity lifecycle callbacks, and start and stop of the launch activity open and close BI
 * sessions and switch RUM between foreground and background. setContext must run before
 * getInerSDKVersion or sendRegistrationToken, and setPayExtra needs mDDSdkOrderParams and a stored
 * user session.
 */
package com.wellaza.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.ddsharelib.DDShareSDK;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.param.PayOrderParams;
import com.wellaza.sdk.core.param.Param;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.task.LoginTask;
import com.wellaza.sdk.core.task.PayTask;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.PermissionUtil;
import com.wellaza.sdk.core.util.ReflectUtil;
import com.wellaza.sdk.core.util.SystemUtil;
import com.wellaza.sdk.ddvolley.Response;
import com.wellaza.sdk.ddvolley.VolleyError;
import com.wellaza.sdk.ddvolley.toolbox.JsonObjectRequest;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 核心类
 */
public class DDSDKCore extends DefaultLifecycleHandler implements Application.ActivityLifecycleCallbacks, Proguard {

    private static String TAG = "ddOneSDK--" + DDSDKCore.class.getSimpleName();
    /**
     * Fallback version; getInerSDKVersion returns it when the manifest meta-data has no
     * "dd_sdk_version" entry.
     */
    public static final String INER_SDK_VERSION = "1.1.2.6";

    private AppInfo mAppInfo;
    public boolean mDebugFlag = false;
    /**
     * When non-empty, readConfig reads this path instead of the config file name it is given.
     */
    public String mConfigFilePath = "";
    /**
     * Read by setPayExtra through toHashMap, so it must be set before that call.
     */
    public OrderParams mDDSdkOrderParams = null;
    public HashMap<String, String> mPayExtra;
    /**
     * Filled by pushInitComplete or fetched lazily in sendRegistrationToken.
     */
    private String mPushRegisterId = null;
    private List<String> mPermissionList = null;
    private SDKInternalCallBack.InitCallBack mInitCallBack;


    /**
     * All three states start at process; the setters map true to success and false to fail, so
     * process means no result has been reported yet.
     */
    private InitState mChannelInitState = InitState.process;
    private InitState mDDSdkInitState = InitState.process;
    private InitState mDDSdkInitApplicationState = InitState.process;


    public ConfigReader mConfigReader = null;
    /**
     * Volatile so a change made on one thread is seen by reads on another.
     */
    private volatile boolean mIsLogin = false;
    private UserSession mUserSession = null;
    private Activity mActivity = null;
    private Context mContext = null;
    private UserInfo mUserInfo = null;
    private String currentLanguage = SystemUtil.getLanguageCode(DDSdk.Languages.SimplifiedChinese);

    /**
     * Channel ids for which pay reports success at once without running a PayTask.
     */
    private static int OBTEREX_CHANNEL_ID = 8;
    private static int OBTEREX_INTERNATIONAL_CHANNEL_ID = 24;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen only once.
     */
    private static class InstanceHolder {
        private static DDSDKCore instance = new DDSDKCore();
    }

    public static DDSDKCore getInstance() {
        return InstanceHolder.instance;
    }

    private enum InitState {
        success, process, fail,
    }

    /**
     * Private so the only instance is the one from getInstance.
     */
    private DDSDKCore() {

    }

    /**
     * Caches AppInfo and writes it under "app_info" so getAppInfo can restore it later;
     * mInitCallBack must already be set, which Init does before calling this.
     */
    private void persistAppInfo() {
        mAppInfo = AppInfo.getInstance();
        if (mAppInfo != null) {
            LocalStorageUtils.writeObject("app_info", mAppInfo);
            mInitCallBack.initSucceed();
        } else {
            mInitCallBack.initFailed();
        }
    }

    /**
     * SDK初始化
     */
    public void Init(SDKInternalCallBack.InitCallBack initCallBackListener) {
        // Stored first because persistAppInfo reports through this callback synchronously.
        this.mInitCallBack = initCallBackListener;
        // The list is created once and emptied on later calls, so each Init starts with no
        // permissions.
        if (mPermissionList == null) {
            mPermissionList = new ArrayList<>();
        } else if (!mPermissionList.isEmpty()) {
            mPermissionList.clear();
        }
        persistAppInfo();
    }

    /**
     * 注销
     */
    public void LogOut() {
        // Clears the stored session, ends any open BI session, then drops the in-memory session,
        // so a later getUserSession finds nothing in storage either.
        LocalStorageUtils.wipe("user_session");
        gameServerOut();
        mUserSession = null;
        mIsLogin = false;
        LogUtil.e(TAG, "DDSDKCore logout success");
    }

    /**
     * 登录
     *
     * @param channelExtra
     * @param loginCallBack
     */
    public void Login(BaseLoginParams channelExtra, final SDKInterface.LoginCallBack loginCallBack) {
        // Cancel and failure pass straight through; on success the push token is sent before the
        // caller hears, and sendRegistrationToken reads mUserSession's fpid, so the session must
        // be set by the time succeed fires.
        new LoginTask(channelExtra, new SDKInterface.LoginCallBack() {

            @Override
            public void cancelled() {
                loginCallBack.cancelled();
            }

            @Override
            public void failed(String msg) {
                loginCallBack.failed(msg);
            }

            @Override
            public void succeed(String fpid, String sessionKey, String msg) {
                sendRegistrationToken();
                loginCallBack.succeed(fpid, sessionKey, msg);
            }
        }).execute();
    }

    /**
     * The request stage calls onChargeRequest; the success stage calls onChargeSuccess and a
     * reflective TalkingDataAppCpa.onPay; the price string goes through Integer.valueOf, so a
     * non-integer price throws NumberFormatException.
     */
    public void collectPayTalkingData(PayStage payStage, OrderParams orderParams) {
        // The price is in cents: "650" gives 6.5. Only the request stage uses this value; the
        // success stage passes the undivided price.
        double price = Integer.valueOf(orderParams.getPrice()) / 100.0;
        if (payStage == PayStage.PAY_REQUEST) {
            // The currency amount is price * (exchangeRate / 100): a price of "650" with a rate of
            // 1000 gives 6.5 * 10 = 65.
            TDGAVirtualCurrency.onChargeRequest(orderParams.getOrderId(), orderParams.getProductId(), price, "CNY",
                    price * (orderParams.getExchangeRate() / 100), DDSdk.getInstance().ddGetChannelName());
        } else {
            TDGAVirtualCurrency.onChargeSuccess(orderParams.getOrderId());
            // Called by class name, so the CPA class is looked up at runtime and the call passes
            // the raw integer price.
            ReflectUtil.invokeFunction("com.tendcloud.appcpa.TalkingDataAppCpa", "onPay",
                    new Class[]{String.class, String.class, Integer.class, String.class, String.class},
                    orderParams.getRoleId(), orderParams.getOrderId(), Integer.valueOf(orderParams.getPrice()), "CNY",
                    DDSdk.getInstance().ddGetChannelName());
        }
    }

    public enum PayStage {
        PAY_REQUEST, PAY_SUCCESS
    }

    public void gameServerIn() {
        LogUtil.e(TAG, "gameServerIn11111");
        // Creates a session id if there is none; the second check covers createSessionId leaving
        // the id empty, in which case no start event is sent and the in-server flag stays
        // unchanged.
        if (TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
            BiTraceManager.getInstance().createSessionId();
        }

        if (!TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
            BiTraceManager.setIsGameServerIn(true);
            BiTraceManager.getInstance().sendSessionStart();
        }
    }

    public void gameServerOut() {
        LogUtil.e(TAG, "gameServerOut");
        if (TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
            LogUtil.e(TAG, "sessioniD==NULL");
        }

        // Only an open session inside a game server is ended; clearing the flag and id makes a
        // second call send nothing.
        if (!TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId()) && BiTraceManager.isGameServerIn()) {
            LogUtil.e(TAG, "gameServerOut in");
            BiTraceManager.getInstance().sendSessionEnd();
            BiTraceManager.setIsGameServerIn(false);
            BiTraceManager.getInstance().ClearSessionId();
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public AppInfo getAppInfo() {
        // Falls back to the copy stored under "app_info" by persistAppInfo; returns null when
        // neither exists.
        if (mAppInfo == null) {
            mAppInfo = (AppInfo) LocalStorageUtils.readObject("app_info");
            if (mAppInfo == null) {
                return null;
            }
        }
        return mAppInfo;
    }

    public Context getContext() {
        return mContext;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public boolean getDebug() {
        return mDebugFlag;
    }

    /**
     * 获取当前版本号
     */
    public String getInerSDKVersion() {
        String version = INER_SDK_VERSION;
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                version = appInfo.metaData.getString("dd_sdk_version", version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return String.format("native:%s", version);
        }
        return version;
    }

    /**
     * 判断是否在application里面初始化成功
     */
    public boolean getInitApplication() {
        // True only after setInitInApplication(true); a fail or process state both give false.
        return mDDSdkInitApplicationState == InitState.success;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public UserSession getUserSession() {
        // Reads storage each call while no session is stored, so a session saved elsewhere is
        // picked up later.
        if (mUserSession == null) {
            mUserSession = (UserSession) LocalStorageUtils.readObject("user_session");
        }
        return mUserSession;
    }

    public boolean isDDSdkInited() {
        // Both the core and the channel must have reported success; either still in process gives
        // false.
        return mDDSdkInitState == InitState.success && mChannelInitState == InitState.success;
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.e(TAG, "onActivityDestroyed");
        String launchActivityName = SystemUtil.getLaunchActivityName();
        // Only the launch activity's destruction unregisters the callbacks added in onCreate;
        // other activities leave them in place.
        if (!TextUtils.isEmpty(launchActivityName) && launchActivityName.equals(activity.getClass().getName())) {

            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        } else {
            Log.i(TAG, "onActivityDestroyed()：return");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.e(TAG, "onActivityPaused");
        // The push manager is called by class name, so it is looked up at runtime.
        ReflectUtil.reflectReturn("com.wellaza.ddjgpush.DDPushManager", "getInstance", "onPause", "Push", null, null);
    }

    /**
     * 分享的回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @param completeCallBack
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack completeCallBack) {
        // The completion callback fires before the share SDK handles the result.
        completeCallBack.onComplete();
        DDShareSDK.getInstance(mContext).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.e(TAG, "onActivityResumed");
        // Every resume requests permissions again and asks the push module to start its service
        // with this activity.
        PermissionUtil.requestPermission(activity);
        ReflectUtil.reflectReturn("com.wellaza.ddjgpush.DDPushManager", "getInstance", "tryStartPushService", "Push", new Object[]{activity}, Context.class);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LogUtil.e(TAG, "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        String launchActivityName = SystemUtil.getLaunchActivityName();
        // Only the launch activity matters; when the player was inside a game server, a new BI
        // session is opened because onActivityStopped cleared the id but kept the in-server flag.
        if (!TextUtils.isEmpty(launchActivityName) && launchActivityName.equals(activity.getClass().getName())) {
            if (BiTraceManager.isGameServerIn()) {

                LogUtil.e(TAG, "onActivityStarted");
                if (TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
                    BiTraceManager.getInstance().createSessionId();
                } else {
                    LogUtil.e(TAG, "onActivityStarted sessionId  not create");
                }

                if (!TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
                    BiTraceManager.getInstance().sendSessionStart();
                } else {
                    LogUtil.e(TAG, "onActivityStarted sessionId is null");
                }

                // A payment event stored under "delay_bi_payment" is sent on the next start while
                // in a game server.
                String delayBiPayment = LocalStorageUtils.retrieve("delay_bi_payment", null);
                if (!TextUtils.isEmpty(delayBiPayment)) {
                    LogUtil.e(TAG, "delayBiPayment:" + delayBiPayment);
                    // Wiped before sending so the event goes out at most once even if sending
                    // fails.
                    LocalStorageUtils.wipe("delay_bi_payment");
                    BiTraceManager.getInstance().sendPayment(delayBiPayment);
                }
            }

            // RUM goes to foreground on every launch-activity start, whether or not a game server
            // was entered.
            DDRumManager.getInstance().appForeGround();
        } else {
            Log.i(TAG, "onActivityDestroyed()：return");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil.e(TAG, "onActivityStopped");
        String launchActivityName = SystemUtil.getLaunchActivityName();
        if (!TextUtils.isEmpty(launchActivityName) && launchActivityName.equals(activity.getClass().getName())) {
            // Ends and clears the session but leaves isGameServerIn set, which is what lets
            // onActivityStarted reopen a session on return.
            if (!TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId()) && BiTraceManager.isGameServerIn()) {
                BiTraceManager.getInstance().sendSessionEnd();
                BiTraceManager.getInstance().ClearSessionId();
            }

            // Flushes pending RUM data before marking the app as in the background.
            DDRumManager.getInstance().flush();
            DDRumManager.getInstance().appBackGround();
        } else {
            Log.i(TAG, "onActivityDestroyed()：return");
        }
    }

    @Override
    public void onCreate(Activity activity) {
        // Login state comes only from whether a session is stored; its expiry is not checked here,
        // unlike in openUserLogin.
        mActivity = activity;
        mActivity.getApplication().registerActivityLifecycleCallbacks(this);
        mUserSession = (UserSession) LocalStorageUtils.readObject("user_session");
        if (mUserSession != null) {
            LogUtil.e(TAG, "login true");
            mIsLogin = true;
        } else {
            LogUtil.e(TAG, "login false");
            mIsLogin = false;
        }
    }

    public void openUserLogin(SDKInterface.OpenUserCallBack openUserCallBack) {
        // Uses the in-memory session, else the stored one; expireIn is in epoch milliseconds, and
        // an expiry equal to the current time already counts as expired.
        if (mUserSession != null) {
            long currentTime = System.currentTimeMillis();
            if (mUserSession.getExpireIn() <= currentTime) {
                mIsLogin = false;
                openUserCallBack.failed("用户账号失效，请重新登录");
            } else {
                mIsLogin = true;
                openUserCallBack.succeed(mUserSession.getFpid(), mUserSession.getSessionKey(), "成功");
            }
        } else {
            mUserSession = (UserSession) LocalStorageUtils.readObject("user_session");
            if (mUserSession != null) {
                long currentTime = System.currentTimeMillis();
                if (mUserSession.getExpireIn() <= currentTime) {
                    mIsLogin = false;
                    openUserCallBack.failed("用户账号失效，请重新登录");
                } else {
                    mIsLogin = true;
                    openUserCallBack.succeed(mUserSession.getFpid(), mUserSession.getSessionKey(), "成功");
                }
            } else {
                mIsLogin = false;
                openUserCallBack.failed("用户账号失效，请重新登录");
            }
        }
    }

    /**
     * 提交订单
     *
     * @param orderParams
     * @param payCallBack
     */
    public void pay(PayOrderParams orderParams, final SDKInternalCallBack.PayCallBack payCallBack) {
        int channelId = DDSdk.getInstance().getChannelId();
        // Channel ids 8 and 24 get succeed with an empty order id and message, and no order is
        // placed.
        if (channelId == OBTEREX_CHANNEL_ID || channelId == OBTEREX_INTERNATIONAL_CHANNEL_ID) {
            payCallBack.succeed("", "");
        } else {
            new PayTask(orderParams, new SDKInternalCallBack.PayCallBack() {

                @Override
                public void failed(String commonOrderId, String msg) {
                    payCallBack.failed(commonOrderId, msg);
                }

                @Override
                public void succeed(String commonOrderId, String msg) {
                    payCallBack.succeed(commonOrderId, msg);
                }
            }).execute();
        }
    }

    /**
     * 持久化用户信息
     *
     * @param userJson
     */
    public void persistUserSession(JSONObject userJson, String channelUid, String channelToken) {
        // A null userJson is ignored; a missing "fpid" or "session_key" throws JSONException,
        // which is caught, so no session is stored and mIsLogin keeps its old value.
        if (userJson != null) {
            LogUtil.d(TAG, "userJson:" + userJson.toString());
            try {
                String fpid = userJson.getString("fpid");
                String sessionKey = userJson.getString("session_key");
                int channelId = DDSdk.getInstance().getChannelId();
                String channelName = DDSdk.getInstance().ddGetChannelName();
                // session_expire_in is in seconds: 7200 gives now + 7,200,000 ms; when absent it
                // is 0, so openUserLogin treats the session as already expired.
                long sessionValidTime = userJson.has("session_expire_in") ? userJson.getLong("session_expire_in") : 0;
                long expireIn = System.currentTimeMillis() + (sessionValidTime * 1000);
                long createdTs = userJson.has("created_ts") ? userJson.getLong("created_ts") : 0;
                JSONObject json = new JSONObject();
                json.put("fpid", fpid);
                json.put("created_ts", createdTs);
                // created_ts is also saved on its own under "created_ts" as a small JSON holding
                // fpid and created_ts.
                LocalStorageUtils.save("created_ts", json.toString());
                String extraData = userJson.has("extra_data") ? userJson.getString("extra_data") : null;
                mUserSession = new UserSession(fpid, sessionKey, channelUid, channelToken, channelId, channelName, expireIn, createdTs, extraData);
                LocalStorageUtils.writeObject("user_session", mUserSession);
                mIsLogin = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void pushInitComplete(String registerId) {
        this.mPushRegisterId = registerId;
    }

    /**
     * Read configFile by local configFileName or configFilePath
     *
     * @param appID
     * @param appKey
     * @param channelTag
     * @param configFileName
     * @param configReader
     * @throws JSONException
     */
    public void readConfig(int appID, String appKey, String channelTag, String configFileName, ConfigReader configReader) throws JSONException {
        // Basic fields are set before reading, and a non-empty mConfigFilePath wins over
        // configFileName.
        mConfigReader = configReader;
        mConfigReader.setBasic(appID, appKey, channelTag);
        if (!TextUtils.isEmpty(mConfigFilePath)) {
            mConfigReader.readConfigFilePath(mConfigFilePath);
        } else {
            mConfigReader.readConfigFileName(configFileName);
        }
    }

    /**
     * 上报游戏信息到各个第三方SDK作统计
     *
     * @param userInfo
     */
    public void reportUserInfoToThirdSDK(UserInfo userInfo) {
        //上报到talking data
        try {
            // Any exception, such as a non-numeric level, is swallowed so the reflective report
            // below still runs.
            TDGAAccount setAccount = TDGAAccount.setAccount(userInfo.getRoleId());
            setAccount.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
            setAccount.setLevel(Integer.valueOf(userInfo.getLv()));
            setAccount.setGameServer(userInfo.getZoneName());
            setAccount.setAccountName(userInfo.getRoleName());
        } catch (Exception e) {
        }

        //上报到bugly
        try {
            Class<?> cls = Class.forName("com.wellaza.ddbugly.DDBugly");
            // Invoked with a null receiver, so reportUserId must be static; each reflection
            // failure is only logged.
            Method reportUserId = cls.getMethod("reportUserId", new Class[]{String.class});
            reportUserId.invoke(null, userInfo.getRoleId());
        } catch (ClassNotFoundException e) {
            Log.e("DDOneSDK", "reportUserId ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("DDOneSDK", "reportUserId NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e("DDOneSDK", "reportUserId IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e("DDOneSDK", "reportUserId InvocationTargetException");
        }
    }

    // 发送推送rid到BI
    public void sendRegistrationToken() {
        Bundle generalParams = new Bundle();
        // Needs getAppInfo and mUserSession to be non-null and mContext to be set.
        generalParams.putString("game_id", String.valueOf(getAppInfo().getAppId()));
        generalParams.putString("obterex_id", mUserSession.getFpid());
        if (mUserInfo != null && mUserInfo.getRoleId() != null) {
            generalParams.putString("game_user_id", mUserInfo.getRoleId());
        }
        generalParams.putString("push_type", "jpush");
        generalParams.putString("os_type", "Android");
        generalParams.putString("os_version", DeviceUtils.getOsVersion());
        generalParams.putString("device_info", DeviceUtils.getDeviceName());
        generalParams.putString("lang", "zh_CN");
        generalParams.putString("channel_id", String.valueOf(DDSdk.getInstance().getChannelId()));
        // The register id is fetched from the push module only when none was pushed in through
        // pushInitComplete. While it has none, "null" is sent and the id is asked for again next time.
        if (TextUtils.isEmpty(mPushRegisterId)) {
            // Lookup goes through pushInitComplete, so a found id is cached for later calls.
            Object rid = ReflectUtil.reflectReturn("com.wellaza.ddjgpush.DDPushManager", "getInstance", "getRegisterId", "Push", null, null);
            if (rid != null) {
                getInstance().pushInitComplete(String.valueOf(rid));
            }
        }
        // String.valueOf turns a missing id into the text "null".
        generalParams.putString("push_token", String.valueOf(mPushRegisterId));
        generalParams.putString("client_version",
                DeviceUtils.getGameVersionCode(mContext));
        String timezone = DeviceUtils.getCurrentTimeZone();
        if (timezone != null) {
            generalParams.putString("timezone", timezone);
        }
        // Signature: md5 of the values sorted by key, joined with '#', plus the salt
        List<String> keys = new ArrayList<>(generalParams.keySet());
        Collections.sort(keys);
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            values.add(generalParams.getString(key));
        }
        // "s" is added only after the value list is built, so it does not sign itself: keys b="2"
        // and a="1" sort to a, b and join as "1#2" before the salt.
        generalParams.putString("s", DeviceUtils.md5(TextUtils.join("#", values) + "#PUSH_SIGN_SALT_PLACEHOLDER"));
        JSONObject pushRegJson = new JSONObject();
        try {
            // Every Bundle entry, the signature included, goes into the JSON body.
            for (String key : generalParams.keySet()) {
                pushRegJson.put(key, generalParams.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The request is only queued; success and failure are logged and nothing is retried.
        String registerUrl = RemoteManager.getInstance().getPushRegisterUrl();
        Log.i(TAG, "SendRegistrationTokenToBI registerUrl = " + registerUrl + " params = " + generalParams.toString());
        JsonObjectRequest request = new JsonObjectRequest(registerUrl, pushRegJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "Succeed to send registration token to server: " + mPushRegisterId);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e(TAG, "Failed to send registration token to server");
            }
        });
        NetWorkVolley.getINSTANCE().addRquest(request);

    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setChannelSdkInitState(boolean state) {
        // True maps to success and false to fail; isDDSdkInited needs this and the core state both
        // to be success.
        mChannelInitState = state ? InitState.success : InitState.fail;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    public void setDDSdkInitState(boolean state) {
        LogUtil.e(TAG, "setDDSdkInitState:" + state);
        mDDSdkInitState = state ? InitState.success : InitState.fail;
    }

    public void setDebug(boolean flag) {
        this.mDebugFlag = flag;
        // Also switches LogUtil output on or off.
        LogUtil.setLOG(mDebugFlag);
    }

    public void setInitInApplication(boolean state) {
        mDDSdkInitApplicationState = state ? InitState.success : InitState.fail;
    }

    public void setLogin(boolean isLogin) {
        this.mIsLogin = isLogin;
    }

    /**
     * Set extr data to HashMap<String, String>
     * -> add accountID
     * -> add orderParams
     *
     * @param extra
     */
    public void setPayExtra(HashMap<String, String> extra) {
        // A map passed in is filled and kept as the same object; an existing "accountId" is left
        // alone, while every order parameter except "through_cargo" overwrites a key of the same
        // name.
        HashMap<String, String> payExtra = extra;
        if (payExtra == null) {
            payExtra = new HashMap<String, String>();
        }
        if (!payExtra.containsKey("accountId")) {
            payExtra.put("accountId", getUserSession().getChannelUid());
        }
        HashMap<String, Param> orderExtra = mDDSdkOrderParams.toHashMap();
        for (String key : orderExtra.keySet()) {
            if (!key.equals("through_cargo")) {
                payExtra.put(key, orderExtra.get(key).getStringValue());
            }
        }
        mPayExtra = payExtra;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
    }
}
