/*
 * Exposes static entry points that forward calls to DDSdk, DDShareSDK, BiTraceManager and
 * RumEventTrace, and relays their asynchronous results back to Unity with
 * UnityPlayer.UnitySendMessage. Every message is addressed to the object named in the static
 * gameObject field. setGameObject stores that name and also registers the shared init and share
 * callbacks; the per-call callbacks for login, exit, pay and user info read the field only when
 * they fire. Structured inputs such as pay, share and user info parameters arrive as JSON strings
 * and are parsed field by field, and structured results go back as JSON text. Channel-specific
 * calls go through internationalApi, which yields an API only on channel 24.
 */
package com.wellaza.sdk.core.unityOpenApi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.ddsharelib.DDQQShare;
import com.wellaza.ddsharelib.DDShareSDK;
import com.wellaza.ddsharelib.DDWXShare;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.InternationlApi;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.trace.RumEventTrace;
import com.wellaza.sdk.core.customer.Delegate;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields and methods are static, so the class keeps one process-wide receiver name and one set
 * of shared callbacks.
 */
public class DDSdkUnityWrapper implements Proguard {
    private static String TAG = DDSdkUnityWrapper.class.getSimpleName();

    /**
     * Null until setGameObject runs. Callbacks read it at delivery time, not at registration, so a
     * later setGameObject also redirects callbacks that were registered earlier.
     */
    private static String gameObject;

    /**
     * Registered with DDSdk only in setGameObject. Each method sends the SDK's text unchanged to a
     * fixed Unity method name, except switchAccount, which packs its four arguments into JSON.
     */
    private static SDKInterface.InitCallBack initCallBack = new SDKInterface.InitCallBack() {
        @Override
        public void initSucceed(String msg) {
            Log.e(TAG, "initSucceed:" + msg);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkInitSuccess", msg);
        }

        @Override
        public void initFailed(String m) {
            Log.e(TAG, "initFailed:" + m);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkInitFail", m);
        }

        @Override
        public void commonCallBack(String m) {
            Log.e(TAG, "commonCallBack:" + m);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkCommonCallBack", m);
        }

        @Override
        public void switchAccount(boolean result, String uid, String sessionKey,
                                  String message) {
            // Example: a successful switch with uid "42", session key "k" and message "ok" sends
            // an object with isSuccess true, fpid "42", sessionKey "k" and msg "ok". The uid
            // travels under the key fpid.
            JSONObject object = new JSONObject();
            try {
                object.put("isSuccess", result);
                object.put("fpid", uid);
                object.put("sessionKey", sessionKey);
                object.put("msg", message);
            } catch (JSONException e) {
                // The message below is still sent, holding whatever keys were put before the
                // failure.
                e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkSwitchAccount", object.toString());
        }

        @Override
        public void LogoutFailed(String m) {
            Log.e(TAG, "wrapper LogoutFailed:" + m);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLogoutFailed", m);
        }

        @Override
        public void LogoutSucceed() {
            Log.e(TAG, "wrapper LogoutSucceed:");
            // Logout success carries no payload, so an empty string is sent.
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLogoutSuccess", "");
        }
    };

    /**
     * Sends the unread count as a decimal string, for example 3 becomes "3". It is handed to DDSdk
     * only by ddOpenSDKClientDelegate.
     */
    private static Delegate delegate = new Delegate() {

        @Override
        public void unreadCount(int count) {
            LogUtil.e(TAG, "unreadCount");
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkUnreadCacheCount",
                    String.valueOf(count));
        }
    };

    private static SDKInterface.ShareResultCallBack shareCallBack = new SDKInterface.ShareResultCallBack() {

        @Override
        public void onResp(SDKInterface.SharePlatform platform,
                           SDKInterface.ShareRespType type) {
            JSONObject object = new JSONObject();
            try {
                // Only QQ and WECHART set a platform key. Any other platform value leaves the key
                // out, and the object is still sent.
                switch (platform) {
                    case QQ:
                        object.put("platform", "qq");
                        break;
                    case WECHART:
                        object.put("platform", "wechart");
                        break;
                }

                // Result codes: CANNEL is -1, FAIL is 0, SUCCESS is 1 and WECHAT_UNINSTALL is -2.
                // For example, QQ with SUCCESS sends platform "qq", result "success" and code 1.
                switch (type) {
                    case CANNEL:
                        object.put("result", "cannel");
                        object.put("code", -1);
                        break;
                    case FAIL:
                        object.put("result", "fail");
                        object.put("code", 0);
                        break;
                    case SUCCESS:
                        object.put("result", "success");
                        object.put("code", 1);
                        break;
                    case WECHAT_UNINSTALL:
                        object.put("result", "wechatUninstall");
                        object.put("code", -2);
                        break;
                }
                LogUtil.e(TAG, "share callback:" + object.toString());
                // Unlike switchAccount, the send is inside the try, so a failed put skips the
                // message to Unity entirely.
                UnityPlayer.UnitySendMessage(gameObject, "onDDSDKShareCallback",
                        object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * This is the only place the shared init and share callbacks are handed to DDSdk, so without
     * this call their results have no path to Unity. Calling it again changes the target name and
     * registers the same two instances again.
     */
    public static void setGameObject(String name) {
        gameObject = name;
        Log.e(TAG, "setGameObject:" + name);
        DDSdk.getInstance().ddOpenRegisterInitCallBack(initCallBack);
        DDSdk.getInstance().ddOpenRegisterShareCallBack(shareCallBack);
    }

    public static void ddOpenSDKInit() {
        DDSdk.getInstance().ddOpenInit();
    }

    public static void ddOpenSDKLogin() {
        // A new LoginCallBack is created for each call, and each outcome maps to its own Unity
        // method.
        DDSdk.getInstance().ddOpenLogin(new SDKInterface.LoginCallBack() {
            @Override
            public void succeed(String uid, String sessionKey, String serverTime) {
                Log.e(TAG, "native  onDDSdkLoginSuccess :" + uid);
                JSONObject object = new JSONObject();
                try {
                    // As in switchAccount, the uid goes under fpid. Here the server time is sent
                    // under msg.
                    object.put("fpid", uid);
                    object.put("sessionKey", sessionKey);
                    object.put("msg", serverTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLoginSuccess",
                        object.toString());
            }

            @Override
            public void failed(String error) {
                Log.e(TAG, "native  onDDSdkLoginFail :" + error);
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLoginFail", error);
            }

            @Override
            public void cancelled() {
                Log.e(TAG, "native  onDDSdkLoginCancel ");
                // This check only logs; the cancel message is still sent with a null target.
                if (gameObject == null) {
                    Log.e(TAG, "native  onDDSdkLoginCancel gameobject ==null");
                }
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLoginCancel",
                        "cannel");
            }
        });
    }

    public static void ddOpenSDKLogout() {
        DDSdk.getInstance().ddOpenLogOut();
    }

    /**
     * The channel's international API, for channel 24 only (as setSDKLanguage): null otherwise.
     */
    private static InternationlApi internationalApi() {
        InternationlApi api = DDSdk.getInstance().ddOpenInternationalApi();
        return api != null && DDSdk.getInstance().getChannelId() == 24 ? api : null;
    }

    /**
     * Paired with startGameServer further down; both reach the SDK only on channel 24.
     * ddOpeSDKGameServerOut and ddOpenSDKGameServerIn below have no channel check.
     */
    public static void endGameServer() {
        InternationlApi api = internationalApi();
        if (api != null) {
            api.endGameServer();
        }
    }

    public static void ddOpeSDKGameServerOut() {
        DDSdk.getInstance().ddOpenGameServerOut();
    }

    public static void ddOpenSDKGameServerIn() {
        DDSdk.getInstance().ddOpenGameServerIn();
    }

    public static void ddOpenSDKExit() {
        // Each of the two callback methods sends fixed text to its own Unity method, so the method
        // name, not the text, carries the outcome.
        DDSdk.getInstance().onBackPressed(new SDKInterface.ExitCallBack() {
            @Override
            public void onChannelHasExitView() {
                LogUtil.e(TAG, "onChannelHasExitView");
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkChannelHasExitView",
                        "ChannelHasExitView");
            }

            @Override
            public void onGameHasExitView() {
                LogUtil.e(TAG, "onGameHasExitView");
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkGameHasExitView",
                        "GameHasExitView");
            }
        });
    }

    /**
     * Dispatches first by plat (1 is DDWXShare, 2 is DDQQShare, 3 is reserved, anything else is
     * unknown), then by shareType (1 text, 2 picture, 3 video, 4 webpage).
     */
    public static void ddOpenSDKShare(String jsonParam) {
        try {
            JSONObject obj = new JSONObject(jsonParam);
            // plat, shareType and friendsOrCircle are required. If any is missing or can't be read
            // as its type, getInt or getBoolean throws, and the catch only prints the trace:
            // nothing is shared and nothing is reported to Unity.
            int platType = obj.getInt("plat");
            int shareType = obj.getInt("shareType");
            // The optional text fields default to an empty string, and picResid defaults to 0.
            String content = obj.has("content") ? obj
                    .getString("content") : "";
            boolean circle = obj.getBoolean("friendsOrCircle");
            String picPath = obj.has("picPath") ? obj
                    .getString("picPath") : "";
            int picResId = obj.has("picResid") ? obj.getInt("picResid") : 0;
            String title = obj.has("title") ? obj.getString("title") : "";
            String desc = obj.has("description") ? obj.getString("description")
                    : "";
            String url = obj.has("url") ? obj.getString("url") : "";

            switch (platType) {
                case 1:
                    DDWXShare wxShare = DDShareSDK.getInstance(DDSDKCore.getInstance().getContext()).getWXShare();
                    switch (shareType) {
                        case 1:
                            wxShare.sendText(content, circle);
                            break;
                        case 2:
                            // A non-empty picPath takes precedence; otherwise the resource id is
                            // used. Example: picPath "" with picResid 5 sends resource 5, and with
                            // no picResid at all it sends 0.
                            if (!TextUtils.isEmpty(picPath)) {
                                wxShare.sendPicture(picPath, circle);
                            } else {
                                wxShare.sendPicture(picResId, circle);
                            }
                            break;
                        case 3:
                            wxShare.sendVideo(url, title, desc, circle);
                            break;
                        case 4:
                            wxShare.sendWebpage(url, title, desc, circle);
                            break;

                        // An unknown shareType shares nothing and logs nothing, unlike an unknown
                        // plat.
                        default:
                            break;
                    }
                    break;
                case 2:
                    DDQQShare qqShare = DDShareSDK.getInstance(DDSDKCore.getInstance().getContext()).getQQShare();
                    switch (shareType) {
                        case 1:
                            // On this platform type 1 sends title, url, picPath and content
                            // together. Type 2 uses only picPath, so picResid is never read for
                            // it.
                            qqShare.sendTextAndPic(title, url, picPath, content, circle);
                            break;
                        case 2:
                            qqShare.sendPicture(picPath, circle);
                            break;
                        case 3:
                            qqShare.sendVideo(url, title, desc, circle);
                            break;
                        case 4:
                            qqShare.sendWebpage(url, title, desc, circle);
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    // Reserved platform type 3 only logs an error; no share starts here.
                    Log.e(TAG, "DDSDK error:预留平台类型，未开放");
                    break;

                default:
                    Log.e(TAG, "DDSDK error:未知类型，无法分享");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the channel-24 and non-null test of internationalApi inline, so the language is left
     * unchanged on any other channel.
     */
    public static void setSDKLanguage(DDSdk.Languages languages) {
        InternationlApi api = DDSdk.getInstance().ddOpenInternationalApi();
        if (api != null && DDSdk.getInstance().getChannelId() == 24) {
            api.setSDKLanguage(languages);
        }
    }

    public static void ddOpenSDKPay(String payParam) {
        LogUtil.e(TAG, "native ddOpenSDKPay:" + payParam);

        // Every key read with getString or getInt is required; only fpAppserverid is optional. A
        // missing key, or a value that can't be read as an int, throws before ddOpenPay is
        // reached.
        OrderParams orderParams = new OrderParams();
        try {
            JSONObject json = new JSONObject(payParam);
            orderParams.setOrderNum(json.getString("orderNum"));
            orderParams.setPrice(json.getString("amount"));
            orderParams.setServerId(json.getInt("appserverid"));
            // When fpAppserverid is absent, setAppServerId is not called and OrderParams keeps
            // whatever value it already holds.
            if (json.has("fpAppserverid")) {
                orderParams.setAppServerId(json.getInt("fpAppserverid"));
            }
            orderParams.setExchangeRate(json.getInt("exchangeRate"));
            orderParams.setProductId(json.getString("productId"));
            orderParams.setProductCount(json.getInt("productCount"));
            orderParams.setProductName(json.getString("productName"));
            orderParams.setProductDesc(json.getString("productDesc"));
            orderParams.setGameExtra(json.getString("through_cargo"));
            orderParams.setBalance(json.getString("balance"));
            orderParams.setVip(json.getString("vip"));
            orderParams.setLv(json.getString("lv"));
            orderParams.setPartyName(json.getString("partyName"));
            orderParams.setRoleName(json.getString("roleName"));
            orderParams.setRoleId(json.getString("roleId"));
            orderParams.setServerName(json.getString("serverName"));
            orderParams.setCompany(json.getString("company"));
            orderParams.setCurrencyName(json.getString("currencyName"));

            // ordered, failed and cancelled pass the SDK's text through as is. succeed wraps
            // DDOrderId and extra into JSON under orderId and msg.
            DDSdk.getInstance().ddOpenPay(orderParams, new SDKInterface.PayCallBack() {
                @Override
                public void ordered(String msg) {
                    LogUtil.e(TAG, "native ddOpenSDKPay ordered:" + msg);
                    UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayOrdered", msg);
                }

                @Override
                public void failed(String msg) {
                    // The empty check only shapes the log line; the raw msg, possibly null or
                    // empty, is still sent.
                    LogUtil.e(TAG, "native ddOpenSDKPay failed:" + (TextUtils.isEmpty(msg) ? "" : msg));
                    UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayFail", msg);
                }

                @Override
                public void cancelled(String msg) {
                    UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayCancel", msg);
                }

                @Override
                public void succeed(String DDOrderId, String extra) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("orderId", DDOrderId);
                        object.put("msg", extra);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.e(TAG, "native ddOpenSDKPay success");
                    UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPaySuccess", object.toString());
                }
            });
        } catch (JSONException e) {
            LogUtil.e(TAG, "native ddOpenSDKPay exception:" + e.getMessage());
            // This uses the same Unity method as a failed payment, so parse errors and payment
            // failures arrive at one handler, told apart only by the message text.
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayFail", e.getMessage());
        }
    }

    /**
     * Maps typeCode to a submit type: 0 is CREATE_ROLE, 1 is LOGIN, 2 is ROLE_LEVEL_CHANGE and 3 is
     * EXIST. Any other value, for example 7 or -1, falls back to ROLE_LEVEL_CHANGE, so the initial
     * CREATE_ROLE is always overwritten.
     */
    public static void ddOpenSDKSubmitUserInfo(int typeCode, String jsonStr) {
        DDSdk.UserInfoType type = DDSdk.UserInfoType.CREATE_ROLE;
        switch (typeCode) {
            case 0:
                type = DDSdk.UserInfoType.CREATE_ROLE;
                break;
            case 1:
                type = DDSdk.UserInfoType.LOGIN;
                break;
            case 2:
                type = DDSdk.UserInfoType.ROLE_LEVEL_CHANGE;
                break;
            case 3:
                type = DDSdk.UserInfoType.EXIST;
                break;

            default:
                type = DDSdk.UserInfoType.ROLE_LEVEL_CHANGE;
                break;
        }
        UserInfo userInfo = new UserInfo();
        JSONObject object;
        // Each getter throws on a missing key and the catch only prints it, so userInfo keeps the
        // fields read before the failure and is submitted anyway. Example: JSON without zoneId
        // sets balance through vip, leaves zoneId and zoneName unset, and still calls
        // ddOpenSubmitUserInfo.
        try {
            object = new JSONObject(jsonStr);
            userInfo.setBalance(object.getString("balance"));
            userInfo.setLv(object.getString("lv"));
            userInfo.setPartyName(object.getString("partyName"));
            userInfo.setRoleCreateTime(object.getString("roleCreateTime"));
            userInfo.setRoleId(object.getString("roleId"));
            userInfo.setRoleName(object.getString("roleName"));
            userInfo.setVip(object.getString("vip"));
            userInfo.setZoneId(object.getInt("zoneId"));
            userInfo.setZoneName(object.getString("zoneName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The only callback sends the fixed text "success" to onDDSDKComplete; no failure message
        // is sent from here.
        DDSdk.getInstance().ddOpenSubmitUserInfo(type, userInfo, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {
                LogUtil.d(TAG, "onDDSDKComplete");
                UnityPlayer.UnitySendMessage(gameObject, "onDDSDKComplete", "success");
            }
        });
    }

    public static void ddOpenSDKSetRemateUrl(String passportSdkUrl,
                                             String paySdkUrl) {
        // Calls the static DDSdk.setRemoteUrl directly, not through getInstance.
        DDSdk.setRemoteUrl(passportSdkUrl, paySdkUrl);
    }

    public static void ddOpenSDKSetLginType(int loginType) {
        DDSdk.getInstance().setLoginType(loginType);
    }

    public static void ddOpenSDKBiPayment(String jsonStr) {
        LogUtil.e(TAG, "native ddOpenSDKPay:" + jsonStr);
        // Parses the same keys as ddOpenSDKPay, with fpAppserverid again optional, but hands the
        // order to BiTraceManager.sendPayment instead of paying. On a parse error only the stack
        // trace is printed: no trace is sent, and unlike ddOpenSDKPay, Unity gets no message.
        OrderParams orderParams = new OrderParams();
        try {
            JSONObject json = new JSONObject(jsonStr);
            orderParams.setOrderNum(json.getString("orderNum"));
            orderParams.setPrice(json.getString("amount"));
            orderParams.setServerId(json.getInt("appserverid"));
            if (json.has("fpAppserverid")) {
                orderParams.setAppServerId(json.getInt("fpAppserverid"));
            }
            orderParams.setExchangeRate(json.getInt("exchangeRate"));
            orderParams.setProductId(json.getString("productId"));
            orderParams.setProductCount(json.getInt("productCount"));
            orderParams.setProductName(json.getString("productName"));
            orderParams.setProductDesc(json.getString("productDesc"));
            orderParams.setGameExtra(json.getString("through_cargo"));
            orderParams.setBalance(json.getString("balance"));
            orderParams.setVip(json.getString("vip"));
            orderParams.setLv(json.getString("lv"));
            orderParams.setPartyName(json.getString("partyName"));
            orderParams.setRoleName(json.getString("roleName"));
            orderParams.setRoleId(json.getString("roleId"));
            orderParams.setServerName(json.getString("serverName"));
            orderParams.setCompany(json.getString("company"));
            orderParams.setCurrencyName(json.getString("currencyName"));

            BiTraceManager.getInstance().sendPayment(orderParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void ddOpenSDKBiSessionStart() {
        BiTraceManager.getInstance().sendSessionStart();
    }

    public static void ddOpenSDKBiSessionEnd() {
        BiTraceManager.getInstance().sendSessionEnd();
    }

    public static void ddOpenSDKBiNewUser() {
        BiTraceManager.getInstance().sendNewUser();
    }

    public static void ddOpenSDKBiZLog(int errorCode, String errorMsg, String errorName, String extraMsg) {
        BiTraceManager.getInstance().sendBIZLog(errorCode, errorMsg, errorName, extraMsg);
    }

    public static void ddOpenSDKBiCustome(String customEvent, String customJsonParam) {
        // TextUtils.isEmpty treats null and "" alike, so either argument being null or empty stops
        // the trace after one log line.
        if (TextUtils.isEmpty(customEvent) || TextUtils.isEmpty(customJsonParam)) {
            LogUtil.e(TAG, "eventName or JsonProperty is empty ,error");
            return;
        }
        BiTraceManager.getInstance().traceCustome(customEvent, customJsonParam);
    }

    /**
     * This getter and the ones below return DDSdk's values directly to the caller instead of
     * through UnitySendMessage.
     */
    public static int ddOpenSDKGetChannelId() {
        return DDSdk.getInstance().getChannelId();
    }

    public static String ddOpenSDKGetChannelName() {
        return DDSdk.getInstance().ddGetChannelName();
    }

    public static boolean ddOpenSDKCheckInit() {
        return DDSdk.getInstance().ddOpenCheckInit();
    }

    public static boolean ddOpenSDKCheckLogin() {
        return DDSdk.getInstance().ddOpenCheckLogin();
    }

    public static String ddOpenSDKGetToken() {
        return DDSdk.getInstance().ddOpenGetToken();
    }

    public static String ddOpenSDKGetUid() {
        return DDSdk.getInstance().ddOpenGetUid();
    }

    public static String ddOpenSDKGetUserSession() {
        return DDSdk.getInstance().ddOpenGetUserSession();
    }

    public static String ddOpenMethodReturnStr(String methodName,
                                               String methodPath) {
        // Stays null only when NoSuchMethodException is thrown. Otherwise the result is
        // String.valueOf applied to the SDK's return value.
        String result = null;

        try {
            result = String.valueOf(DDSdk.getInstance()
                    .ddOpenRunSupportedMethodHasReturn(methodName, methodPath));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Can be called before either ddOpenRunSupportedMethod overload, since those only print a
     * missing method and give the caller no signal.
     */
    public static boolean ddOpenIsMethodSupported(String methodName,
                                                  String methodPath) {
        return DDSdk.getInstance().ddOpenIsMethodSupported(methodName,
                methodPath);
    }

    /**
     * With exactly two arguments, Java picks this overload over the varargs one below, because
     * fixed-arity methods are matched before variable-arity ones.
     */
    public static void ddOpenRunSupportedMethod(String methodName, String methodPath) {
        try {
            DDSdk.getInstance().ddOpenRunSupportedMethod(methodName, methodPath);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * params is passed on as the same array the caller built, or that Java built from the trailing
     * arguments.
     */
    public static void ddOpenRunSupportedMethod(String methodName, String methodPath, Object... params) {
        try {
            DDSdk.getInstance().ddOpenRunSupportedMethod(methodName, methodPath, params);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static void ddOpenSDKClientRequestUnreadMessageCount() {
        DDSdk.getInstance().ddOpenClientRequestUnreadMessageCount();
    }

    public static void ddOpenSDKClientFAQs() {
        LogUtil.e(TAG, "ddOpenSDKClientFAQs");
        DDSdk.getInstance().ddOpenClientFAQs();
    }

    public static void ddOpenSDKClientConversation() {
        DDSdk.getInstance().ddOpenClientConversition();
    }

    /**
     * Registers the shared delegate, whose unreadCount is the only path in this class for the
     * count to reach Unity as onDDSdkUnreadCacheCount.
     */
    public static void ddOpenSDKClientDelegate() {
        Log.e(TAG, "ddOpenSDKClientDelegate");
        DDSdk.getInstance().ddOpenClientDelegate(delegate);
    }

    /**
     * Traces a RUM event with the JSON object's keys as its properties; bad JSON traces it without
     * them.
     */
    public static void ddOpenSDKGameRumTrace(String traceEvent,
                                             String jsonParam) {
        // Values keep the types JSONObject.get returns, so nested objects and arrays arrive as
        // JSONObject and JSONArray, and JSON null as JSONObject.NULL.
        HashMap<String, Object> properties = new HashMap<>();
        try {
            JSONObject json = new JSONObject(jsonParam);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                properties.put(key, json.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new RumEventTrace(traceEvent, properties).trace();
    }

    /**
     * Does nothing unless internationalApi returns an API. The same guard wraps every method from
     * here to the end of the class, and none of them reports back to Unity.
     */
    public static void biTraceEvent(String event, String sentences) {
        InternationlApi api = internationalApi();
        if (api != null) {
            api.biTraceEvent(event, sentences);
        }
    }

    public static void registerPushNotificationListener() {
        InternationlApi api = internationalApi();
        if (api != null) {
            api.registerPushNotificationListener();
        }
    }

    /**
     * uid is forwarded without any check, so a null or empty value reaches the API as is.
     */
    public static void logUserLogin(String uid)  {
        InternationlApi api = internationalApi();
        if (api != null) {
            api.logUserLogin(uid);
        }
    }

    public static void logUserLogout() {
        InternationlApi api = internationalApi();
        if (api != null) {
            api.logUserLogout();
        }
    }

    public static void logNewUser(String uid) {
        InternationlApi api = internationalApi();
        if (api != null) {
            api.logNewUser(uid);
        }
    }

    public static void startGameServer() {
        InternationlApi api = internationalApi();
        if (api != null) {
            api.startGameServer();
        }
    }

    public static void showGameCenter() {
        InternationlApi api = internationalApi();
        if (api != null) {
            api.showGameCenter();
        }
    }

    public static void bindSocial(DDSdk.LoginType type) {
        InternationlApi api = internationalApi();
        if (api != null) {
            api.bindSocial(type);
        }
    }

    public static void adjustTraceEvent(String token) {
        InternationlApi api = internationalApi();
        if (api != null) {
            api.adjustTraceEvent(token);
        }
    }

    /**
     * context and perList are passed to the international API as given; no copy is made here.
     */
    public static void setExtraPermission(Context context, ArrayList<String> perList) {
        InternationlApi api = internationalApi();
        if (api != null) {
            api.setExtraPermission(context, perList);
        }
    }
}
