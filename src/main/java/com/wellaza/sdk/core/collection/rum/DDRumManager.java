/*
 * Singleton front end for RUM (real-user monitoring) tracing. initialize() reads the RUM config,
 * sets up sampling and the network snapshot, and creates the event queue. Until it succeeds, every
 * trace method does nothing. App lifecycle changes, network switches and HTTP service timings are
 * turned into named RumEventTrace events and traced. traceEvent() filters events through
 * RumSampler and passes the survivors to the queue. flush() forces the queue to send whatever it
 * holds.
 */
package com.wellaza.sdk.core.collection.rum;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.collection.rum.trace.RumEventTrace;
import com.wellaza.sdk.core.collection.rum.trace.RumTraceEvent;

import java.util.HashMap;

import org.json.JSONObject;

public class DDRumManager {
    /**
     * Created eagerly in the static block, so getInstance() never returns null.
     */
    private static final DDRumManager instance;
    private static final String LOG_TAG;
    /**
     * Set to true only after every required config key has been read and the queue has been built.
     * The trace methods check it before building any event.
     */
    private boolean mIsInit;
    /**
     * Holds the events that traceEvent accepts. Each successful initialize() replaces it with a
     * new queue.
     */
    private RumEventQueue eventQueue;

    static {
        LOG_TAG = DDRumManager.class.getSimpleName();
        instance = new DDRumManager();
    }

    public DDRumManager() {
        this.mIsInit = false;
    }

    public static DDRumManager getInstance() {
        return instance;
    }

    public void appBackGround() {
        if (mIsInit) {
            RumEventTrace et = new RumEventTrace("app_background");
            et.trace();
        }
    }

    public void appForeGround() {
        if (mIsInit) {
            RumEventTrace et = new RumEventTrace("app_foreground");
            et.trace();
        }
    }

    /**
     * Does nothing if initialize() has never reached the point of creating the queue.
     */
    public void flush() {
        if (eventQueue != null) {
            eventQueue.flush();
        }
    }

    /**
     * Most failures are caught and logged here instead of being thrown. A missing required key or
     * a null config ends in the catch block, and mIsInit keeps its earlier value.
     */
    public void initialize(JSONObject config) throws Exception {
        // A null config is only logged at this point. The config.getString call below then throws,
        // and the catch block reports "initialize failed".
        if (config == null) {
            Log.e(LOG_TAG, "RUM module initialize failed config ==null");
        }
        try {
            String appId = config.getString("rum_app_id");
            String appTag = config.getString("rum_app_tag");
            String appKey = config.getString("rum_app_key");
            String version = config.getString("rum_version");
            String logServerUrl = config.getString("log_server_url");

            // A threshold of 1 makes RumEventQueue send each event as soon as it is enqueued,
            // because the queue size reaches 1 on the first add.
            int cacheThreshold = 1;
            if (config.has("cache_threshold")) {
                cacheThreshold = config.getInt("cache_threshold");
            }

            // optJSONObject returns null when "sampling" is absent. RumSampler then keeps its
            // earlier settings but still recomputes its sampled-out decision.
            JSONObject samplerConfig = config.optJSONObject("sampling");
            RumSampler.getInstance().configure(samplerConfig);

            // Takes the current network snapshot now, so service_monitoring events have a network
            // state before any connectivity broadcast arrives.
            NetworkChangeReceiver.initialize(DDSDKCore.getInstance().getContext());
            // Once only: the settings file and the server config may both initialize RUM.
            if (!mIsInit) {
                // Guarded by mIsInit so that a second initialize() call does not register a second
                // receiver. Two receivers would report every network switch twice.
                DDSDKCore.getInstance().getContext().registerReceiver(new NetworkChangeReceiver(),
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            eventQueue = new RumEventQueue(appId, appTag, appKey, version, logServerUrl, cacheThreshold);
            mIsInit = true;
        } catch (Exception e){
            e.printStackTrace();
            Log.e(LOG_TAG, "RUM module initialize failed");
        }
    }

    /**
     * Called by NetworkChangeReceiver with the type names of the old and the new network.
     */
    public void onNetworkChange(String sourceType, String targetType) {
        if (mIsInit) {
            Log.i(LOG_TAG, "Network changed: " + sourceType + "-->" + targetType);
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("source_state", sourceType);
            properties.put("current_state", targetType);
            RumEventTrace et = new RumEventTrace("network_switch", properties);
            et.trace();
        }
    }

    /**
     * The null check on eventQueue covers a trace that arrives while the manager is not set up.
     * Events named "app_crash_event" bypass the sampler, so crashes are queued even when the
     * device is sampled out.
     */
    public void traceEvent(RumTraceEvent event) {
        if (mIsInit && eventQueue != null) {
            if (RumSampler.getInstance().shouldTrace(event) || (!TextUtils.isEmpty(event.eventName) && event.eventName.equals("app_crash_event"))) {
                Log.e(LOG_TAG, "RUM module traceEvent");
                eventQueue.enqueueEvent(event);
            }
        }
    }

    /**
     * Records one HTTP call as a service_monitoring event. The current network type is taken from
     * NetworkChangeReceiver's stored snapshot.
     */
    public void traceServiceMonitoring(
            String serviceName,
            String httpUrl,
            String httpState,
            int reqCostTimeMs,
            int reqLength,
            int respLength) {
        if (mIsInit) {
            HashMap<String, Object> properties = new HashMap<>();

            properties.put("service_name", serviceName);
            properties.put("http_url", httpUrl);
            properties.put("http_status", httpState);
            properties.put("http_latency", reqCostTimeMs);
            properties.put("request_size", reqLength);
            properties.put("response_size", respLength);
            properties.put("current_state", NetworkChangeReceiver.getCurrentNetworkType());

            RumEventTrace et = new RumEventTrace("service_monitoring", properties);
            et.trace();
        }
    }

    /**
     * Same event as the shorter overload, with added keys for the target user, request id, game
     * server id and the two timestamps.
     */
    public void traceServiceMonitoring(
            String serviceName,
            String httpUrl,
            String httpState,
            int reqCostTimeMs,
            int reqLength,
            int respLength,
            String targetUid,
            String reqId,
            String gameId,
            long reqServerTimespan,
            long reqClientTimespan) {
        if (mIsInit) {
            HashMap<String, Object> properties = new HashMap<>();

            properties.put("service_name", serviceName);
            properties.put("http_url", httpUrl);
            properties.put("http_status", httpState);
            properties.put("http_latency", reqCostTimeMs);
            properties.put("request_size", reqLength);
            properties.put("response_size", respLength);
            properties.put("current_state", NetworkChangeReceiver.getCurrentNetworkType());
            properties.put("target_user_id", targetUid);
            properties.put("req_id", reqId);
            properties.put("gameserver_id", gameId);
            properties.put("request_ts", reqServerTimespan);
            properties.put("received_ts", reqClientTimespan);

            RumEventTrace et = new RumEventTrace("service_monitoring", properties);
            et.trace();
        }
    }
}
