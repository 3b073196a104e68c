/*
 * Loads social login helpers named in the module config and keeps them in a map keyed by lowercase
 * name. initialize walks "adapters": for each name that also has its own config object, it finds
 * the helper class by reflection, initializes it and stores it. Every name from "adapters" and
 * "adapters_unloading" is passed to ObterexSdk.setTypeList. login, logout and isUserLoggedIn pick
 * a helper by the bundle's "social_type". The lifecycle callbacks are forwarded to every stored
 * helper.
 */
package com.obterex.sdk.social;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexSocial extends BaseModule {
    private static final String LOG_TAG = ObterexSocial.class.getSimpleName();
    private static final ObterexSocial instance = new ObterexSocial();

    /**
     * Holds only helpers whose initialize returned without throwing. Keys are lowercase adapter
     * names.
     */
    private Map<String, BaseSocialHelper> socialHelpers = new HashMap<String,BaseSocialHelper>();

    public static ObterexSocial getInstance() {
        return instance;
    }

    public ObterexSocial() {

    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {
    	List<String> typelist = new ArrayList<String>();
    	// getJSONArray throws if the key is absent, so the config must contain both "adapters" and
    	// "adapters_unloading".
    	JSONArray helpers = moduleConfig.getJSONArray("adapters");
        for (int i=0; i<helpers.length(); i++) {
            // Names are lowercased, so an entry "QQ" reads the config key "qq" and is stored under
            // "qq".
            String helperName = helpers.getString(i).toLowerCase();
            typelist.add(helperName);

            // An adapter without a config object is still added to the type list but gets no
            // helper.
            if(moduleConfig.has(helperName)) {
                JSONObject helperConfig = moduleConfig.getJSONObject(helperName);

                BaseSocialHelper helperInstance = getHelper(helperName);
                // An exception here propagates out of initialize, so moduleInitialized is never
                // set.
                helperInstance.initialize(helperConfig);
                socialHelpers.put(helperName, helperInstance);
            }
        }

        JSONArray unloadHelpers = moduleConfig.getJSONArray("adapters_unloading");
        for (int i=0; i<unloadHelpers.length(); i++) {
        	// Unlike adapter names, these entries are added without lowercasing.
        	typelist.add(unloadHelpers.getString(i));
        }
        // The type list is set only when at least one name was collected.
        if(typelist.size()>0){
        	ObterexSdk.setTypeList(typelist);
        }
        Log.i(LOG_TAG, "Enabled helpers: " + socialHelpers.keySet());

        this.moduleConfig = moduleConfig;
        moduleInitialized = true;
    }

    @Override
    public boolean isHelperEnabled(String helperName) {
        helperName = helperName.toLowerCase();
        // All three checks must pass: the module is initialized, a helper is stored under that
        // name, and the helper reports itself initialized.
        return isModuleInitialized() && socialHelpers.containsKey(helperName)
                && socialHelpers.get(helperName).isHelperInitialized();
    }

    public void login(Bundle loginBundle, ObterexCallback callback) {
        // Lowercasing matches the keys stored by initialize, so "QQ" and "qq" select the same
        // helper.
        String socialType = loginBundle.getString("social_type").toLowerCase();

        BaseSocialHelper helper = socialHelpers.get(socialType);


        helper.login(callback);
    }
    
    public void logout(Bundle loginBundle) {
    	String socialType = loginBundle.getString("social_type").toLowerCase();

    	BaseSocialHelper helper = socialHelpers.get(socialType);
    	helper.logout();
    }
    
    public boolean isUserLoggedIn(Bundle loginBundle) {
    	String socialType = loginBundle.getString("social_type").toLowerCase();
    	
    	BaseSocialHelper helper = socialHelpers.get(socialType);
        return helper.isUserLoggedIn();
    }

    private BaseSocialHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        helperName = helperName.toLowerCase();
        // For example, "qq" maps to com.obterex.sdk.social.qq.ObterexQqHelper. An empty name makes
        // charAt(0) throw.
        String helperClassName = String.format("com.obterex.sdk.social.%s.Obterex%c%sHelper",
                helperName, Character.toUpperCase(helperName.charAt(0)), helperName.substring(1));
        // Calls the helper class's static getInstance with no arguments and casts the result.
        return (BaseSocialHelper)ReflectionUtils.invokeStaticMethod(helperClassName, "getInstance", null);
    }

    @Override
    public void onResume() {
        // Each stored helper receives the callback, in HashMap iteration order.
        for (String helperName : socialHelpers.keySet()) {
            BaseSocialHelper socialHelper = socialHelpers.get(helperName);
            socialHelper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        for(String helperName : socialHelpers.keySet()) {
            BaseSocialHelper socialHelper = socialHelpers.get(helperName);
            socialHelper.onDestroy();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for(String helperName : socialHelpers.keySet()) {
            BaseSocialHelper socialHelper = socialHelpers.get(helperName);
            socialHelper.onActivityResult(requestCode,resultCode,data);
        }
    }
}
