package com.obterex.sdk.payment;

import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;

/**
 * All payment helper class should extend this class.
 */
public abstract class BasePaymentHelper {

    /**
     * The base class never writes these two; they stay false and null until a subclass's
     * initialize sets them.
     */
    protected boolean    helperInitialized;
    protected JSONObject helperConfig;

    /**
     * Get helper name which is the module name in lowercase.
     */
    public String getHelperName() {
        // Same name rule as the marketing helpers: ObterexWechatHelper gives "wechat", the adapter
        // key ObterexPayment uses to find it.
        return this.getClass().getSimpleName().replaceAll("Obterex|Helper", "").toLowerCase();
    }

    /**
     * Get helper config as json object.
     */
    public JSONObject getHelperConfig() {
        return helperConfig;
    }

    /**
     * Check if helper initialized or not.
     */
    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    /**
     * Default initialize method.
     * @param helperConfig
     */
    public abstract void initialize(JSONObject helperConfig) throws Exception;

    /**
     * Check if purchasing feature is ready.
     */
    public abstract boolean canMakePurchases();

    /***********************************************************
     *  Pointed messaging
     ***********************************************************/

    /**
     * Called when a new user is created.
     *
     * @param userId
     */
    public void onNewUser(String userId) {
        // Override this method to handle user creation.
    }

    /**
     * Called when a user logs in.
     *
     * @param userId
     */
    public void onUserLogin(String userId) {
        // Override this method to handle user login.
    }

    /**
     * Called when a user logs out.
     */
    public void onUserLogout() {
        // Override this method to handle user logout.
    }

    /**
     * Called when the user profile is updated.
     *
     * @param profile
     */
    public void onUserInfoUpdate(Map<String, String> profile) {
        // Override this method to handle user profile updates.
    }

    /**
     * Called with payment information.
     */
    public void onPayment(Map<String, String> option) {
    }

    /***********************************************************
     *  Activity lifecycle method for call
     ***********************************************************/

    public void onStart() {
        // Override this method to start your helper.
    }

    /**
     * ObterexPayment forwards resume, pause, destroy, activity results, new intents, login and
     * logout to every registered helper.
     */
    public void onResume() {
        // Override this method to resume your helper.
    }

    public void onPause() {
        // Override this method to pause your helper.
    }

    public void onStop() {
        // Override this method to stop your helper.
    }

    public void onDestroy() {
        // Override this method to destroy your helper.
    }

    /**
     * Every registered helper receives every result, so a helper should check requestCode and
     * ignore results from activities it did not start.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Override this method to handle results from any launched activities called by current activity.
    }

    /**
     * Forwarded to all helpers alike; each must decide whether the intent is meant for it.
     */
    public void onNewIntent(Intent intent) {
        // Override this method to get a new intent if current activity has been launched with singleTop flag.
    }
}
