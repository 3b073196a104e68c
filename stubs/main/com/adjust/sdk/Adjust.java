// Stand-in for the Adjust SDK (not the real one): no Adjust server here; sessions and events are recorded in
// the log under the tag "Adjust", and no adid is ever assigned.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    static final String TAG = "Adjust";

    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        if (!adjustConfig.isValid()) {
            Log.e(TAG, "invalid config: app token " + adjustConfig.appToken + ", environment " + adjustConfig.environment);
            return;
        }
        config = adjustConfig;
        Log.i(TAG, "start " + config.appToken + " " + config.environment
                + (config.defaultTracker == null ? "" : " tracker " + config.defaultTracker));
    }

    public static String getAdid() {
        return null;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e(TAG, "event " + event.eventToken + " dropped: not started");
            return;
        }
        Log.i(TAG, "event " + event.eventToken + " " + event.callbackParameters);
    }

    public static void onResume() {
        if (config != null) {
            Log.i(TAG, "resume");
        }
    }

    public static void onPause() {
        if (config != null) {
            Log.i(TAG, "pause");
        }
    }
}
