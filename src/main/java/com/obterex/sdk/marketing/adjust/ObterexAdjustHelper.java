/*
 * Connects the Adjust attribution SDK to the marketing module. initialize reads event tokens from
 * the helper config and builds an AdjustConfig for the current activity, with an attribution
 * listener and an optional default tracker, then starts Adjust. The listener stores the adid in
 * local storage and keeps the click label in a static field. The label goes to
 * ObterexSdk.marketingListener at once if a user id exists, or later in onUserLogin. Login,
 * new-user and custom calls become Adjust events, and login and new-user events carry the user id
 * as the "fpid" callback parameter. Pause and resume are forwarded to Adjust.
 */
package com.obterex.sdk.marketing.adjust;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.marketing.BaseMarketingHelper;
import com.obterex.sdk.utils.ChannelUtil;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * This is helper that communicate with adjust SDK on android device
 */
public class ObterexAdjustHelper extends BaseMarketingHelper {

    private static final String LOG_TAG = ObterexAdjustHelper.class.getSimpleName();

    /**
     * Eager singleton, fetched by ObterexMarketing through its static getInstance.
     */
    private static final ObterexAdjustHelper instance = new ObterexAdjustHelper();

    /**
     * Storage key for the adid last reported by attribution. getAdjustId falls back to it while
     * Adjust returns none.
     */
    private static final String KEY_ADJUST_ID = "FP_MARKETING_ADJUST_ID";

    private String     appToken;
    private String     firstLaunchEventToken;
    private String     newUserEventToken;
    private boolean    isResendEventEnabled;
    /**
     * Static and shared by the attribution listener and onUserLogin. It is null until an
     * attribution with a click label arrives, and later labels overwrite it.
     */
    private static String adjustClickLabel;

    /**
     * Get the instance of ObterexAdjustHelper
     *
     * @return a shared instance for ObterexAdjustHelper
     */
    public static ObterexAdjustHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        Log.i(LOG_TAG, "adjust helper init with config data");
        // Later calls do nothing once the flag is set. A missing app_token or
        // first_launch_event_token throws JSONException to the caller before Adjust starts,
        // leaving the helper uninitialized.
        if (!isHelperInitialized()) {
            appToken = helperConfig.getString("app_token");
            firstLaunchEventToken = helperConfig.getString("first_launch_event_token");
            // Both keys are optional. Without new_user_event_token onNewUser sends nothing, and
            // without enable_resend_event the first-launch event is sent only on first launch.
            if (helperConfig.has("new_user_event_token")) {
                newUserEventToken = helperConfig.getString("new_user_event_token");
            }
            if (helperConfig.has("enable_resend_event")) {
                isResendEventEnabled = helperConfig.getBoolean("enable_resend_event");
            }
            String environment = RuntimeConstantsUtils.getEnvironment();
            // Needs a current activity as context. The environment comes from
            // RuntimeConstantsUtils.
            AdjustConfig config = new AdjustConfig(ContextUtils.getCurrentActivity(), appToken, environment);

            config.setLogLevel(LogLevel.VERBOSE);
            // Events are sent as they are tracked instead of being held in a buffer.
            config.setEventBufferingEnabled(false);
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                    Log.i(LOG_TAG, "adjustAttribution.trackerToken = " + adjustAttribution.trackerToken);
                    Log.i(LOG_TAG, "adjustAttribution.trackerName = " + adjustAttribution.trackerName);
                    Log.i(LOG_TAG, "adjustAttribution.clickLabel = " + adjustAttribution.clickLabel);
                    if(adjustAttribution.adid != null){
                        LocalStorageUtils.save(KEY_ADJUST_ID, adjustAttribution.adid);
                    }
                    if(adjustAttribution.clickLabel != null) {
                        adjustClickLabel = adjustAttribution.clickLabel;
                        // When a user is already known the label is passed on right away.
                        // Otherwise it waits in adjustClickLabel for onUserLogin.
                        if(ContextUtils.getCurrentUser().getUid() != null &&
                                ObterexSdk.marketingListener != null) {
                            ObterexSdk.marketingListener.onReceiveMarketingMessage("adjust",
                                    adjustClickLabel, ContextUtils.getCurrentUser().getUid());
                        }
                    }
                }
            });



            // When ChannelUtil yields a non-empty key for this activity, it becomes Adjust's
            // default tracker. An empty key leaves the config unchanged.
            String adjustKey = ChannelUtil.getAdjustKey(ContextUtils.getCurrentActivity(), "");
            if (!TextUtils.isEmpty(adjustKey)) {
                Log.e(LOG_TAG, "trackerToken:" + adjustKey);
                config.setDefaultTracker(adjustKey);
            }

            // Listener and tracker must be set on config before this call, since the config is
            // handed to Adjust here.
            Adjust.onCreate(config);

            this.helperConfig = helperConfig;
            helperInitialized = true;
            // Called only for its log line; the returned id is not kept.
            getAdjustId();
        }
    }

    public String getAdjustId() {
        // Adjust's own adid is preferred. While it has none, the value the listener stored earlier
        // is used, and the result is null if neither exists.
        String adid = Adjust.getAdid();
        if(adid == null) {
            adid = LocalStorageUtils.retrieve(KEY_ADJUST_ID, null);
        }
        LogUtil.e(LOG_TAG, "ADJUSTID:" + adid);
        return adid;
    }

    /**
     * Track customer event
     *
     * @param eventName
     */
    public void adjustTrackEvent(String eventName){

        Log.i(LOG_TAG, "adjust helper trace event token = " + eventName);
        // eventName is used as the Adjust event token.
        AdjustEvent adjustEvent = new AdjustEvent(eventName);
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void onPause() {
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        Adjust.onResume();
    }

    @Override
    public void onUserLogin(final String uid) {
        Log.i(LOG_TAG, "Adjust helper onUserLogin.");
        // With enable_resend_event on, every login sends the first-launch event, each time with
        // uid as fpid.
        if (ObterexSdk.isFirstLaunch() || isResendEventEnabled) {
            AdjustEvent event = new AdjustEvent(firstLaunchEventToken);
            event.addCallbackParameter("fpid", uid);
            Adjust.trackEvent(event);
        }

        // Covers attribution that arrived before a user was known. The saved label is not cleared,
        // so each later login delivers it again.
        if(uid != null && adjustClickLabel != null){

            Log.i(LOG_TAG, "Adjust helper onReceiveMarketingMessage.");
            if (ObterexSdk.marketingListener != null) {
                ObterexSdk.marketingListener.onReceiveMarketingMessage("adjust",
                        adjustClickLabel, uid);
            }
        }
    }

    @Override
    public void onNewUser(final String uid) {
        // Sent only when a token was configured. An empty uid still sends the event, just without
        // fpid.
        if (!TextUtils.isEmpty(newUserEventToken)) {
            AdjustEvent event = new AdjustEvent(newUserEventToken);
            if (!TextUtils.isEmpty(uid)) {
                event.addCallbackParameter("fpid", uid);
            }
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        Log.i(LOG_TAG, "Adjust send install referrer");
        // A new AdjustReferrerReceiver is created for each call and handed the referrer intent.
        AdjustReferrerReceiver adjustReferrerReceiver = new AdjustReferrerReceiver();
        adjustReferrerReceiver.onReceive(context, intent);
    }

    /**
     * Track customer event
     *
     * @param eventName
     * @param param
     */
    public void adjustTrackEvent(String eventName, HashMap<String, String> param){
        Log.i(LOG_TAG, "adjust helper trace event token = " + eventName + "params:" + param);
        AdjustEvent adjustEvent = new AdjustEvent(eventName);

        // A null or empty map sends the bare event. Otherwise each entry becomes a callback
        // parameter.
        if(param != null && param.size() > 0){
            Set<String> keys = param.keySet();
            for(String key : keys) {
                adjustEvent.addCallbackParameter(key, param.get(key));
            }
        }

        Adjust.trackEvent(adjustEvent);
    }
}
