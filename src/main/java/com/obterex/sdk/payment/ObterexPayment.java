/*
 * Loads payment helpers by name, sends purchases to the WeChat, Alipay or QQ helper, and forwards
 * activity and user events to every loaded helper. initialize reads the optional show_logo flag
 * and the adapters array. It fetches each helper's singleton by reflection from a class name built
 * from the adapter key, initializes it with its own config object, and stores it under that key. A
 * Delegate supplied by the app is pushed to the wechat, alipay and qq helpers, and buy reports its
 * own failures to the same delegate. showBuy opens a PaymentWindow over the current activity. The
 * module is one eager singleton and reports that a logged-in user is required.
 */
package com.obterex.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.alipay.ObterexAlipayHelper;
import com.obterex.sdk.payment.qq.ObterexQqHelper;
import com.obterex.sdk.payment.view.PaymentWindow;
import com.obterex.sdk.payment.wechat.ObterexWechatHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ObterexPayment is the class that users need to instantiate to use or customize related payment features.
 */
public class ObterexPayment extends BaseModule {

    private static final String LOG_TAG            = ObterexPayment.class.getSimpleName();
    /**
     * Set from the show_logo config key; stays true when the key is absent.
     */
    public static boolean showLogo = true;

    private Map<String, BasePaymentHelper> paymentHelpers;
    private Delegate delegate;
    private PaymentWindow paymentWindow;

    private static final ObterexPayment instance = new ObterexPayment();

    /**
     * Get the instance of ObterexPayment
     *
     * @return a shared instance of ObterexPayment
     */
    public static ObterexPayment getInstance() {
        return instance;
    }

    /**
     * Helpers already in paymentHelpers get the delegate now; helpers registered later get it
     * in initialize.
     */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
        // Only adapters under exactly "wechat", "alipay" or "qq" receive the delegate; a helper
        // loaded under any other key does not.
        Set<String> paymentAdapters = paymentHelpers.keySet();
        for(String paymentAdapter : paymentAdapters){
            if(paymentAdapter.equals("wechat")) {
                // Goes to the object returned by the helper's static getInstance, the same method
                // getHelper uses to fill the map.
                ObterexWechatHelper.getInstance().setDelegate(delegate);
            } else if(paymentAdapter.equals("alipay")){
                ObterexAlipayHelper.getInstance().setDelegate(delegate);
            } else if(paymentAdapter.equals("qq")){
                ObterexQqHelper.getInstance().setDelegate(delegate);
            }
        }
    }

    public Delegate getDelegate() {
        return delegate;
    }

    /**
     * Returns the field itself, so callers see and can change the live map.
     */
    public Map<String, BasePaymentHelper> getPaymentHelpers() {
        return paymentHelpers;
    }

    private ObterexPayment() {
        paymentHelpers = new HashMap<>();
    }

    /**
     * Initialize Your PaymentHelper.
     *
     * @param config
     * @throws Exception
     */
    @Override
    public void initialize(JSONObject config) throws Exception {
        // There is no already-initialized check here, so each call initializes every listed
        // adapter again and replaces its map entry.
        try {
            if(config.has("show_logo")) {
                showLogo = config.getBoolean("show_logo");
            }
            // A missing adapters array, or a helper that throws, ends up in the catch, which only
            // prints the stack trace. Later adapters are skipped, moduleInitialized is not set,
            // and no exception reaches the caller.
            JSONArray paymentAdapters = config.getJSONArray("adapters");
            for (int i = 0; i < paymentAdapters.length(); i++) {
                String adapter = paymentAdapters.getString(i).toLowerCase();
                // An adapter with no config object is logged and skipped, and the rest still load.
                // ObterexMarketing instead stops at the first such adapter.
                if (config.has(adapter)) {
                    JSONObject helperConfig = config.getJSONObject(adapter);
                    BasePaymentHelper helper = getHelper(adapter);
                    helper.initialize(helperConfig);
                    paymentHelpers.put(adapter, helper);
                } else {
                    Log.e(LOG_TAG, "Payment adapter config error, please check !!!");
                }
            }
            Log.i(LOG_TAG, "Enabled helpers: " + paymentHelpers.keySet());
            // Re-applies a delegate set before initialize, so helpers loaded just now receive it
            // too.
            if (delegate != null) setDelegate(delegate);
            moduleConfig = config;
            moduleInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    private BasePaymentHelper getHelper(String helperName) throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        helperName = helperName.toLowerCase();
        // "wechat" gives com.obterex.sdk.payment.wechat.ObterexWechatHelper, and "qq" gives
        // ObterexQqHelper. An empty name throws at charAt(0).
        String helperClassName = String.format("com.obterex.sdk.payment.%s.Obterex%c%sHelper",
                                               helperName,
                                               Character.toUpperCase(helperName.charAt(0)),
                                               helperName.substring(1));

        // The target class needs a static getInstance. The cast throws ClassCastException if the
        // result is not a BasePaymentHelper.
        return (BasePaymentHelper) ReflectionUtils.invokeStaticMethod(helperClassName, "getInstance", null);
    }

    /**
     * Invoke Android Payment Purchase Flow for Customer.
     */

    public void buy(String productId, String externId, String price, String orderInfo, PayType type) {

        // On a failed check this error object is filled and passed to delegate.onPurchaseError, so
        // a delegate must be set before a purchase can fail.
        ObterexError obterexError = ObterexError.getInstance();
        switch (type){
            case wechat:
                // Purchases go to the helper singletons directly, not through paymentHelpers.
                if(ObterexWechatHelper.getInstance().canMakePurchases()) {
                    ObterexWechatHelper.getInstance().buy(productId, externId, price, orderInfo);
                }else{
                    // Three failure codes: 2010 when the helper has no WeChat API object, -2 with
                    // a message asking the user to install WeChat when it is not installed, and
                    // 2009 otherwise.
                    IWXAPI iwxapi = ObterexWechatHelper.getInstance().api;
                    if(iwxapi == null) {
                        obterexError.setErrorInfo(2010,
                                ObterexError.WechatPayInitFailed);
                    }else{
                        if (!iwxapi.isWXAppInstalled()) {
                            obterexError.setErrorInfo(-2, "微信客户端未安装,请安装后支付");
                        } else {
                            obterexError.setErrorInfo(2009, ObterexError.WechatPayFailed);
                        }
                    }
                    delegate.onPurchaseError(obterexError);
                }
                return;
            // PayType.zfb is routed to ObterexAlipayHelper and reports 2409 when it cannot
            // purchase.
            case zfb:
                if(ObterexAlipayHelper.getInstance().canMakePurchases()) {
                    ObterexAlipayHelper.getInstance().buy(productId, externId, price, orderInfo);
                }else{
                    obterexError.setErrorInfo(2409, ObterexError.AlipayPayFailed);
                    delegate.onPurchaseError(obterexError);
                }
                return;
            // A failed check here reports 2605.
            case qq:
                if(ObterexQqHelper.getInstance().canMakePurchases()) {
                    ObterexQqHelper.getInstance().buy(productId, externId, price, orderInfo);
                }else{
                    obterexError.setErrorInfo(2605, ObterexError.QQPayFailed);
                    delegate.onPurchaseError(obterexError);
                }
                return;
        }
    }

    /**
     * Show the payment window.
     * @param productId
     * @param externId
     * @param price
     * @param orderInfo
     */
    public void showBuy(String productId, String externId, String price, String orderInfo) {
        // A local PaymentWindow is built on every call with the current delegate; the
        // paymentWindow field is not set here.
        PaymentWindow paymentWindow = new PaymentWindow(productId, externId, price, orderInfo, delegate);
        Activity currentActivity = ContextUtils.getCurrentActivity();
        // Anchored to the current activity's content view and centered with no offset, so a
        // current activity must exist.
        View dimView = currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        paymentWindow.showAtLocation(dimView, Gravity.CENTER, 0, 0);
    }

    /**
     * Callbacks the app implements for purchase and initialization results. setDelegate passes it
     * to the helpers, and buy calls onPurchaseError directly.
     */
    public interface Delegate {

        void onPurchaseSuccess(String orderId, String receipt);

        void onPurchaseError(ObterexError error);

        void onInitializeSuccess(JSONArray products);

        void onInitializeError(ObterexError error);

        void onPurchaseOrderId(String orderId);
    }

    /**
     * Selects the helper in buy.
     */
    public enum PayType {
        wechat,
        zfb,
        qq
    }

    /**
     * ON-THE-GO Calls
     */

    @Override
    public void onDestroy() {
        // Destroy, activity results, login, logout, pause, resume and new intents are forwarded;
        // this class does not override onStart or onStop.
        for (String module : paymentHelpers.keySet()) {
            BasePaymentHelper helper = paymentHelpers.get(module);
            helper.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each helper receives every activity result, whatever the requestCode.
        for (String module : paymentHelpers.keySet()) {
            BasePaymentHelper helper = paymentHelpers.get(module);
            helper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onUserLogin(String userId) {
        for (String module : paymentHelpers.keySet()) {
            BasePaymentHelper helper = paymentHelpers.get(module);
            helper.onUserLogin(userId);
        }
    }

    @Override
    public void onUserLogout() {
        for (String module : paymentHelpers.keySet()) {
            BasePaymentHelper helper = paymentHelpers.get(module);
            helper.onUserLogout();
        }
    }

    @Override
    public void onPause() {
        for (String module : paymentHelpers.keySet()) {
            BasePaymentHelper helper = paymentHelpers.get(module);
            helper.onPause();
        }
    }

    @Override
    public void onResume() {
        for (String module : paymentHelpers.keySet()) {
            BasePaymentHelper helper = paymentHelpers.get(module);
            helper.onResume();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (String module : paymentHelpers.keySet()) {
            BasePaymentHelper helper = paymentHelpers.get(module);
            // Each loaded helper gets the same intent.
            helper.onNewIntent(intent);
        }
    }
}
