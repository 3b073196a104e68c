package com.obterex.sdk.marketing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * All marketing helper class should extend this class.
 */
public abstract class BaseMarketingHelper {

    /**
     * The base class never writes these two, so they stay false and null until a subclass's
     * initialize sets them.
     */
    protected boolean     helperInitialized;
    protected JSONObject  helperConfig;

    /**
     * Get helper name which is the module name in lowercase.
     */
    public String getHelperName() {
        // Removes every occurrence of the prefix and suffix, not only at the ends, then
        // lowercases: ObterexAdjustHelper gives "adjust". This matches the adapter key that
        // ObterexMarketing turns into this class name.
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
     *
     * @param helperConfig
     */
    public abstract void initialize(JSONObject helperConfig) throws Exception;

    /***********************************************************
     *  Activity lifecycle method for call
     ***********************************************************/

    public void onStart() {
        // Override this method to start your helper.
    }

    /**
     * Every lifecycle and messaging hook defaults to doing nothing, so a subclass overrides only
     * the ones its SDK needs.
     */
    public void onStop() {
        // Override this method to stop your helper.
    }

    public void onPause() {
        // Override this method to pause your helper.
    }

    public void onResume() {
        // Override this method to resume your helper.
    }

    public void onDestroy() {
        // Override this method to destroy your helper.
    }

    /***********************************************************
     *  Official messaging
     ***********************************************************/

    /**
     * Called when a user logs in.
     *
     * @param uid
     */
    public void onUserLogin(String uid) {
        // Override this method to handle user login.
    }

    /**
     * Called when a new user is created.
     *
     * @param uid
     */
    public void onNewUser(String uid) {
        // Override this method to handle new user created.
    }

    /**
     * Receive the install referrer of App
     *
     * @param context
     * @param intent
     */
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        // Override this method to handle when receive install referrer.
    }
}
