/*
 * Launch activity that starts the SDK and then hands off to the host app's own activity. Channel
 * id 11 is the only one that runs initialization here; every channel first passes this activity to
 * DDSdk.onCreate. If init is already recorded as done it jumps at once. Otherwise it registers an
 * init callback and calls ddOpenInit. Success, failure and a thrown exception each record the init
 * state in DDSDKCore, close this activity and fire the same jump intent.
 */
package com.wellaza.sdk.core.splashActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.util.LogUtil;

public class DDSDKSplashActivity extends Activity {
    
    /**
     * Base action; every jump appends "." and the package name, so each host app needs its own
     * intent-filter entry.
     */
    private static final String JUMP_ACIVITY_ACTION = "com.wellaza.sdk.jump.activity.action";
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before content is added; no content view is ever
        // set here.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        // Runs before the channel check, so it happens for every channel, not only channel 11.
        DDSdk.getInstance().onCreate(this);//其他渠道也要调用
        // For any other channel id, onCreate ends after the DDSdk.onCreate call and the activity
        // stays open.
        if(DDSdk.getInstance().getChannelId() == 11){
            // True only after an earlier initSucceed stored it, so a second launch skips init and
            // jumps straight on.
            if (DDSDKCore.getInstance().isDDSdkInited()){
                //重复初始化
                finish();
                // finish() only marks the activity to close, so startActivity still runs from this
                // context afterwards.
                startActivity(new Intent(String.format(JUMP_ACIVITY_ACTION+".%s",getPackageName())));
            }else {
                // Registered before ddOpenInit below, so the callback is in place when init
                // reports its result.
                DDSdk.getInstance().ddOpenRegisterInitCallBack(new SDKInterface.InitCallBack() {

                    @Override
                    public void LogoutFailed(String msg) {

                    }

                    @Override
                    public void LogoutSucceed() {
                        Log.e("DDOneSDK", "DDApplication LogoutSucceed");
                    }

                    @Override
                    public void commonCallBack(String msg) {

                    }

                    @Override
                    public void initFailed(String msg) {
                        LogUtil.e("DDOneSDK", "splash initFailed");
                        // Storing false keeps the check above failing, so the next launch of this
                        // activity retries init.
                        DDSDKCore.getInstance().setDDSdkInitState(false);
                        finish();
                        Intent intent = new Intent();
                        // The action is the base action plus "." plus the package name, e.g.
                        // package "a.b" gives "com.wellaza.sdk.jump.activity.action.a.b". The
                        // target activity must declare it in an intent filter.
                        intent.setAction(String.format(JUMP_ACIVITY_ACTION+".%s",getPackageName()));
                        Log.e("suiyi","packagename:"+getPackageName());
                        startActivity(intent);
                    }

                    @Override
                    public void initSucceed(String msg) {
                        LogUtil.e("DDOneSDK", "splash initSucceed");
                        // Storing true makes the next onCreate take the already-initialized branch
                        // and jump without calling ddOpenInit.
                        DDSDKCore.getInstance().setDDSdkInitState(true);
                        finish();
                        Intent intent = new Intent();
                        intent.setAction(String.format(JUMP_ACIVITY_ACTION+".%s",getPackageName()));
                        Log.e("suiyi","packagename:"+getPackageName());
                        startActivity(intent);
                    }

                    @Override
                    public void switchAccount(boolean isSuccess, String uid, String session, String msg) {

                    }
                });
                // A thrown exception records the failed state and jumps as initFailed does.
                try {
                    DDSdk.getInstance().ddOpenInit();
                } catch (Exception e) {
                    e.printStackTrace();
                    DDSDKCore.getInstance().setDDSdkInitState(false);
                    finish();
                    startActivity(new Intent(String.format(JUMP_ACIVITY_ACTION+".%s",getPackageName())));
                }
            }
        }
    }
}
