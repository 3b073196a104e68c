/*
 * Wraps the Tencent QQ SDK to share content to QQ or Qzone and reports each outcome through
 * DDSdk.shareResultCallBack. Build stores the app id and application context in static fields, and
 * builder creates the one shared instance from them, so setContext must run before the first
 * builder call and later app ids have no effect. Each send method fills a fresh Bundle, and
 * doShareToQQ posts the share to the main thread, choosing QQ or Qzone by the boolean.
 * onActivityResult hands returned intents back to the SDK so the shared listener fires.
 */
package com.wellaza.ddsharelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class DDQQShare {


    private static String TAG = DDQQShare.class.getSimpleName();
    private static DDQQShare INSTANCE = null;
    //appid
    private static String mAppid;
    //tencent
    private Tencent mTencent;
    //context
    private static Context mContext;
    /**
     * Set once the Tencent instance exists; onActivityResult does nothing before then.
     */
    private boolean isUsed = false;
    /**
     * Replaced on each send; the posted runnable keeps the Bundle it was given, so a later send
     * does not change a pending one.
     */
    private Bundle params = null;

    // build
    public static class Build {

        private Build mBuild = null;

        /**
         * Each setter returns another Build, not this one; since all values live in static fields,
         * the chain still reaches builder with them set.
         */
        public Build setAppId(String appId) {
            mAppid = appId;
            if (mBuild == null) {
                mBuild = new Build();
            }
            return mBuild;
        }

        public Build setContext(Context context) {
            // Stores the application context, so no Activity is held in the static field.
            mContext = context.getApplicationContext();
            if (mBuild == null) {
                mBuild = new Build();
            }
            return mBuild;
        }


        public  DDQQShare builder() {
            // Only the first call creates the instance; later calls return it unchanged whatever
            // app id was set since.
            if(INSTANCE == null) {
                synchronized (DDQQShare.class) {
                    if(INSTANCE == null) {
                        INSTANCE = new DDQQShare(mAppid);
                    }
                }
            }
            return INSTANCE;
        }

    }


    private DDQQShare(String appid) {
        Log.e("suiyi" , "qq appid :" + appid);
        // Requires mContext to be set beforehand, otherwise this call fails on a null context.
        mTencent = Tencent.createInstance(appid , mContext.getApplicationContext());
        isUsed = true;
    }


    protected static DDQQShare getINSTANCE() {
        return INSTANCE;
    }


    /**
     * One listener serves every share and onActivityResult, mapping complete, error and cancel to
     * SUCCESS, FAIL and CANNEL for QQ.
     */
    private IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Log.e("dd qq share" , "qq 分享成功");
            DDSdk.shareResultCallBack(SDKInterface.SharePlatform.QQ , SDKInterface.ShareRespType.SUCCESS);
        }

        @Override
        public void onError(UiError uiError) {
            Log.e("dd qq share" , "qq 分享失败：" + uiError.errorMessage + ";errorcode:" + uiError.errorCode + ";errordetail:" + uiError.errorDetail);
            DDSdk.shareResultCallBack(SDKInterface.SharePlatform.QQ , SDKInterface.ShareRespType.FAIL);
        }

        @Override
        public void onCancel() {
            Log.d("dd qq share" , "qq 分享取消");
            DDSdk.shareResultCallBack(SDKInterface.SharePlatform.QQ , SDKInterface.ShareRespType.CANNEL);
        }
    };

    public void sendTextAndPic(String title , String targetUrl , String imageUrl , String content  , boolean FriendsOrCircle) {
        Activity mActivity = DDSDKCore.getInstance().getActivity();
        params = new Bundle();
        params.putInt("req_type" , 1);
        params.putString("title" , title);
        // The summary key is left out entirely when content is empty.
        if (!TextUtils.isEmpty(content)) {
            params.putString("summary", content);
        }
        params.putString("targetUrl" , targetUrl);
        params.putString("imageUrl" , imageUrl);
        String appName = mActivity.getApplicationInfo().name;
        params.putString("appName" , appName);
        doShareToQQ(params , FriendsOrCircle);
    }

    public void sendPicture(String path , boolean FriendsOrCircle) {
        Activity mActivity = DDSDKCore.getInstance().getActivity();
        // An empty or missing path logs and returns without reporting any result to DDSdk.
        if(TextUtils.isEmpty(path)) {
            Log.e(TAG , "error qq sendPicture path is null");
            return;
        }
        File  file = new File(path);
        if (!file.exists()) {
            Log.e(TAG , "error qq sendPicture path not exists");
            return;
        }
        params = new Bundle();
        params.putInt("req_type" , 5);
        params.putString("imageLocalUrl" , path);
        String appName = mActivity.getApplicationInfo().name;
        params.putString("appName" , appName);

        doShareToQQ(params , FriendsOrCircle);
    }

    /**
     * QQ takes a web page, like a video, as its default share: title, summary and target url.
     */
    public void sendWebpage(String url , String title , String description , boolean FriendsOrCircle) {
        sendTextAndPic(title , url , null , description , FriendsOrCircle);
    }

    /**
     * Like sendWebpage, a video is shared as a titled link with no image.
     */
    public void sendVideo(String url , String title , String description , boolean FriendsOrCircle) {
        sendTextAndPic(title , url , null , description , FriendsOrCircle);
    }


    private void doShareToQQ(final Bundle params , final boolean FriendsOrCircle) {
        // QQ分享要在主线程做
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // A null mTencent means nothing is shared and no result is reported; true sends to
                // QQ, false to Qzone.
                if (mTencent != null) {
                    if (FriendsOrCircle) {
                        mTencent.shareToQQ(DDSDKCore.getInstance().getActivity() , params , mIUiListener);
                    } else {
                        mTencent.shareToQzone(DDSDKCore.getInstance().getActivity() , params , mIUiListener);
                    }
                }

            }
        });

    }




    protected void onActivityResult(int requestCode , int resultCode , Intent data) {
        if (isUsed) {
            // Feeds the result to the SDK so mIUiListener gets the outcome; for request code 10100
            // with one of the three listed result codes the data also goes to handleResultData.
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
            if (requestCode == 10100) {
                if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                    Tencent.handleResultData(data, mIUiListener);
                }
            }
        }
    }





}
