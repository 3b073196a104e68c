/*
 * Handles the push-reback broadcast. It reads the optional push_back_data extra, then reports it
 * through BiTraceManager if the SDK is initialised, or saves it with LocalStorageUtils if not.
 * Either way it then starts this app's launch intent.
 */
package com.wellaza.sdk.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.util.LocalStorageUtils;

public class CommonReceiver extends BroadcastReceiver {
    private static String TAG = CommonReceiver.class.getSimpleName();
    public static final String ACTION_WELLAZA_PUSH_REBACK = "com.wellaza.pushReback.event";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG,"CommonReceiver");
        // Any other action is ignored, and the app is not launched.
        if(action.equals(ACTION_WELLAZA_PUSH_REBACK)) {
            Log.d(TAG,"ACTION_WELLAZA_PUSH_REBACK");
            // Stays null when the extra is absent, and that null is then traced or saved as is.
            String extra = null;
            if (intent.hasExtra("push_back_data")) {
                extra = intent.getStringExtra("push_back_data");
                Log.d(TAG, "extra:" + extra);
            }
            if(DDSDKCore.getInstance().isDDSdkInited()) {
                BiTraceManager.getInstance().traceCustome("push_reback",extra);
                Log.d(TAG,"bi extra:" + extra);
            } else {
                LocalStorageUtils.save("push_reback", extra);
                Log.d(TAG,"bi extra save");
            }
            // Reopens this package through its launcher intent once the data is recorded.
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        }
    }
}
