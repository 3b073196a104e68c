package com.ixvidex.jrtt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;

/**
 * Stand-in for the game's activity (not the real one): an empty screen that forwards its lifecycle to DDSdk, as a
 * game must; the start command and the tests launch it.
 */
public class GameActivity extends Activity {

    private static final SDKInterface.CompleteCallBack DONE = () -> { };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DDSdk.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DDSdk.getInstance().onStart(this, DONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DDSdk.getInstance().onResume(this, DONE);
    }

    @Override
    protected void onPause() {
        DDSdk.getInstance().onPause(this, DONE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        DDSdk.getInstance().onStop(this, DONE);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        DDSdk.getInstance().onDestroy(this, DONE);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DDSdk.getInstance().onActivityResult(requestCode, resultCode, data, DONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DDSdk.getInstance().onNewIntent(intent, DONE);
    }
}
