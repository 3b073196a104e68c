/*
 * Collects analytics events and sends them, signed, to the configured log server. setBiConfig
 * stores the config, marks the manager ready and replays event files left from earlier offline
 * runs. The public send methods check readiness and call traceEvent, which builds the body with
 * makeJson and queues a request on NetWorkVolley; while offline, non-custom events are written to
 * bi---<ms>.txt files instead. Replayed files are dropped once 36 hours old and deleted after an
 * "OK" reply. traceZLogEvent sends error reports under a separate bizlog tag. The session id, its
 * start time and mIsSessionStarted are shared by the session and payment methods.
 */
package com.wellaza.sdk.core.collection;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.collection.exception.GameServerNotStartedException;
import com.wellaza.sdk.core.net.DDStringRequest;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.FileUtil;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.NetWorkUtil;
import com.wellaza.sdk.ddvolley.Response;
import com.wellaza.sdk.ddvolley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BI 数据采集
 */

public class BiTraceManager {
    private static String TAG = "ddOneSDK--" + BiTraceManager.class.getSimpleName();
    /**
     * 129600000 ms is 36 hours; a replayed file whose name time is at least this old is deleted,
     * not sent.
     */
    private static long BIEFFECTTS = 129600000;  //kpi上报数据过期时间
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static BiTraceManager INSTANCE;
    /**
     * Null until setBiConfig runs. Its fields can still be null when the config JSON lacks keys,
     * because BiConfig swallows the parse error.
     */
    private BiConfig mBiConfig;
    private Gson gson = null;
    /**
     * False until setBiConfig; every public send method and all three tracers return silently
     * while it is false, so events sent earlier are lost.
     */
    private Boolean mIsReady = false;
    /**
     * Built by createSessionId and cleared by ClearSessionId. When empty, makeJson and
     * traceZLogEvent put a timestamp-based id in its place.
     */
    private String sessionId;
    /**
     * Static, and stays 0 until createSessionId succeeds; getSessionLength would then return the
     * full epoch milliseconds.
     */
    private static long sessionStartTs;
    /**
     * Stops sendSessionStart from sending twice; only ClearSessionId resets it.
     */
    private Boolean mIsSessionStarted = false;
    /**
     * Static, set from outside through setIsGameServerIn; traceEvent reads it to decide whether
     * core events may be sent.
     */
    private static boolean isGameServerIn = false; //游戏区服是否存在


    /**
     * Read from DDSDKCore when the instance is built, so the core's context must exist before the
     * first getInstance call. Offline files are written here, and setBiConfig replays files from
     * the same directory.
     */
    private String BiFilePath = DDSDKCore.getInstance().getContext().getFilesDir().getAbsolutePath();

    private BiTraceManager() {
        gson = new GsonBuilder().create();
    }

    /**
     * Locks only while INSTANCE is null, then checks again inside the lock so two threads racing
     * on the first call build one instance.
     */
    public static BiTraceManager getInstance() {
        if (INSTANCE == null) {
            synchronized (BiTraceManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BiTraceManager();
                }
            }
        }

        return INSTANCE;
    }


    public static boolean isGameServerIn() {
        return isGameServerIn;
    }

    /**
     * Maps an order to the property object of a payment event; sendPayment serializes it and
     * passes it to traceEvent.
     */
    private JsonObject makePayParam(OrderParams payParams) {
        JsonObject property = new JsonObject();
        try {
            property.addProperty("iap_product_id", payParams.getProductId());
            // Parses the price as an integer and divides it by 100 with integer division: "1999"
            // gives "19", "50" gives "0". A non-numeric price throws NumberFormatException, which
            // the catch below does not cover.
            property.addProperty("amount", String.valueOf(Integer.parseInt(payParams.getPrice()) / 100));
            property.addProperty("iap_product_name", payParams.getProductName());
            property.addProperty("transaction_id", payParams.getOrderId());
            property.addProperty("currency", payParams.getCurrencyName());
            // product_count is left out of the object when the count is 0.
            if (payParams.getProductCount() != 0) {
                property.addProperty("product_count", payParams.getProductCount());
            }

            property.addProperty("gameuserid", payParams.getRoleId());
            property.addProperty("server_id", payParams.getServerId());
            property.addProperty("server_name", payParams.getServerName());
            property.addProperty("user_name", payParams.getRoleName());
            // payment_processor is filled with the channel name, not with a field of the order.
            property.addProperty("payment_processor", DDSdk.getInstance().ddGetChannelName());

        } catch (JsonIOException e) {
            e.printStackTrace();
        }
        return property;
    }

    public static void setIsGameServerIn(boolean isGameServerIn) {
        BiTraceManager.isGameServerIn = isGameServerIn;
    }

    /**
     * Checks run in a fixed order: readiness, then the game-server guard, then the config. So an
     * event that fails the guard throws even when no config is stored.
     */
    private void traceEvent(BiEventType type, String eventName, String property) {
        if (!mIsReady) {
            return;
        }

        //进入游戏区服前只允许上报自定义事件和new_user
        if (type != BiEventType.customer && eventName != "new_user" && !isGameServerIn()) {
            // The exception leaves the method; nothing is stored or sent for that event.
            throw new GameServerNotStartedException();
        }

        if (mBiConfig == null) {
            return;
        }

        String tag = mBiConfig.getAppTag();

        // Custom events go under "<appTag>.custom", all others under "<appTag>.core"; with tag
        // "g1" a payment uses "g1.core".
        String submitTag;
        if (type == BiEventType.customer) {
            submitTag = tag + ".custom";
        } else {
            submitTag = tag + ".core";
        }

        // sessionStart, sessionEnd and payment replace the caller's name with a fixed one; newUser
        // and customer keep the name passed in.
        switch (type) {
            case sessionStart:
                eventName = "session_start";
                break;

            case sessionEnd:
                eventName = "session_end";
                break;

            case payment:
                eventName = "payment";
                break;

            default:
                break;
        }

        String paramStr = null;
        try {

            JsonObject propertyJObj = null;
            // An empty or null property string means no extra properties. Text that is not a JSON
            // object makes getAsJsonObject throw IllegalStateException, and the event is dropped
            // below.
            if (!TextUtils.isEmpty(property)) {
                propertyJObj = new JsonParser().parse(property).getAsJsonObject();
            }

            // makeJson merges the caller's properties with the session, user and device fields.
            JsonObject param = makeJson(eventName, propertyJObj);
            paramStr = gson.toJson(param);
            LogUtil.e(TAG, "params:" + paramStr);
        } catch (JsonParseException | IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        // While offline, custom events are dropped and all others are kept on disk for replay by
        // setBiConfig.
        if (!NetWorkUtil.isNetworkConnected()) {

            if (type!=BiEventType.customer){
                // The name holds the current time in ms, e.g. "bi---1000.txt"; replay strips
                // "bi---" and ".txt" to read that time back, so both sides must keep this format.
                String filePath = BiFilePath + File.separator + "bi---" + System.currentTimeMillis() + ".txt";
                LogUtil.e(TAG, "traceEvent:" + paramStr);
                FileUtil.writeContentToFile(filePath, paramStr);
                LogUtil.e(TAG, "SAVE KPI EVENT:" + filePath);
            }

            return;

        } else {
            // The same currentTime value goes into the signature and into the timestamp query
            // parameter.
            long currentTime = System.currentTimeMillis();

            // The signature is computed from the tag, the timestamp string and the app key, in
            // that order.
            String signature = CipherUtil.makeSignature(submitTag, String.valueOf(currentTime), mBiConfig.getAppKey());

            // Gives e.g. "<logServerUrl>?tag=g1.core&timestamp=1000&num=1&signature=<sig>"; num is
            // always 1 because each request carries one event.
            String url = mBiConfig.getLogServerUrl() + "?tag=" + submitTag +
                    "&timestamp=" + currentTime + "&num=1" + "&signature=" + signature;

            LogUtil.e(TAG, "url:" + url);

            // Parses the serialized body again; a JsonIOException here is reported through
            // traceZLogEvent with code -1024 and the event is dropped.
            JsonObject json = null;
            try {
                json = new JsonParser().parse(paramStr).getAsJsonObject();
            } catch (JsonIOException e) {
                e.printStackTrace();

                traceZLogEvent(-1024, "bi trace data parser error", e.fillInStackTrace().toString(), null);
                return;
            }

            HashMap<String, String> header = new HashMap<>();

            // The body is the serialized event and the header map is empty. Both listeners only
            // log, so a live event that fails is neither retried nor saved.
            DDStringRequest mBiRequest = new DDStringRequest(url, paramStr, header,
                    new BiTagListener() {

                        public void logResponse(String response, Object anObject) {
                            LogUtil.e(TAG, "onResponse:" + response);
                        }

                        @Override
                        public void onTagResponse(Object string, Object anObject) {
                            logResponse((String) string, anObject);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e(TAG, "onErrorResponse:" + error.getMessage());
                }
            });

            NetWorkVolley.getINSTANCE().addRquest(mBiRequest);

        }
    }

    /**
     * Replays one stored event: filePath must end in "bi---<ms>.txt", since the name time is
     * parsed with Long.valueOf and any other name throws NumberFormatException.
     */
    private void traceEvent(String paramStr, String filePath) {
        if (!mIsReady) {
            return;
        }

        // With path "<files>/bi---1000.txt" the last segment is "bi---1000.txt" and timeMills
        // becomes "1000".
        String[] filed = filePath.split(File.separator);
        String timeMills = filed[filed.length - 1].replace("bi---", "").replace(".txt", "");

        File file = new File(filePath);
        LogUtil.e(TAG, "traceEvent:" + timeMills);
        long newTimeMills = System.currentTimeMillis();


        // A file named with 1000 is deleted once the clock reaches 1000 + 129600000 or later.
        if ((newTimeMills - Long.valueOf(timeMills)) >= BIEFFECTTS) {
            file.delete();
            LogUtil.e(TAG, "traceEvent bi timeout ,so delete:" + filePath);
            return;
        }

        // While offline the file is kept untouched, so it is tried again on the next setBiConfig.
        // Replayed events always use the ".core" tag, because only non-custom events are stored.
        if (NetWorkUtil.isNetworkConnected()) {
            String tag = mBiConfig.getAppTag();

            String submitTag = tag + ".core";

            long currentTime = System.currentTimeMillis();

            String signature = CipherUtil.makeSignature(submitTag, String.valueOf(currentTime), mBiConfig.getAppKey());

            String url = mBiConfig.getLogServerUrl() + "?tag=" + submitTag +
                    "&timestamp=" + currentTime + "&num=1" + "&signature=" + signature;

            LogUtil.e(TAG, "url:" + url);


            HashMap<String, String> header = new HashMap<>();

            DDStringRequest mBiRequest = new DDStringRequest(url, paramStr, header,
                    new BiTagListener() {

                        public void logResponse(String response, Object anObject) {
                            // On an "OK" reply, anObject is treated as the stored file's path (the
                            // value given to setTag below) and that file is deleted. Any other
                            // reply, or an error, leaves the file for the next replay.
                            if (response.equals("OK")) {
                                String biLogPath = (String) anObject;
                                if (!TextUtils.isEmpty(biLogPath)) {
                                    File biFile = new File(biLogPath);
                                    if (biFile.exists())
                                        biFile.delete();
                                }

                            }
                            LogUtil.e(TAG, "onResponse:" + response);
                        }

                        @Override
                        public void onTagResponse(Object string, Object anObject) {
                            logResponse((String) string, anObject);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e(TAG, "onErrorResponse:" + error.getMessage());
                }
            });
            // Must come before addRquest so the success listener can find which file to delete.
            mBiRequest.setTag(filePath);
            NetWorkVolley.getINSTANCE().addRquest(mBiRequest);

        }
    }

    /**
     * Sends an error report under the "<appTag>.bizlog" tag. Unlike traceEvent it has no
     * game-server guard and saves nothing while offline.
     */
    private void traceZLogEvent(int errorCode, String errorDesc, String logContent, String extraParams) {
        if (!mIsReady || mBiConfig == null) {
            return;
        }
        String tag = String.format("%s.bizlog", mBiConfig.getAppTag());
        JsonObject param = new JsonObject();
        try {


            JsonObject properties = new JsonObject();
            JsonObject extraParamsObj = null;
            if (!TextUtils.isEmpty(extraParams)) {
                // extraParams must be JSON object text; other text throws, and the catch at the
                // end of the block drops the report.
                extraParamsObj = new JsonParser().parse(extraParams).getAsJsonObject();
            }

            UserSession session = DDSDKCore.getInstance().getUserSession();
            Context context = DDSDKCore.getInstance().getContext();
            UserInfo userInfo = DDSDKCore.getInstance().getUserInfo();

            LogUtil.d(TAG, session == null ? "session==null" : "session!=null");
            String fpid = session == null ? null : session.getFpid();
            String level = userInfo == null ? null : userInfo.getLv();
            String openID = userInfo == null ? null : userInfo.getRoleId();
            String versionName = DeviceUtils.getGameVersionName(DDSDKCore.getInstance().getContext());
            String versionCode = DeviceUtils.getGameVersionCode(DDSDKCore.getInstance().getContext());
            // Joins name and code with a dot: "1.2" and "34" give "1.2.34".
            String appVersion = versionName + "." + versionCode;

            try {

                String channelName = DDSdk.getInstance().ddGetChannelName();

                //setup level1
                param.addProperty("app_id", mBiConfig.getAppTag());

                long logtimestamp = System.currentTimeMillis();
                Log.e(TAG, "bi ts :" + logtimestamp);
                param.addProperty("ts", logtimestamp);
                // Without a session the id is "a" followed by the current ms, e.g. "a1000".
                param.addProperty("session_id", TextUtils.isEmpty(sessionId) ? String.format("a%s", System.currentTimeMillis()) : sessionId);
                param.addProperty("user_id", fpid);
                param.addProperty("error_msg", errorDesc);
                param.addProperty("error_code", errorCode);
                param.addProperty("log_content", logContent);

                // Client IP, uid and level sit at the top level here, while device details go in
                // the nested properties object.
                param.addProperty("clientIP", DeviceUtils.getIPAddress(context));
                param.addProperty("uid", openID);
                param.addProperty("level", level);
                if (extraParamsObj != null) {
                    // Extra keys are copied first, so any device field added after them with the
                    // same name replaces the caller's value.
                    for (String key : extraParamsObj.keySet()) {
                        try {
                            properties.add(key, extraParamsObj.get(key));
                        } catch (JsonIOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                properties.addProperty("android_id", DeviceUtils.getAndroidId(context));
                properties.addProperty("device", DeviceUtils.getDeviceName());


                String availableMemory = DeviceUtils.getSystemAvaialbeMemorySize();
                if (availableMemory != null) {
                    properties.addProperty("available_memory", availableMemory);
                }


                properties.addProperty("app_version", appVersion);
                properties.addProperty("os", DeviceUtils.getOsName());
                properties.addProperty("os_version", DeviceUtils.getOsVersion());
                properties.addProperty("device_lang", DeviceUtils.getLanguage(Locale.getDefault()));
                properties.addProperty("channel_name", channelName);
                properties.addProperty("channel_id", DDSdk.getInstance().getChannelId());


            } catch (JsonIOException e) {
                e.printStackTrace();
            }

            param.add("properties", properties);
            LogUtil.e(TAG, "bizlog params:" + gson.toJson(param));
        } catch (JsonParseException | IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        // While offline the report is dropped, not stored.
        if (NetWorkUtil.isNetworkConnected()) {
            long currentTime = System.currentTimeMillis();

            String signature = CipherUtil.makeSignature(tag, String.valueOf(currentTime), mBiConfig.getAppKey());

            String url = mBiConfig.getLogServerUrl() + "?tag=" + tag +
                    "&timestamp=" + currentTime + "&num=1" + "&signature=" + signature;

            LogUtil.e(TAG, "url:" + url);


            HashMap<String, String> header = new HashMap<>();

            DDStringRequest mBiRequest = new DDStringRequest(url, param.toString(), header,
                    new BiTagListener() {

                        public void logResponse(String response, Object anObject) {
                            LogUtil.e(TAG, "onResponse:" + response);
                        }

                        @Override
                        public void onTagResponse(Object string, Object anObject) {
                            logResponse((String) string, anObject);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e(TAG, "onErrorResponse:" + error.getMessage());
                }
            });

            NetWorkVolley.getINSTANCE().addRquest(mBiRequest);

        }
    }

    public Boolean BiIsReady() {
        return mIsReady;
    }

    /**
     * Clearing both fields lets the next sendSessionStart create a new id and send session_start
     * again.
     */
    public void ClearSessionId() {
        sessionId = null;
        mIsSessionStarted = false;
    }

    /**
     * Needs a session with a non-empty fpid; otherwise it logs and leaves any existing sessionId
     * and start time as they were.
     */
    public void createSessionId() {
        UserSession session = DDSDKCore.getInstance().getUserSession();
        if (session == null || TextUtils.isEmpty(session.getFpid())) {
            LogUtil.e(TAG, "CREATE SESSION ID FAIL ,BECAUSE FPID IS NULL");
            return;
        }
        sessionStartTs = System.currentTimeMillis();
        // The id is "a", app id, fpid and start ms joined with no separator: app id "7", fpid "u9"
        // and ts 1000 give "a7u91000".
        sessionId = String.format("a%s%s%d",
                DDSDKCore.getInstance().getAppInfo().getAppId(),
                session.getFpid(),
                sessionStartTs);
    }

    public BiConfig getBiConfig() {
        return mBiConfig;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Milliseconds since createSessionId, as text: started at 1000 and read at 61000 gives
     * "60000".
     */
    public String getSessionLength() {
        long currentTime = System.currentTimeMillis();
        return String.valueOf(currentTime - sessionStartTs);
    }


    /**
     * Builds one event body: top-level event, app, data version, ts, session and user fields, with
     * caller properties and device data nested under "properties". Any of the session or user
     * values can be null.
     */
    public JsonObject makeJson(String eventName, JsonObject propertyJObj) {
        UserSession session = DDSDKCore.getInstance().getUserSession();
        Context context = DDSDKCore.getInstance().getContext();
        UserInfo userInfo = DDSDKCore.getInstance().getUserInfo();

        LogUtil.d(TAG, session == null ? "session==null" : "session!=null");

        //异常上报
        if (session == null && eventName.equals("session_end")) {
            //只向log上报
            JSONObject expObj = new JSONObject();
            try {

                expObj.put("gameId", DDSDKCore.getInstance().getAppInfo().getAppId());
                expObj.put("ts", System.currentTimeMillis());
                expObj.put("event", eventName);
                if (propertyJObj != null)
                    expObj.put("property", propertyJObj.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendBIZLog(-666, "bi trace event session is null", "sessionNullException", expObj.toString());
        }

        String fpid = session == null ? null : session.getFpid();
        String zoneId = userInfo == null ? null : String.valueOf(userInfo.getZoneId());
        String level = userInfo == null ? null : userInfo.getLv();
        String vipLv = userInfo == null ? null : userInfo.getVip();
        String openID = userInfo == null ? null : userInfo.getRoleId();
        String userIdCreateTs = session == null ? null : String.valueOf(session.getFpidCreateTs());


        String versionName = DeviceUtils.getGameVersionName(DDSDKCore.getInstance().getContext());
        String versionCode = DeviceUtils.getGameVersionCode(DDSDKCore.getInstance().getContext());
        String appversion = versionName + "." + versionCode;

        JsonObject param = new JsonObject();
        JsonObject properties = new JsonObject();
        try {
            String channelName = DDSdk.getInstance().ddGetChannelName();

            param.addProperty("event", eventName);
            param.addProperty("app_id", mBiConfig != null ? mBiConfig.getAppTag() : null);
            param.addProperty("data_version", mBiConfig != null ? mBiConfig.getDataVersion() : null);
            long timeStamp = System.currentTimeMillis();
            Log.e(TAG, "bi ts :" + timeStamp);
            // timeStamp comes from System.currentTimeMillis, so it is the value used in every
            // normal case; it is sent as a string.
            param.addProperty("ts", timeStamp > 0 ? String.valueOf(timeStamp) : String.valueOf(System.currentTimeMillis()));
            // Without a session id this becomes e.g. "a1000_emptySessionId", unlike the plain
            // "a1000" form used by traceZLogEvent.
            param.addProperty("session_id", TextUtils.isEmpty(sessionId) ? String.format("a%s_emptySessionId", System.currentTimeMillis()) : sessionId);
            param.addProperty("user_id", fpid);

            if (propertyJObj != null) {
                // Caller properties are copied first, so later fields with the same key, such as
                // level or app_version, replace the caller's values.
                for (String key : propertyJObj.keySet()) {
                    try {
                        properties.add(key, propertyJObj.get(key));
                    } catch (JsonIOException e) {
                        e.printStackTrace();
                    }
                }
            }
            properties.addProperty("android_id", DeviceUtils.getAndroidId(context));
            properties.addProperty("device", DeviceUtils.getDeviceName());

            String sdkVersion = DDSDKCore.getInstance().getInerSDKVersion();
            // Falls back to the core's built-in version when the core reports none.
            properties.addProperty("sdk_version", TextUtils.isEmpty(sdkVersion) ? DDSDKCore.INER_SDK_VERSION : sdkVersion);
            properties.addProperty("data_from", "android_phone");

            if (zoneId != null)
                properties.addProperty("gameserver_id", zoneId);
            if (level != null)
                properties.addProperty("level", level);
            if (vipLv != null) {
                properties.addProperty("vip_level", vipLv);
            }


            String availableMemory = DeviceUtils.getSystemAvaialbeMemorySize();
            if (availableMemory != null) {
                properties.addProperty("available_memory", availableMemory);
            }
            properties.addProperty("app_version", appversion);
            properties.addProperty("os", DeviceUtils.getOsName());
            properties.addProperty("os_version", DeviceUtils.getOsVersion());
            properties.addProperty("ip", DeviceUtils.getIPAddress(context));
            // The display name of the configured locale's language, written in the default
            // locale's language.
            String lang = context.getResources().getConfiguration().locale.getDisplayLanguage(Locale.getDefault());

            if (lang != null) {
                properties.addProperty("lang", lang);
            }


            //adid：第三方流量监测平台生成的设备编号ID
            String idfa = LocalStorageUtils.retrieve("FP_MARKETING_ADJUST_ID", null);
            if (!TextUtils.isEmpty(idfa)) {
                properties.addProperty("adid", idfa);
            }
            properties.addProperty("device_lang", DeviceUtils.getLanguage(Locale.getDefault()));
            properties.addProperty("install_source", channelName);
            properties.addProperty("channel_name", channelName);
            properties.addProperty("channel_id", DDSdk.getInstance().getChannelId());

            //game user id
            properties.addProperty("game_user_id", openID);
            properties.addProperty("app_install_ts", DeviceUtils.getFirstInstallTime(context));
            //获取创建时间
            String spUserIdCreateTs = LocalStorageUtils.retrieve("created_ts", "");

            if (!TextUtils.isEmpty(spUserIdCreateTs)) {
                JsonObject spUserIdCreateJson = new JsonParser().parse(spUserIdCreateTs).getAsJsonObject();
                // The stored time is used only when its fpid matches the current user. When it
                // does not, both fpid_create_ts and install_ts are left out of the event.
                if (fpid != null && fpid.equals(spUserIdCreateJson.get("fpid").getAsString())) {
                    userIdCreateTs = spUserIdCreateJson.get("created_ts").getAsString();
                    Log.e(TAG, "userIdCreateTs:" + userIdCreateTs);
                    properties.addProperty("fpid_create_ts", userIdCreateTs);
                    properties.addProperty("install_ts", userIdCreateTs);
                }


            } else {
                // With nothing stored, install_ts falls back to the session's fpid creation time,
                // and without a session to the app's first install time.
                properties.addProperty("install_ts", TextUtils.isEmpty(userIdCreateTs) ? String.valueOf(DeviceUtils.getFirstInstallTime(context)) : userIdCreateTs);
            }

            String timeZone = DeviceUtils.getCurrentTimeZone();
            if (timeZone != null) {
                properties.addProperty("time_zone", timeZone);
            }

            String imei = DeviceUtils.getDeviceId(context);
            if (imei != null)
                properties.addProperty("imei", imei);

            properties.addProperty("channel_id", DDSdk.getInstance().getChannelId());
            properties.addProperty("channel_name", channelName);

            // session_length is added only to session_end events and is measured from
            // sessionStartTs.
            if (eventName.equals("session_end")) {
                properties.addProperty("session_length", getSessionLength());
            }


            //判断sdk版本
            // if less than SDK 24
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                // Only below API 24, and a rate of exactly 0 is left out.
                float cpu = DeviceUtils.getProcessCpuRate();
                if (cpu != 0) properties.addProperty("cpu_rate",cpu);
            }


        } catch (JsonIOException e) {
            e.printStackTrace();
        }

        if (eventName.equals("new_user")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("created_ts", userIdCreateTs);
            params.put("fpid", fpid);
        }

        try {
            // Nests all collected properties under the "properties" key of the event.
            param.add("properties", properties);
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Public entry point for error reports; it adds only the readiness check to traceZLogEvent.
     */
    public void sendBIZLog(int errorCode, String errorDesc, String logContent, String extraParams) {
        if (!mIsReady) {
            return;
        }
        traceZLogEvent(errorCode, errorDesc, logContent, extraParams);
    }

    /**
     * Makes sure a session id exists first, so new_user carries a real session id rather than the
     * fallback id.
     */
    public void sendNewUser() {
        if (!mIsReady) {
            return;
        }

        //若未创建session，创建session
        if (TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
            BiTraceManager.getInstance().createSessionId();
        }

        traceEvent(BiEventType.newUser, "new_user", null);
    }

    /**
     * Without a session id, the payment JSON is saved under "delay_bi_payment" in local storage
     * instead of being sent.
     */
    public void sendPayment(OrderParams payParams) {
        if (!mIsReady) {
            return;
        }
        JsonObject json = makePayParam(payParams);

        if (TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
            LogUtil.e(TAG, "delay pay bi:" + gson.toJson(json));
            LocalStorageUtils.save("delay_bi_payment", gson.toJson(json));
            return;
        }
        this.sendPayment(gson.toJson(json));
    }


    /**
     * Takes a payment property object already serialized as JSON text.
     */
    public void sendPayment(String payParams) {
        if (!mIsReady) {
            return;
        }

        traceEvent(BiEventType.payment, "payment", payParams);

    }

    /**
     * Sends before clearing, because makeJson reads the session id and length; after this call
     * both are reset.
     */
    public void sendSessionEnd() {
        if (!mIsReady) {
            return;
        }
        traceEvent(BiEventType.sessionEnd, "session_end", null);

        this.ClearSessionId();
    }

    /**
     * Sends at most once per session; a new id is created only when none exists.
     */
    public void sendSessionStart() {
        if (!mIsReady) {
            return;
        }
        //已经发送了session_start便不再发送
        if (mIsSessionStarted) {
            return;
        }

        //若未创建session，创建session
        if (TextUtils.isEmpty(this.getSessionId())) {
            this.createSessionId();
        }

        traceEvent(BiEventType.sessionStart, "session_start", null);

        // Set even when traceEvent returned early or stored the event offline; it is not set when
        // the game-server guard throws.
        mIsSessionStarted = true;

    }

    public void setBiConfig(JSONObject config) {
        LogUtil.e(TAG, "biconfig:" + config.toString());
        // Always gives a non-null config object, even when required keys are missing.
        mBiConfig = new BiConfig(config);
        // Ready must be set before the loop, because traceEvent(String, String) returns early when
        // not ready. Every stored event file (bi---<n>.txt) in the files directory is passed to it.
        mIsReady = true;

        // Each file in the files directory is read and passed to the replay traceEvent, which
        // deletes expired files, sends the others and deletes each one after an "OK" reply.
        for (String filePath : FileUtil.getListFiles(DDSDKCore.getInstance().getContext().getFilesDir())) {
            String jsonStr = FileUtil.readFileContent(filePath);
            traceEvent(jsonStr, filePath);
        }

    }

    /**
     * Custom events get the ".custom" tag, pass the game-server guard, and are dropped rather than
     * stored while offline.
     */
    public void traceCustome(String eventName, String properties) {
        if (!mIsReady) {
            return;
        }
        traceEvent(BiEventType.customer, eventName, properties);

    }


    /**
     * The type picks the tag suffix and, for sessionStart, sessionEnd and payment, the fixed event
     * name.
     */
    public enum BiEventType {
        sessionStart,
        sessionEnd,
        payment,
        newUser,
        customer
    }
}
