/*
 * Asynchronous request for a server order id before a payment. getRequestParam assembles appid
 * from the pay config and the logged-in user's fpid. It adds price, channel, product and order
 * fields, plus any shared pay extras held by DDSDKCore. doInBackground posts them to the pay URL.
 * onPostExecute reports order_id and a message through the PayCallBack on status 1, or a failure
 * code and text otherwise. It also traces the outcome through DDRumManager.
 */
package com.wellaza.sdk.core.task;

import android.text.TextUtils;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.net.HttpPoster;
import com.wellaza.sdk.core.net.JsonCallback;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.param.Param;
import com.wellaza.sdk.core.param.BaseOrderParams;
import com.wellaza.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTask extends baseTask<HashMap<String, Object>, Integer, JSONObject> {
    private static String TAG = "ddOneSDK--" + PayTask.class.getSimpleName();
    private BaseOrderParams orderParams;

    private SDKInternalCallBack.PayCallBack mCallBack;

    private static int NEW_USER = 1;

    public PayTask(BaseOrderParams orderParams, SDKInternalCallBack.PayCallBack paramsCallBack) {
        this.orderParams = orderParams;
        mCallBack = paramsCallBack;
    }

    @Override
    protected JSONObject doInBackground(Integer... integers) {
        // Same one-element-array handoff as the login task; results[0] is read as soon as post
        // returns.
        final JSONObject[] results = {null};
        String url = RemoteManager.getInstance().getmPayUrl();
        HashMap<String, Object> params = getRequestParam();
        HttpPoster.getInstance().post(url, params, null, new JsonCallback() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    results[0] = jsonObject;
                }
            }
        });
        if (results != null) {
            return results[0];
        }
        return null;
    }

    @Override
    public HashMap<String, Object> getRequestParam() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The pay config must contain "appid"; otherwise appid is null and the next line throws.
        Param appid = DDSdk.getInstance().getConfigReader().getPayConfig().get("appid");
        map.put("appid", appid.getStringValue());
        // Logs whether a session exists just before the next line dereferences it; a session must
        // be present, or getFpid throws.
        LogUtil.d(TAG, DDSDKCore.getInstance().getUserSession() == null ? "paytask session==null" : "paytask session!=null");
        map.put("uid", DDSDKCore.getInstance().getUserSession().getFpid());

        map.put("amount", "" + orderParams.getPrice());

        map.put("channel_id", DDSdk.getInstance().getChannelId());

        map.put("product_id", orderParams.getProductId());
        // app_order is sent only when the order number is non-empty.
        if (!TextUtils.isEmpty(orderParams.getOrderNum())) {
            map.put("app_order", orderParams.getOrderNum());
        }
        if (!TextUtils.isEmpty("" + orderParams.getAppServerId())) {
            map.put("appservid", String.valueOf(orderParams.getAppServerId()));
        }
        map.put("through_cargo", orderParams.getGameExtra());//透传字段
        // Shared extras set on DDSDKCore are read on every call, and extra_json is added only when
        // the map has entries.
        HashMap<String, String> mPayExtra = DDSDKCore.getInstance().mPayExtra;
        if (mPayExtra != null && mPayExtra.size() > 0) {
            JSONObject jsonObject = new JSONObject(mPayExtra);
            map.put("extra_json", jsonObject.toString());
        }
        return map;
    }

    @Override
    protected void onPostExecute(JSONObject s) {
        String url = RemoteManager.getInstance().getmPayUrl();
        // Rebuilt only for tracing, which reads the session and pay config again after the
        // request.
        HashMap<String, Object> requestParam = getRequestParam();
        String method = "request_pay_order_id";
        if (requestParam.containsKey("method")) {
            method = String.valueOf(requestParam.get("method"));
        }

        // Unlike the login trace, this records the whole map with its values.
        String result = requestParam.toString();
        String requestId = UUID.randomUUID().toString();
        // Taken after the response arrived, so the traced duration covers only this method's
        // handling.
        long start = System.currentTimeMillis();
        if (s == null) {
            mCallBack.failed("0", "请求返回值为空，请求订单号失败");
        } else {

            try {
                int res = s.getInt("status");
                if (res == 1) {//成功
                    // getString throws on a missing order_id, which sends the response to the
                    // catch with code "-1".
                    String order_id = s.getString("order_id");
                    if (order_id != null) {
                        String extra_data = s.getString("extra_data");
                        // A non-empty extra_data is passed to succeed in place of msg; an empty
                        // one falls back to msg. extra_data itself must be present, or getString
                        // throws.
                        String msg = TextUtils.isEmpty(extra_data) ? s.getString("msg") : extra_data;
                        mCallBack.succeed(order_id, msg);

                    } else {
                        mCallBack.failed("0", "请求DD订单号失败");
                    }
                    long end = System.currentTimeMillis();
                    int responseSize = s.length();
                    DDRumManager.getInstance().traceServiceMonitoring(method, url, String.format("success:%s", order_id), (int) (end - start), 0, responseSize, result, requestId, "sdk", start, end);
                } else {
                    // Any status other than 1 gets the fixed code "0"; the server status appears
                    // only in the trace tag, e.g. status 3 gives "fail:errorcode:3".
                    mCallBack.failed("0", "请求订单号失败");
                    long end = System.currentTimeMillis();
                    int responseSize = s.length();
                    DDRumManager.getInstance().traceServiceMonitoring(method, url, String.format("fail:errorcode:%s", res), (int) (end - start), 0, responseSize, result, requestId, "sdk", start, end);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Parse failures use code "-1", keeping them apart from the "0" used for empty or
                // rejected responses.
                mCallBack.failed("-1", e.getMessage());
                long end = System.currentTimeMillis();
                int responseSize = s.length();
                DDRumManager.getInstance().traceServiceMonitoring(method, url, String.format("fail:%s", e.getMessage()), (int) (end - start), 0, responseSize, result, requestId, "sdk", start, end);

            }
        }
    }
}
