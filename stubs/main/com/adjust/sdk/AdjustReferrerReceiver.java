// Stand-in for the Adjust SDK (not the real one): records the install referrer in the log under "Adjust".
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdjustReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(Adjust.TAG, "referrer " + intent.getStringExtra("referrer"));
    }
}
