/*
 * Shared base for SDK feature modules: a subclass must supply initialize(JSONObject) and may
 * override whichever user, payment, lifecycle, activity-result, referrer and intent hooks it
 * needs, since every one of them does nothing by default. The base never assigns moduleInitialized
 * or moduleConfig itself, so their getters only report what a subclass has stored.
 */
package com.obterex.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseModule {
    protected boolean moduleInitialized;

    protected JSONObject moduleConfig;

    public abstract void initialize(JSONObject config) throws Exception;

    public String getModuleName(){
        // Removes every "Obterex" and lowercases the rest, so a class ObterexPayment yields
        // "payment".
        return this.getClass().getSimpleName().replaceAll("Obterex", "").toLowerCase();
    }

    public JSONObject getModuleConfig(){
        return this.moduleConfig;
    }

    public boolean isModuleInitialized(){
        return moduleInitialized;
    }

    /**
     * Reports false for every helper name unless a subclass overrides it.
     */
    public boolean isHelperEnabled(String helperName){
        return false;
    }


    /**
     * Defaults to no login requirement.
     */
    public boolean isUserLoginRequired(){ return false; }
    public void onNewUser(String newUid) { }
    public void onUserLogin(String sub) {}
    public void onUserLogout() {}
    public void onUserInfoUpdate(Map<String, String> userInfo) { }
    public void onPayment(String product_id, String orderId, String throughCargo, JSONObject receipt, JSONObject userData){}
    public void onStart(){}
    public void onResume(){}
    public void onPause(){}
    public void onStop(){}
    public void onDestroy(){}
    public void onActivityResult(int requestCode, int resultCode, Intent result){}
    public void onInstallReferrerReceiver(Context context, Intent intent){}
    public void onNewIntent(Intent intent){}
}
