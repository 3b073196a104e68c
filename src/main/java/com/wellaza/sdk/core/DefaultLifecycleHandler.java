/*
 * Supplies default Activity lifecycle hooks that do no work of their own: each hook that takes a
 * completion callback calls it at once, so the caller carries on as if the step had finished.
 * onBackPressed, onCreate and onRequestPermissionsResult have empty bodies. Both onKeyDown
 * overloads return false, which leaves the key event unconsumed. Callbacks are not null-checked,
 * so callers must pass a non-null callBack.
 */
package com.wellaza.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.wellaza.sdk.core.openApi.SDKInterface;

public class DefaultLifecycleHandler {

    public void onActivityResult(int requestCode, int resultCode, Intent data,
                                 SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onBackPressed(SDKInterface.ExitCallBack callBack) {
    }

    public void onCreate(Activity activity) {
    }

    public void onDestroy(Activity activity, SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    /**
     * The older overload only signals completion, while the ExitCallBack overload below also
     * reports which exit view to use.
     */
    @Deprecated
    public boolean onKeyDown(int keyCode, KeyEvent event, SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, SDKInterface.ExitCallBack callBack) {
        // Reports that the game shows its own exit view, so the channel exit view is never
        // requested by default.
        callBack.onGameHasExitView();
        return false;
    }

    public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onPause(Activity activity, SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
    }

    public void onRestart(Activity activity, SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onResume(Activity activity, SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onStart(Activity activity, SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onStop(Activity activity, SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }
}
