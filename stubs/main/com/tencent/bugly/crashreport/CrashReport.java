package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Bugly crash-report SDK (not the real one): it keeps the settings DDBugly hands it
 * and logs them under the tag "CrashReport"; it reports nowhere.
 */
public class CrashReport {

    private static final String TAG = "CrashReport";

    public static class UserStrategy {
        private String packageName;
        private String version;
        private String channel;
        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public void setAppPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setAppVersion(String version) {
            this.version = version;
        }

        public void setAppChannel(String channel) {
            this.channel = channel;
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.i(TAG, "init appId=" + appId + " debug=" + debug + " package=" + strategy.packageName
                + " version=" + strategy.version + " channel=" + strategy.channel
                + " uploadProcess=" + strategy.uploadProcess);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "userId=" + userId);
    }
}
