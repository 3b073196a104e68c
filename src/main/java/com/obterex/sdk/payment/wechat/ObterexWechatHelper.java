/*
 * Handles the WeChat payment channel as a singleton. initialize reads the app ids and the signing
 * server URL and registers with the WeChat API. buy then either asks the signing server for signed
 * pay data through getOrderId or takes pay data as given, and buyToWX sends the resulting PayReq
 * to WeChat. WeChat's result code comes back through wechatRespons and maps to a success, cancel
 * or failure callback on the delegate. isPaying marks an open purchase across these steps, so
 * onResume can report an unknown outcome when the app returns with no result. setDelegate needs to
 * come before buy, since most result paths call the delegate without a null check.
 */
package com.obterex.sdk.payment.wechat;

import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.ddvolley.Response;
import com.wellaza.sdk.ddvolley.VolleyError;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.payment.ObterexPayment;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexWechatHelper extends BasePaymentHelper{

    private static String LOG_TAG = ObterexWechatHelper.class.getSimpleName();

    /**
     * Initialization-on-demand holder: the single instance is built when getInstance() first
     * touches this class, and class loading makes that thread-safe.
     */
    private static class SINGLE {
        private static ObterexWechatHelper INSTANCE = new ObterexWechatHelper();
    }

    private ObterexWechatHelper() {

    }

    public static ObterexWechatHelper getInstance() {
        return SINGLE.INSTANCE;
    }

    public String APP_ID = null;
    private String paymentAppId = null;
    private ObterexPayment.Delegate delegate;
    private static String REQUEST_OK = "ok";
    /**
     * Codes reported with WeChat results: -2 for a cancel and -1 for a failure.
     */
    private static int PAY_SUCCESS = 0;
    private static int PAY_ERROR = -1;
    private static int PAY_CANCEL = -2;

    private String productId = null;
    private String throughCargo = null;

    public IWXAPI api;
    public String paymentServerUrl = null;

    /**
     * Last order id from the signing server. Each response overwrites it.
     */
    private String OrderId = "";

    /**
     * Set by PaymentWindow before a WeChat purchase. Cleared by wechatRespons, by a failed order
     * request or by onResume.
     */
    public boolean isPaying = false;

    @Override
    public void initialize(JSONObject configJson) throws Exception {
        // Setup runs once: after helperInitialized is set, later calls do nothing. A missing
        // app_id, payment_app_id or payment_server_url key makes getString throw, and the
        // exception leaves this method.
        if (!isHelperInitialized()) {
            APP_ID = configJson.getString("app_id");
            paymentAppId = configJson.getString("payment_app_id");
            // The sign path is appended to the configured base, so a base of "base" gives
            // "base/wechat_sign_data/".
            paymentServerUrl = configJson.getString("payment_server_url") + "/wechat_sign_data/";
            Log.i(LOG_TAG, "payment config init = " + configJson.toString());
            Log.i(LOG_TAG, "paymentServerUrl = " + paymentServerUrl);

            // An empty app id, or a WeChat app whose API level is below
            // Build.PAY_SUPPORTED_SDK_INT, leaves helperInitialized false, so canMakePurchases()
            // returns false.
            if (TextUtils.isEmpty(APP_ID)) new Throwable("wechat appid  not set");
            else {
                // The API object is created against the current activity. buyToWX sends through
                // it, so it relies on this step having run.
                api = WXAPIFactory.createWXAPI(ContextUtils.getCurrentActivity(), null);
                api.registerApp(APP_ID);

                boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
                if (!isPaySupported) new Throwable("wechat version not support wechat pay");
                else {
                    helperInitialized = true;
                    Log.i(LOG_TAG, "paymentServerUrl");
                }
            }
        }
    }

    @Override
    public boolean canMakePurchases() {
        LogUtil.e(LOG_TAG, "wechat canMakePruchases:" + helperInitialized);
        return helperInitialized;
    }

    /**
     * productId and throughCargo are kept for the success callback. A non-null payParam must be
     * JSON carrying the PayReq fields. If parsing fails, the delegate gets error 3003.
     */
    public void buy(String productId, String throughCargo, String amount, String payParam) {
        this.productId = productId;
        this.throughCargo = throughCargo;
        // A null payParam fetches signed pay data from the server first. Otherwise payParam is
        // parsed here and sent straight to WeChat.
        if (null == payParam) getOrderId(productId, throughCargo, amount);
        else {
            try {
                buyToWX(new JSONObject(payParam));
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.onPurchaseError(ObterexError.getInstance().setErrorInfo(3003, ObterexError.UnsuccessfulPaymentResponsedata));
            }
        }
    }

    public void setDelegate(ObterexPayment.Delegate delegate) {
        this.delegate = delegate;
    }

    private void buyToWX(JSONObject jsonObject) {
        PayReq req = new PayReq();
        try {
            // All seven keys are required. Any missing one skips sendReq and reports error 3003.
            req.appId = jsonObject.getString("appid");
            req.partnerId = jsonObject.getString("partnerid");
            req.prepayId = jsonObject.getString("prepayid");
            req.nonceStr = jsonObject.getString("noncestr");
            req.timeStamp = jsonObject.getString("timestamp");
            req.packageValue = jsonObject.getString("package");
            req.sign = jsonObject.getString("sign");
            // sendReq only hands the request to WeChat. The outcome arrives later through
            // wechatRespons.
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
            isPaying = false;
            delegate.onPurchaseError(ObterexError.getInstance().setErrorInfo(3003, ObterexError.UnsuccessfulPaymentResponsedata));
        }
    }

    /**
     * Posts the purchase to the signing server. The response either yields pay data for buyToWX or
     * ends in error 3003 with isPaying cleared.
     */
    private void getOrderId(final String productId, final String throughCargo, String amount) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("appid", paymentAppId);
        parameters.put("uid", ObterexSession.getInstance().getFpid());
        parameters.put("product_id", productId);
        parameters.put("through_cargo", throughCargo);
        parameters.put("amount", amount);
        // With no stored server id the default "-1" is sent, since only an empty stored value
        // skips appservid.
        String serverId = LocalStorageUtils.retrieve(ContextUtils.KEY_RECENTLY_SERVERID, "-1");
        if (!TextUtils.isEmpty(serverId)) parameters.put("appservid" , serverId);

        Log.i(LOG_TAG, "Buy sendRequest parameters = " + parameters.toString());

        Log.i(LOG_TAG,"paymentServerUrl = " + paymentServerUrl);
        final ObterexError error = ObterexError.getInstance();
        // Prepared once here and passed by both failure branches of the response listener below.
        error.setErrorInfo(3003, ObterexError.UnsuccessfulPaymentResponsedata);

        ObterexJsonRequest request = new ObterexJsonRequest(paymentServerUrl, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    Log.e(LOG_TAG,"wechat response = " + object.toString());
                    // All three keys must be present. A missing status, data or order_id throws,
                    // and the catch logs a parse failure and reports 3003.
                    String status = object.getString("status");
                    String data = object.getString("data");
                    OrderId = object.getString("order_id");

                    // The order id goes to this delegate before the status check, so a failed
                    // status still reports one when the server sent it.
                    if (delegate != null && !TextUtils.isEmpty(OrderId)) delegate.onPurchaseOrderId(OrderId);
                    else Log.i(LOG_TAG, "error:wechat orderid is empty");
                    // Success needs status "ok" and non-empty data. data holds a JSON string that
                    // is parsed again into the PayReq fields.
                    if (REQUEST_OK.equals(status) && !TextUtils.isEmpty(data)) {
                        JSONObject dataJson = new JSONObject(data);
                        Log.i(LOG_TAG, "Request sent, try to consume purchase:" + dataJson.toString());
                        // This notifies ObterexPayment's delegate with the order id, in addition
                        // to the callback above.
                        ObterexPayment.getInstance().getDelegate().onPurchaseOrderId(OrderId);
                        buyToWX(dataJson);
                    } else {
                        Log.e(LOG_TAG, "Failed to send request");
                        JSONObject params = new JSONObject();
                        try {
                            params.put("error_original", "server");
                            params.put("errorMessage", "request server get wrong response");
                            params.put("type", "wechat");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The payment log gets empty ids and a params object naming the server as
                        // the source of the error.
                        ObterexSdk.logPayment("", "", "", null, params);
                        isPaying = false;
                        delegate.onPurchaseError(error);
                    }
                } catch (JSONException e) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("error_original", "server");
                        params.put("errorMessage", "request server response json resolve fail");
                        params.put("type", "wechat");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    ObterexSdk.logPayment("", "", "", null, params);
                    isPaying = false;
                    delegate.onPurchaseError(error);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure reports 3003 without a payment log entry.
                isPaying = false;
                delegate.onPurchaseError(ObterexError.getInstance().setErrorInfo(3003, ObterexError.UnsuccessfulPaymentResponsedata));
            }
        });
        NetworkUtils.add(request);
    }

    /**
     * Receives WeChat's result code: cancel and failure report errors, OK reports success, and any
     * other code sends no callback. isPaying is cleared in every case.
     */
    public void wechatRespons(int errCode) {
        ObterexError obterexError = ObterexError.getInstance();
        Log.e(LOG_TAG, "wechatRespons:" + errCode);
        switch (errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //取消
                obterexError.setErrorInfo(PAY_CANCEL, ObterexError.WechatCancel);
                delegate.onPurchaseError(obterexError);
                break;
            case BaseResp.ErrCode.ERR_COMM:
                //失败
                obterexError.setErrorInfo(PAY_ERROR, ObterexError.WechatPayFailed);

                delegate.onPurchaseError(obterexError);

                JSONObject params = new JSONObject();
                try {
                    params.put("error_original", "wechat");
                    params.put("errorMessage", "wechat pay error");
                    params.put("type", "wechat");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ObterexSdk.logPayment("", "", "", null, params);
                break;
            case BaseResp.ErrCode.ERR_OK:
                // productId and throughCargo are the values saved by the last buy call.
                delegate.onPurchaseSuccess(productId, throughCargo);
                break;
        }
        isPaying = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isPaying still set on resume means no WeChat result came back, for example when the app
        // returns before a response arrives. The delegate then gets error 999.
        if (isPaying && delegate != null) {
            isPaying = false;
            ObterexError obterexError = ObterexError.getInstance();
            obterexError.setErrorInfo(999, ObterexError.PayUnknow);
            delegate.onPurchaseError(obterexError);
        }
    }
}
