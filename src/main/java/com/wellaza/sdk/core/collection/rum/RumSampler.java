/*
 * Decides which RUM events get traced. configure() loads the sample rate and four name lists, then
 * fixes a sampled-out decision for the device. That decision is stored locally and redrawn only
 * when the rate changes. shouldTrace() applies the user blacklist first, then the event, service
 * and user whitelists. Only an event that matches none of these falls back to the device-wide
 * sampled-out decision.
 */
package com.wellaza.sdk.core.collection.rum;

import com.wellaza.sdk.core.collection.rum.trace.RumTraceEvent;
import com.wellaza.sdk.core.util.LocalStorageUtils;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class RumSampler {
    private static final String LOG_TAG = RumSampler.class.getSimpleName();
    private static final RumSampler INSTANCE = new RumSampler();

    private double sampleRate = 1.0;
    /**
     * A null list means "no list", which is different from an empty list. Each configure() call
     * replaces all four lists.
     */
    private ArrayList<String> eventWhiteList = null;
    private ArrayList<String> serviceNameWhiteList = null;
    private ArrayList<String> userWhiteList = null;
    private ArrayList<String> userBlackList = null;

    /**
     * Stays false until configure() runs, so every event is traced before then.
     */
    private boolean isSampledOut = false;

    /**
     * Counts digits after the decimal point in Double.toString's form. For example, 0.25 becomes
     * "0.25" and gives 2, while 1.0 becomes "1.0" and gives 1.
     */
    private int countDecimals(double num) {
        String numStr = Double.toString(num);
        int i = numStr.indexOf(".");
        return (i < 0) ? 0 : numStr.length() - i - 1;
    }

    public static RumSampler getInstance() {
        return INSTANCE;
    }

    /**
     * A null array gives null rather than an empty list, so a missing key leaves that rule
     * switched off.
     */
    private ArrayList<String> parseList(JSONArray list) {
        ArrayList<String> parsedList = null;
        if (list != null) {
            parsedList = new ArrayList<>();
            for (int i = 0; i < list.length(); ++i) {
                String item = list.optString(i);
                if (item != null) {
                    parsedList.add(item);
                }
            }
        }
        return parsedList;
    }

    /**
     * Example: rate 0.25 has 2 decimals, so 100 samples. The draw is 1 to 100, and the device is
     * sampled out when the draw exceeds 25, which is about 75% of devices. A rate of 1.0 gives 10
     * samples, and no draw can exceed 10.
     */
    private boolean shouldSampleOut() {
        boolean isSampled = LocalStorageUtils.retrieveBoolean("rum_is_sampled_out", false);
        float prevRate = LocalStorageUtils.retrieveFloat("rum_sample_rate", 1.0f);
        // Keep the stored decision unless the configured rate has changed.
        if (prevRate == (float)sampleRate) {
            return isSampled;
        }
        int significantDigits = this.countDecimals(sampleRate);
        int numOfSamples = (int)Math.pow(10, significantDigits);
        Random random = new Random();
        // nextInt(n) returns 0 to n-1, so adding 1.0 makes the draw run from 1 to n.
        if ((1.0 + random.nextInt(numOfSamples)) > numOfSamples * sampleRate) {
            isSampled = true;
        } else {
            isSampled = false;
        }
        // The decision and the rate are stored together, so the next configure() with an unchanged
        // rate reuses this result instead of drawing again.
        LocalStorageUtils.save("rum_is_sampled_out", isSampled);
        LocalStorageUtils.save("rum_sample_rate", (float)sampleRate);

        return isSampled;
    }

    /**
     * When "sample_rate" is absent, the previous rate is kept. The lists are always reset from the
     * new config. The sampled-out decision is recomputed even when the config is null.
     */
    public void configure(JSONObject samplingConfig) throws Exception {
        if (samplingConfig != null) {
            if (samplingConfig.has("sample_rate")) {
                sampleRate = samplingConfig.optDouble("sample_rate", 1.0);
            }
            eventWhiteList = parseList(samplingConfig.optJSONArray("event_white_list"));
            serviceNameWhiteList = parseList(samplingConfig.optJSONArray("service_name_white_list"));
            userWhiteList = parseList(samplingConfig.optJSONArray("user_white_list"));
            userBlackList = parseList(samplingConfig.optJSONArray("user_black_list"));
        }
        isSampledOut = shouldSampleOut();
    }

    public boolean shouldTrace(RumTraceEvent traceEvent) {
        boolean shouldTrace = true;
        // If an event lacks attributes or properties, the lists are skipped entirely and only the
        // sampled-out decision applies.
        if (traceEvent.getAttributes() != null && traceEvent.getProperties() != null) {
            // optString returns an empty string for a missing key, so the isEmpty checks below
            // stop an absent value from matching a list.
            String userId = traceEvent.getAttributes().optString("user_id");

            // The blacklist is checked before any whitelist, so a blacklisted user is never
            // traced, even for whitelisted events.
            if (userBlackList != null && !userId.isEmpty() && userBlackList.contains(userId)) {
                shouldTrace = false;
            } else {
                String eventName = traceEvent.getAttributes().optString("event");
                if (eventWhiteList != null && !eventName.isEmpty() && eventWhiteList.contains(eventName)) {
                    shouldTrace = true;
                } else {
                    String serviceName = traceEvent.getProperties().optString("service_name");
                    if (serviceNameWhiteList != null && !serviceName.isEmpty() && serviceNameWhiteList.contains(serviceName)) {
                        shouldTrace = true;
                    } else {
                        if (userWhiteList != null && !userId.isEmpty() && userWhiteList.contains(userId)) {
                            shouldTrace = true;
                        } else {
                            if (isSampledOut) {
                                shouldTrace = false;
                            }
                        }
                    }
                }
            }
        } else if (isSampledOut) {
            shouldTrace = false;
        }

        return shouldTrace;
    }
}
