/*
 * Loads marketing helpers by name and passes app lifecycle and user events on to them. initialize
 * reads the "adapters" array and turns each lowercased name into a helper class name. It fetches
 * that class's singleton through its static getInstance by reflection, initializes it with the
 * config object stored under the same key, and keeps it in marketingHelpers. Each on* method then
 * loops over that map and forwards the call unchanged, so only helpers that were put in the map
 * get events. The module is one eager singleton, and initialize does nothing once a call has
 * succeeded.
 */
package com.obterex.sdk.marketing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Object that create reflection on each marketing helpers existed if needed.
 */
public class ObterexMarketing extends BaseModule {

    private static final String LOG_TAG = ObterexMarketing.class.getSimpleName();

    private Map<String, BaseMarketingHelper> marketingHelpers;

    private static final ObterexMarketing instance = new ObterexMarketing();

    /**
     * Get the instance of ObterexMarketing
     *
     * @return a shared instance of ObterexMarketing
     */
    public static ObterexMarketing getInstance() {
        return instance;
    }

    private ObterexMarketing() {
        marketingHelpers = new HashMap<String, BaseMarketingHelper>();
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // Runs until one call succeeds. After a failure moduleInitialized stays false, so a later
        // call retries, and helpers already put in the map stay there until a repeat put under the
        // same key replaces them.
        if (!isModuleInitialized()) {
            try {
                JSONArray adapters = config.getJSONArray("adapters");
                for (int i = 0; i < adapters.length(); i++) {
                    // The lowercased name is both the config key and the class lookup name:
                    // adapters ["Adjust"] reads the object under "adjust", not "Adjust".
                    String adapter = adapters.getString(i).toLowerCase();
                    JSONObject helperConfig = config.getJSONObject(adapter);
                    BaseMarketingHelper helper = getHelper(adapter);
                    // If the config object is missing, or getHelper or initialize throws, the loop
                    // stops and later adapters are not loaded. The catch only logs, so no
                    // exception reaches the caller.
                    helper.initialize(helperConfig);
                    marketingHelpers.put(adapter, helper);
                }
                Log.i(LOG_TAG, "Enabled helpers: " + marketingHelpers.keySet());
                // Set only after every listed adapter has loaded.
                moduleConfig = config;
                moduleInitialized = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "Marketing Module initialize failed");
            }
        }
    }

    private BaseMarketingHelper getHelper(String helperName) throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        helperName = helperName.toLowerCase();
        // "adjust" gives com.obterex.sdk.marketing.adjust.ObterexAdjustHelper. An empty name fails
        // at charAt(0) and lands in the catch above.
        String helperClassName = String.format("com.obterex.sdk.marketing.%s.Obterex%c%sHelper",
                helperName,
                Character.toUpperCase(helperName.charAt(0)),
                helperName.substring(1));

        // The target class must have a static getInstance. Its result is cast to
        // BaseMarketingHelper, which throws ClassCastException if the object is of another type.
        return (BaseMarketingHelper) ReflectionUtils.invokeStaticMethod(helperClassName, "getInstance", null);
    }

    @Override
    public void onStart() {
        // Iteration follows HashMap order, so helpers are called in no fixed order. The same holds
        // for every forwarding method below.
        for (String module : marketingHelpers.keySet()) {
            BaseMarketingHelper helper = marketingHelpers.get(module);
            helper.onStart();
        }
    }

    @Override
    public void onStop() {
        for (String module : marketingHelpers.keySet()) {
            BaseMarketingHelper helper = marketingHelpers.get(module);
            helper.onStop();
        }
    }

    @Override
    public void onPause() {
        for (String module : marketingHelpers.keySet()) {
            BaseMarketingHelper helper = marketingHelpers.get(module);
            helper.onPause();
        }
    }

    @Override
    public void onResume() {
        for (String module : marketingHelpers.keySet()) {
            BaseMarketingHelper helper = marketingHelpers.get(module);
            helper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (String module : marketingHelpers.keySet()) {
            BaseMarketingHelper helper = marketingHelpers.get(module);
            helper.onDestroy();
        }
    }

    @Override
    public void onUserLogin(String uid) {
        for (String module : marketingHelpers.keySet()) {
            BaseMarketingHelper helper = marketingHelpers.get(module);
            helper.onUserLogin(uid);
        }
    }

    @Override
    public void onNewUser(String uid) {
        for (String module : marketingHelpers.keySet()) {
            BaseMarketingHelper helper = marketingHelpers.get(module);
            helper.onNewUser(uid);
        }
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        // Every helper receives the same Context and Intent.
        for (String module : marketingHelpers.keySet()) {
            BaseMarketingHelper helper = marketingHelpers.get(module);
            helper.onInstallReferrerReceiver(context, intent);
        }
    }

}
