package com.helpshift;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Helpshift customer-support SDK (not the real one): install keeps the app's keys,
 * the FAQ and conversation screens are only logged, and as no support agent stands behind it no
 * reply ever waits unread, so the unread count is 0.
 */
public class Core {

    public interface UnreadCountListener {
        void onUnreadCount(int count);
    }

    private static final String TAG = "Helpshift";
    private static String sAppId;

    public static void install(Context context, String apiKey, String domain, String appId) {
        sAppId = appId;
        Log.i(TAG, "install " + appId + " at " + domain);
    }

    public static void showFAQs(Activity activity) {
        Log.i(TAG, "FAQs of " + sAppId);
    }

    public static void showConversation(Activity activity) {
        Log.i(TAG, "conversation of " + sAppId);
    }

    public static void requestUnreadCount(boolean fromServer, UnreadCountListener listener) {
        listener.onUnreadCount(0);
    }
}
