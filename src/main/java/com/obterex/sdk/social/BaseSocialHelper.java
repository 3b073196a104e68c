package com.obterex.sdk.social;

import android.content.Intent;

import com.obterex.sdk.ObterexCallback;

import org.json.JSONObject;

/**
 * Base for social login helpers. The lifecycle hooks are no-ops unless a subclass overrides them.
 */
public abstract class BaseSocialHelper {
    protected JSONObject helperConfig;
    protected boolean helperInitialized;

    public abstract void initialize(JSONObject helperConfig) throws Exception;
    public abstract void login(ObterexCallback callback);
    public abstract void logout();
    public abstract boolean isUserLoggedIn();
    public abstract String getPlatformName();

    /**
     * Helper name is defaulted to class' simple name in lower case with 'Obterex' and 'Helper'
     * strings removed, eg: ObterexQqHelper maps to qq.
     *
     * @return helper name defaulted to Class' simple name in lower case without 'Obterex' and 'helper'.
     */
    public String getHelperName() {
        // The regex removes every case-sensitive "Obterex" or "Helper" before lowercasing. For
        // example, ObterexQqHelper becomes "Qq", then "qq".
        return getClass().getSimpleName().replaceAll("Obterex|Helper", "").toLowerCase();
    }

    public JSONObject getHelperConfig() {
        return helperConfig;
    }

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public void onStop() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
