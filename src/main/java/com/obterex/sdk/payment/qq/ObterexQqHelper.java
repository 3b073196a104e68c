/*
 * Runs a QQ wallet purchase. buy either asks the payment server to create a channel order, which
 * returns JSON with token, sign and nonce, or parses caller-supplied JSON with those fields.
 * buyToQQ then fills a PayApi and passes it to the QQ open API. The result arrives later in
 * onOpenResponse, which handleIntent calls from initialize and onNewIntent, and it is mapped to a
 * delegate success or error. OrderId, productId and throughCargo live on the singleton between the
 * order request and the result. initialize must succeed first, since it creates openApi, and
 * setDelegate must come before buy.
 */
package com.obterex.sdk.payment.qq;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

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
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexQqHelper extends BasePaymentHelper
        implements IOpenApiListener {

    private static String LOG_TAG = ObterexQqHelper.class.getSimpleName();
    private static String REQUEST_OK = "ok";
    private static int PAY_SUCCESS = 0;
    private static int PAY_ERROR = -1;
    private static int PAY_CANCEL = -2;
    /**
     * Required before buy, which throws if it is null; the response callbacks use it without a
     * check.
     */
    private ObterexPayment.Delegate delegate;
    public String APP_ID = null;
    public String mch_id = null;
    private String paymentAppId = null;
    private String productId = null;
    private String throughCargo = null;
    public String paymentServerUrl = null;
    /**
     * Stays null until initialize gets past the APP_ID check; buyToQQ and onNewIntent call it
     * directly.
     */
    IOpenApi openApi;
    /**
     * Set from the server response in getOrderId and sent as the serial number in buyToQQ. A buy
     * with payData does not change it.
     */
    private String OrderId = "";
    /**
     * When true at onResume, the resume is reported as a cancellation and the flag is cleared, so
     * each flagged pay yields at most one such report.
     */
    public boolean isPaying = false;

    private ObterexQqHelper() {
    }

    /**
     * Receives the QQ result. A null response reports 2607, and responses that are not PayResponse
     * are ignored. retCode 0 succeeds. -1 is reported with PAY_ERROR (also -1), and -5, -100 and
     * -2 keep their own value as the code. Any other value becomes 2604.
     */
    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        ObterexError obterexError = ObterexError.getInstance();
        if (baseResponse == null) {
            obterexError.setErrorInfo(2607, ObterexError.QQPayRequest);
            delegate.onPurchaseError(obterexError);
            return;
        }
        if (baseResponse instanceof PayResponse) {
            PayResponse rsp = (PayResponse) baseResponse;
            switch (rsp.retCode) {
                // 执行成功
                case 0:
                    delegate.onPurchaseSuccess(productId, throughCargo);
                    break;
                // 用户取消
                case -1: {
                    obterexError.setErrorInfo(PAY_ERROR, ObterexError.PayCannel);
                    delegate.onPurchaseError(obterexError);
                }
                break;
                case -5: {
                    obterexError.setErrorInfo(-5, ObterexError.QQPayAccountUnuse);
                    delegate.onPurchaseError(obterexError);
                }
                break;
                case -100: {
                    obterexError.setErrorInfo(-100, ObterexError.NetWorkUnuseed);
                    delegate.onPurchaseError(obterexError);
                }
                break;
                case -2: {
                    obterexError.setErrorInfo(-2, ObterexError.QQPayRequestUnLogin);
                    delegate.onPurchaseError(obterexError);
                }
                break;
                default: {
                    obterexError.setErrorInfo(2604, ObterexError.QQException);
                    delegate.onPurchaseError(obterexError);
                }

            }
            // Every non-zero retCode, user cancel included, is also logged as a payment event,
            // using the message the switch just set on the shared error object.
            if (rsp.retCode != PAY_SUCCESS) {
                JSONObject propertieJson = new JSONObject();
                try {
                    propertieJson.put("error_original", "QQ");
                    propertieJson.put("errorMessage", obterexError.getErrorMsg());
                    propertieJson.put("type", "QQ");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ObterexSdk.logPayment("", "", "", null, propertieJson);
            }
        }
    }

    public static ObterexQqHelper getInstance() {
        return SINGLE.INSTANCE;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // Only the first call reads config, and a missing key throws before helperInitialized is
        // set.
        if (!isHelperInitialized()) {
            APP_ID = config.getString("app_id");
            mch_id = config.getString("mch_id");
            paymentAppId = config.getString("payment_app_id");
            // For example, a payment_server_url of "base" becomes
            // "base/payment/generate_channel_order/".
            paymentServerUrl = config.getString("payment_server_url") + "/payment/generate_channel_order/";
            Log.i(LOG_TAG, "payment config init = " + config.toString());
            Log.i(LOG_TAG, "paymentServerUrl = " + paymentServerUrl);
            // An empty app id returns early, so helperInitialized stays false and canMakePurchases
            // reports false.
            if (TextUtils.isEmpty(APP_ID)) {
                new Throwable("qq appid  not set");
                return;
            }
            openApi = OpenApiFactory.getInstance(ContextUtils.getCurrentActivity(), APP_ID);
            if (openApi == null) {
                helperInitialized = false;
                Log.i(LOG_TAG, "qq 支付初始化失败");
                return;
            }
            // Handing the launching intent to the API lets a result delivered with it reach
            // onOpenResponse.
            openApi.handleIntent(ContextUtils.getCurrentActivity().getIntent(), this);
            boolean isSupported = openApi.isMobileQQSupportApi("pay");
            // If the installed client does not support the "pay" API, the method returns without
            // marking the helper initialized.
            if (!isSupported) {
                new Throwable("wechat version not support wechat pay");
                return;
            }
            helperInitialized = true;
            Log.i(LOG_TAG, "paymentServerUrl");


        }
    }

    @Override
    public boolean canMakePurchases() {
        return helperInitialized;
    }


    public void buy(String productId, String throughCargo, String price, String payData) {
        this.productId = productId;
        this.throughCargo = throughCargo;
        // This check runs after productId and throughCargo are stored but before any request is
        // sent.
        if (delegate == null) {
            throw new IllegalArgumentException("payment delegate not set ,please call setDelegate() api");
        }
        // Only null triggers a server order. An empty string goes to the JSON parse, which throws,
        // so the caller gets error 2607.
        if (payData == null) {
            getOrderId(productId, throughCargo, price);
        } else {
            try {
                buyToQQ(new JSONObject(payData));
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.onPurchaseError(ObterexError.getInstance().setErrorInfo(2607, ObterexError.QQPayRequest));
            }
        }

    }

    public void setDelegate(ObterexPayment.Delegate delegate) {
        this.delegate = delegate;
    }

    private void buyToQQ(JSONObject data) {
        PayApi api = new PayApi();
        api.appId = APP_ID;
        api.serialNumber = OrderId;
        // Built from the app id, so APP_ID "123" gives the scheme "qwallet123".
        api.callbackScheme = String.format("qwallet%s", APP_ID);
        String tokenId = "";
        String sig = "";
        String nonce = "";
        // The keys are read in order and the first missing one stops the reads. If token is
        // absent, for example, sig and nonce stay "", and checkParams then decides whether the
        // request goes out.
        try {
            tokenId = data.getString("token");
            sig = data.getString("sign");
            nonce = data.getString("nonce");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        api.tokenId = tokenId;
        api.pubAcc = "";
        api.pubAccHint = "";
        api.nonce = nonce;
        // The API expects whole seconds, so 12345678 ms becomes 12345.
        api.timeStamp = System.currentTimeMillis() / 1000;
        api.bargainorId = mch_id;
        api.sig = sig;
        api.sigType = "HMAC-SHA1";
        // Invalid parameters are reported as 2607 without calling the QQ API.
        if (api.checkParams()) {
            openApi.execApi(api);
        } else {
            delegate.onPurchaseError(ObterexError.getInstance().setErrorInfo(2607, ObterexError.QQPayRequest));
        }

    }

    private void getOrderId(String productId, String throughCargo, String price) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("appid", paymentAppId);
        parameters.put("uid", ObterexSession.getInstance().getFpid());
        parameters.put("product_id", productId);
        parameters.put("through_cargo", throughCargo);
        parameters.put("amount", price);
        parameters.put("channel_id", "19");
        // The order reference is the current time in milliseconds as a string, so two calls in the
        // same millisecond send the same value.
        parameters.put("app_order", String.valueOf(System.currentTimeMillis()));
        String serverId = LocalStorageUtils.retrieve(ContextUtils.KEY_RECENTLY_SERVERID, "-1");
        if (!TextUtils.isEmpty(serverId)) {
            parameters.put("appservid", serverId);
        }
        Log.i(LOG_TAG, "Buy sendRequest parameters = " + parameters.toString());
        Log.i(LOG_TAG, "paymentServerUrl = " + paymentServerUrl);
        // No code is preset here; each failure branch below sets its own code before calling the
        // delegate.
        final ObterexError obterexError = ObterexError.getInstance();
        ObterexJsonRequest jsonRequest = new ObterexJsonRequest(paymentServerUrl, parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            Log.e(LOG_TAG, "qq response = " + response.toString());
                            final String data;
                            final String status = response.getString("status");
                            // A status of "0" reports 2603 and stops before data or order_id is
                            // read. A missing status key throws into the catch branch.
                            if (status.equals("0")) {
                                obterexError.setErrorInfo(2603, ObterexError.QQDiffId);
                                delegate.onPurchaseError(obterexError);
                                return;
                            }
                            data = response.getString("data");
                            // OrderId is stored before status is checked for "ok", so buyToQQ
                            // later uses the id from this response.
                            OrderId = response.getString("order_id");
                            if (delegate != null && !TextUtils.isEmpty(OrderId)) {
                                delegate.onPurchaseOrderId(OrderId);
                            } else {
                                Log.i(LOG_TAG, "error:qq orderid is empty");
                            }
                            if (REQUEST_OK.equals(status) && !TextUtils.isEmpty(data)) {
                                // data is itself a JSON string; if it does not parse, the catch
                                // branch reports 3003.
                                JSONObject object = new JSONObject(data);
                                Log.i(LOG_TAG, "Request sent, try to consume purchase:" + object.toString());
                                // The order id is reported a second time, here through the
                                // payment-wide delegate from ObterexPayment rather than this
                                // helper's own field.
                                ObterexPayment.getInstance().getDelegate().onPurchaseOrderId(OrderId);
                                buyToQQ(object);
                            } else {
                                Log.e(LOG_TAG, "Failed to send request");
                                JSONObject propertieJson = new JSONObject();
                                try {
                                    propertieJson.put("error_original", "server");
                                    propertieJson.put("errorMessage", "request server get wrong response");
                                    propertieJson.put("type", "wechat");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ObterexSdk.logPayment("", "", "", null, propertieJson);
                                // Any status other than "0" or "ok", or an "ok" status with empty
                                // data, ends here as 3003.
                                obterexError.setErrorInfo(3003, ObterexError.UnsuccessfulPaymentResponsedata);
                                delegate.onPurchaseError(obterexError);
                            }
                        } catch (JSONException e) {
                            JSONObject propertieJson = new JSONObject();
                            try {
                                propertieJson.put("error_original", "server");
                                propertieJson.put("errorMessage", "request server response json resolve fail");
                                propertieJson.put("type", "wechat");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            ObterexSdk.logPayment("", "", "", null, propertieJson);
                            obterexError.setErrorInfo(3003, ObterexError.UnsuccessfulPaymentResponsedata);
                            delegate.onPurchaseError(obterexError);
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure reports 2603, the same code as a server status of "0".
                        obterexError.setErrorInfo(2603, ObterexError.QQDiffId);
                        delegate.onPurchaseError(obterexError);
                    }
                });
        NetworkUtils.add(jsonRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires a delegate; without one the flag stays set and nothing is reported.
        if (isPaying && delegate != null) {
            isPaying = false;
            ObterexError obterexError = ObterexError.getInstance();
            obterexError.setErrorInfo(PAY_ERROR, ObterexError.PayCannel);
            delegate.onPurchaseError(obterexError);
        }
    }

    /**
     * Routes the new intent to the API so a pay result delivered this way reaches onOpenResponse;
     * it needs openApi from a successful initialize.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openApi.handleIntent(intent, this);
    }

    /**
     * Holder class: INSTANCE is built when getInstance first touches SINGLE, and class
     * initialization makes that happen once.
     */
    private static class SINGLE {
        private static ObterexQqHelper INSTANCE = new ObterexQqHelper();
    }

}
