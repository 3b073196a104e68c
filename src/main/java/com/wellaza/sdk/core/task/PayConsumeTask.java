/*
 * Asynchronous consume request for a completed payment. It copies the order and account fields
 * from the caller's string map into a request body and posts it to the consume URL without
 * headers. The result goes to a MoneyCustomeCallBack: status 0 calls succeed with the server msg.
 * Other statuses pass the server status and msg to failed. A null response or parse error uses
 * code -1.
 */
package com.wellaza.sdk.core.task;

import android.app.Activity;

import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.net.HttpPoster;
import com.wellaza.sdk.core.net.JsonCallback;
import com.wellaza.sdk.core.net.RemoteManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayConsumeTask extends baseTask<HashMap<String, Object>, Integer, JSONObject> {
    /**
     * Each key is used both to read the caller's map and as the field name in the request body.
     */
    public static String ORDER_ID = "order_id";
    public static String ACCOUNT_TYPE = "account_type";
    public static String OPEN_ID = "openid";
    public static String OPEN_KEY = "openkey";
    public static String PF = "pf";
    public static String PFKEY = "pfkey";
    public static String ZONEID = "zoneid";
    public static String PAY_TOKEN = "pay_token";

    private HashMap<String, String> mParams;

    private SDKInternalCallBack.MoneyCustomeCallBack mCallBack;

    /**
     * @param params order_id：订单号
     *               account_type：账号类型
     *               openid：open_id
     *               openkey：open_key
     *               pf：pf
     *               pfkey：pfkey
     *               zoneid：分区标识，0 按 1 处理
     *               pay_token：pay_token
     */
    public PayConsumeTask(Activity activity, HashMap<String, String> params,
                          SDKInternalCallBack.MoneyCustomeCallBack moneyCustomeCallBack) {
        // The caller's map is kept by reference and read only when getRequestParam runs, so
        // changes made before execution are sent.
        mParams = params;
        mCallBack = moneyCustomeCallBack;
    }

    @Override
    protected JSONObject doInBackground(Integer... integers) {
        // Same one-element-array handoff as the other tasks; results[0] is taken as soon as post
        // returns.
        final JSONObject[] results = {null};
        String url = RemoteManager.getInstance().getConsumeUrl();
        HttpPoster.getInstance().post(url, getRequestParam(), null, new JsonCallback() {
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
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ORDER_ID, mParams.get(ORDER_ID));
        params.put(ACCOUNT_TYPE, mParams.get(ACCOUNT_TYPE));
        params.put(OPEN_ID, mParams.get(OPEN_ID));
        params.put(OPEN_KEY, mParams.get(OPEN_KEY));
        params.put(PF, mParams.get(PF));
        params.put(PFKEY, mParams.get(PFKEY));
        // zoneid must be a decimal integer string; null or non-numeric text throws
        // NumberFormatException, which nothing here catches. Example: "0" is sent as 1, "3" as 3.
        int zoneId = Integer.valueOf(mParams.get(ZONEID));
        params.put(ZONEID, zoneId == 0 ? 1 : zoneId);
        params.put(PAY_TOKEN, mParams.get(PAY_TOKEN));
        return params;
    }

    @Override
    protected void onPostExecute(JSONObject s) {

        if (s == null) {
            mCallBack.failed(-1, "请求返回值为空，请求订单号失败");
        } else {

            try {
                int res = s.getInt("status");
                // Success here is status 0, whereas the login and pay tasks treat 1 as success.
                if (res == 0) {//成功
                    String msg = s.getString("msg");
                    mCallBack.succeed(msg);
                } else {
                    // The server status is passed on as the failure code; a response without msg
                    // throws and ends in the catch with code -1.
                    mCallBack.failed(res, s.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mCallBack.failed(-1, e.getMessage());
            }
        }
    }

}
