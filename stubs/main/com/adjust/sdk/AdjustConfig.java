// Stand-in for the Adjust SDK (not the real one): the start settings; only "sandbox" and "production" are valid.
package com.adjust.sdk;

import android.content.Context;
import android.text.TextUtils;

public class AdjustConfig {

    final String appToken;
    final String environment;
    String defaultTracker;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    boolean isValid() {
        return !TextUtils.isEmpty(appToken) && ("sandbox".equals(environment) || "production".equals(environment));
    }

    public void setLogLevel(LogLevel logLevel) {
    }

    public void setEventBufferingEnabled(Boolean eventBufferingEnabled) {
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
    }

    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }
}
