/*
 * Asynchronous login that trades a channel uid and token for an SDK session. doInBackground builds
 * the request map and signs it into an Authorization header. It then posts the map to the login
 * URL and returns the JSON the callback stored. With no network it instead returns a local object
 * with status CODE_NET_NOT_AVAILABLE. onPostExecute reads the status: 1 persists the session,
 * handles first registration and reports fpid and session_key. Other statuses and parse errors
 * report a message through failed, and most outcomes are traced through DDRumManager.
 */
package com.wellaza.sdk.core.task;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.net.HttpPoster;
import com.wellaza.sdk.core.net.JsonCallback;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.net.RespCode;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.NetWorkUtil;
import com.wellaza.sdk.core.util.ReflectUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends baseTask<HashMap<String, Object>, Integer, JSONObject> {

    private BaseLoginParams loginParams;

    private SDKInterface.LoginCallBack mCallBack;

    /**
     * Value of is_new in the login data that marks a newly registered account.
     */
    private static int NEW_USER = 1;


    public LoginTask(BaseLoginParams loginParams, SDKInterface.LoginCallBack callBack) {
        this.loginParams = loginParams;
        mCallBack = callBack;
    }


    @Override
    protected JSONObject doInBackground(Integer... integers) {
        // 登录逻辑
        JSONObject result = null;
        if (NetWorkUtil.isNetworkConnected()) {

            // One-element array lets the anonymous callback write into a final local. It is read
            // as soon as post returns, so it holds the response only if post has run the callback
            // by then; otherwise null reaches onPostExecute.
            final JSONObject[] results = {null};

            String loginUrl = RemoteManager.getInstance().getLoginUrl();
            HashMap<String, Object> params = getRequestParam();
            HashMap<String, String> headers = new HashMap<String, String>();
            // The signature covers this exact map, so params must not change between signing and
            // posting.
            String auth = CipherUtil.makeSignature(params);
            headers.put("Authorization", auth);
            HttpPoster.getInstance().post(loginUrl, params, headers, new JsonCallback() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        results[0] = jsonObject;
                    }
                }
            });
            if (results != null) {
                result = results[0];
            }

        }else{
            // Mimics the server's status/msg shape, so onPostExecute reports "网络不可用" through
            // failed as long as that code is not 1.
            result = new JSONObject();
            try {
                //statue,msg,data
                result.put("status",RespCode.CODE_NET_NOT_AVAILABLE);
                result.put("msg","网络不可用");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public HashMap<String, Object> getRequestParam() {
        // Also called from onPostExecute, which rebuilds the same map only to take the method name
        // and key list for tracing.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("game_id", DDSDKCore.getInstance().getAppInfo().getAppId());

        map.put("platUid", loginParams.getChannelUid());
        map.put("channelId", DDSdk.getInstance().getChannelId());
        map.put("platToken", loginParams.getChannelToken());
        map.put("platform", "1");
        // extraJson is sent only when the extra map has entries; a null or empty map leaves the
        // key out.
        if (loginParams.getExtraParams() != null && loginParams.getExtraParams().size() > 0) {
            JSONObject jsonObject = new JSONObject(loginParams.getExtraParams());
            map.put("extraJson", jsonObject.toString());
        }
        map.put("method", "login_with_channel");
        return map;
    }

    @Override
    protected void onPostExecute(JSONObject s) {

        String url = RemoteManager.getInstance().getLoginUrl();
        HashMap<String, Object> requestParam = getRequestParam();
        String method = "login_with_channel";
        if (requestParam.containsKey("method")) {
            method = String.valueOf(requestParam.get("method"));
        }

        // Only the key names go into the trace, e.g. "[game_id, platUid, ...]", not their values.
        String result = requestParam.keySet().toString();
        String requestId = UUID.randomUUID().toString();
        // Taken after the response has arrived, so end - start measures only this method's parsing
        // and callbacks, not the network request.
        long start = System.currentTimeMillis();
        if (s == null) {
            // A null response reports failure without any trace call.
            mCallBack.failed("null resp");
        } else {
            try {
                int res = s.getInt("status");
                if (res == 1) {
                    String fpid = null;
                    String sess_key = null;
                    // data is read as a string and parsed again, so it may arrive as a JSON string
                    // or as a nested object.
                    String data = s.getString("data");
                    JSONObject loginDataJson = new JSONObject(data);
                    if (loginDataJson != null) {
                        // The session is stored before fpid and session_key are read, so if either
                        // key is missing the JSONException path reports failure even though the
                        // session was already persisted.
                        DDSDKCore.getInstance().persistUserSession(loginDataJson, loginParams.getChannelUid(), loginParams.getChannelToken());
                        fpid = loginDataJson.getString("fpid");
                        sess_key = loginDataJson.getString("session_key");
                        //是否注册
                        int isNew = loginDataJson.getInt("is_new");
                        if (isNew == NEW_USER) {
                            BiTraceManager.getInstance().sendNewUser();
                            // Passes the fpid from the session persisted just above, looked up
                            // through the reflected class by name.
                            ReflectUtil.invokeFunction("com.tendcloud.appcpa.TalkingDataAppCpa", "onRegister", new Class[]{String.class}, DDSDKCore.getInstance().getUserSession().getFpid());
                        }
                        mCallBack.succeed(fpid, sess_key, "成功");
                        long end = System.currentTimeMillis();
                        int responseSize = s.length();
                        DDRumManager.getInstance().traceServiceMonitoring(method, url, "success", (int) (end - start), 0, responseSize, result, requestId, "sdk", start, end);
                    } else {
                        mCallBack.failed("DDSdk获取用户信息失败，请重新登录");
                    }
                } else {
                    String msg;
                    // A failure response without msg falls back to the default text instead of
                    // throwing.
                    if (!s.has("msg")) {
                        msg = "失败";
                    } else {
                        msg = s.getString("msg");
                    }
                    mCallBack.failed(msg);
                    long end = System.currentTimeMillis();
                    int responseSize = s.length();
                    DDRumManager.getInstance().traceServiceMonitoring(method, url, String.format("fail:%s", msg), (int) (end - start), 0, responseSize, result, requestId, "sdk", start, end);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                mCallBack.failed(e.getMessage());

                long end = System.currentTimeMillis();
                int responseSize = s.length();
                DDRumManager.getInstance().traceServiceMonitoring(method, url, String.format("fail:%s", e.getMessage()), (int) (end - start), 0, responseSize, result, requestId, "sdk", start, end);

            }
        }
    }
}
