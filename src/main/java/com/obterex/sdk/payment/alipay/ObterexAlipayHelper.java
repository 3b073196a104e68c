/*
 * Runs an Alipay purchase for the SDK's payment layer. When buy gets no pay data, it sends the
 * order fields to the payment server to get signed order data; when it gets pay data, it goes
 * straight to payWithAlipay. payWithAlipay calls the Alipay PayTask on a new thread and posts the
 * result map back through mHandler, which reports success or failure to the delegate. productId
 * and throughCargo are stored on the singleton at buy time and read back when the result arrives.
 * initialize must run first, since it sets the server URL and app id.
 */
package com.obterex.sdk.payment.alipay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexAlipayHelper extends BasePaymentHelper {

    private static String LOG_TAG = ObterexAlipayHelper.class.getSimpleName();
    private static String REQUEST_OK = "ok";
    private static final int SDK_PAY_FLAG = 1;
    private static int PAY_SUCCESS = 0;
    private static int PAY_ERROR = -1;
    private static int PAY_CANCEL = -2;
    /**
     * Must be set before buy: the handler, the server error branches and the network error
     * listener all call it directly.
     */
    private ObterexPayment.Delegate mDelegate;
    /**
     * Saved by buy together with throughCargo so the handler can hand both to onPurchaseSuccess
     * once the asynchronous pay result comes back; a second buy before then overwrites them.
     */
    private String productId = null;
    private String throughCargo = null;
    /**
     * Built in initialize by appending to the configured base, so a payment_server_url of "base"
     * becomes "base/alipay_sign_data/".
     */
    public String paymentServerUrl = null;
    public String paymentAppId = null;
    private String OrderId = "";

    private ObterexAlipayHelper() {
    }

    public static ObterexAlipayHelper getInstance() {
        return SINGLE.INSTANCE;
    }


    public void setDelegate(ObterexPayment.Delegate delegate) {
        mDelegate = delegate;
    }

    public ObterexPayment.Delegate getDelegate() {
        return mDelegate;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // Only the first call reads config, and later calls are ignored. getString throws when a
        // key is missing, which leaves helperInitialized false.
        if (!isHelperInitialized()) {
            paymentServerUrl = config.getString("payment_server_url") + "/alipay_sign_data/";
            paymentAppId = config.getString("payment_app_id");
            helperInitialized = true;
        }
    }

    @Override
    public boolean canMakePurchases() {
        return helperInitialized;
    }


    public void buy(String productId, String throughCargo, String price, String payData) {
        this.productId = productId;
        this.throughCargo = throughCargo;
        // TextUtils.isEmpty treats null and "" alike, so both make the helper fetch order data
        // from the server first.
        if (TextUtils.isEmpty(payData)) {
            getOrderId(productId, throughCargo, price);
        } else {
            payWithAlipay(payData);
        }
    }

    private void getOrderId(String productId, String throughCargo, String price) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("appid", paymentAppId);
        parameters.put("uid", ObterexSession.getInstance().getFpid());
        parameters.put("product_id", productId);
        parameters.put("through_cargo", throughCargo);
        parameters.put("amount", price);
        // The stored server id defaults to "-1", so appservid is sent as "-1" when none was saved.
        // It is left out only when the stored value is empty.
        String serverId = LocalStorageUtils.retrieve(ContextUtils.KEY_RECENTLY_SERVERID, "-1");
        if (!TextUtils.isEmpty(serverId)) {
            parameters.put("appservid", serverId);
        }
        Log.i(LOG_TAG, "Buy sendRequest parameters = " + parameters.toString());
        // The error is given code 3003 before the request is queued, so the bad-status,
        // parse-failure and network-failure paths below all report that same code.
        final ObterexError obterexError = ObterexError.getInstance();
        obterexError.setErrorInfo(3003, ObterexError.UnsuccessfulPaymentResponsedata);
        ObterexJsonRequest jsonRequest = new ObterexJsonRequest(paymentServerUrl, parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            final String data;
                            // Each getString throws if its key is absent. order_id is read even
                            // when status is not "ok", so a failure response without order_id ends
                            // in the catch branch instead of the else branch.
                            final String status = response.getString("status");
                            data = response.getString("data");
                            String orderId = response.getString("order_id");
                            // The order id goes to the delegate before payment starts, whether or
                            // not the status check below passes.
                            if (mDelegate != null && !TextUtils.isEmpty(orderId)) {
                                mDelegate.onPurchaseOrderId(orderId);
                            } else {
                                Log.i(LOG_TAG, "error:alipay orderid is empty");
                            }
                            // Payment starts only for status "ok" with non-empty data; data is
                            // passed unchanged as the Alipay order string.
                            if (REQUEST_OK.equals(status) && !TextUtils.isEmpty(data)) {
                                Log.i(LOG_TAG, "Request sent, try to consume purchase:" + data);
                                payWithAlipay(data);
                            } else {
                                Log.e(LOG_TAG, "Failed to send request");
                                JSONObject propertieJson = new JSONObject();
                                try {
                                    propertieJson.put("error_original", "server");
                                    propertieJson.put("errorMessage", "request server get wrong response");
                                    propertieJson.put("type", "yingyongbao");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ObterexSdk.logPayment("", "", "", null, propertieJson);
                                mDelegate.onPurchaseError(obterexError);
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
                            mDelegate.onPurchaseError(obterexError);
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDelegate.onPurchaseError(obterexError);
                    }
                });
        NetworkUtils.add(jsonRequest);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the singleton, so
     * handleMessage runs there rather than on the pay thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        mDelegate.onPurchaseSuccess(productId, throughCargo);
                    } else {
                        // Every status other than the success value, including a user cancel, is
                        // reported as error 2409.
                        ObterexError obterexError = ObterexError.getInstance();
                        obterexError.setErrorInfo(2409, ObterexError.AlipayPayFailed);
                        mDelegate.onPurchaseError(obterexError);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Each call starts a new thread because the pay call returns only when the payment flow ends.
     * The result is handed to mHandler instead of being used on this thread.
     */
    private void payWithAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {

                // 构造PayTask 对象
                PayTask alipay = new PayTask(ContextUtils.getCurrentActivity());
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                // SDK_PAY_FLAG is the only what value mHandler acts on; other messages fall
                // through to its default case.
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Holder class: INSTANCE is built when getInstance first touches SINGLE, and class
     * initialization makes that happen once.
     */
    private static class SINGLE {
        private static ObterexAlipayHelper INSTANCE = new ObterexAlipayHelper();
    }

}
