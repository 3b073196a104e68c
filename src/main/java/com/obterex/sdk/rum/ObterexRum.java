/*
 * Wraps a RUM manager as an SDK module and hands out one shared instance through getInstance.
 * initialize passes the module config to the manager. The config and the initialized flag are
 * recorded only if that call returns normally. onStop flushes the manager, while onResume and
 * onPause do nothing.
 */
package com.obterex.sdk.rum;

import android.util.Log;

import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.obterex.sdk.BaseModule;

import org.json.JSONObject;

public class ObterexRum extends BaseModule {
    private static final String LOG_TAG = ObterexRum.class.getSimpleName();
    /**
     * Created eagerly when the class loads. The constructor is public, so other instances can
     * still exist.
     */
    private static final ObterexRum instance = new ObterexRum();

    /**
     * String keys for RUM event types. The constant names are kept as they stand.
     */
    public class RumType {
        public static final String FOREGRAOUND_EVENT         = "app_foreground";
        public static final String BACKGRAOUND_EVENT         = "app_background";
        public static final String NETWORK_EVENT             = "network_switch";
        public static final String CRASH_EVENT               = "app_crash_event";
        public static final String SERVER_MONITORIN_EVENT    = "service_monitoring";
    }

    public static ObterexRum getInstance() {
        return instance;
    }

    public ObterexRum() {

    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {
        // Once initialization has succeeded, later calls skip all work.
        if (!isModuleInitialized()) {
            try {
                DDRumManager.getInstance().initialize(moduleConfig);
                // Reached only if the manager accepted the config. A failure is caught and logged
                // below and not rethrown, so the flag stays false and a later call tries again.
                this.moduleConfig = moduleConfig;
                moduleInitialized = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "RUM module initialize failed");
            }
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        Log.e(LOG_TAG, "RUM module onStop");
        // Pending RUM data is pushed out whenever the host stops.
        DDRumManager.getInstance().flush();
    }
}
