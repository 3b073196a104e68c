/*
 * Shares text, pictures, videos and web pages to WeChat through one process-wide instance. Build
 * gathers the app id and application context into static fields, and builder() creates the
 * instance from them once; its constructor creates the WeChat API with that id and registers it.
 * Each send method wraps its content in a WXMediaMessage and passes it, with a type label, to
 * doShareToWX. That method checks that WeChat is installed and then sends the request to a
 * friend's chat or to the timeline.
 */
package com.wellaza.ddsharelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Process-wide wrapper over the WeChat share API. A missing WeChat app is reported through
 * DDSdk.shareResultCallBack at once; WeChat's own reply arrives in WXEntryActivity.onResp.
 */
public class DDWXShare {


    private static String TAG = DDWXShare.class.getSimpleName();
    private static DDWXShare INSTANCE = null;
    private static final int THUMB_SIZE = 150;
    //appid
    private static String mAppid;
    //wechat api
    private IWXAPI mWXApi;
    //context
    private static Context mContext;

    // build
    public static class Build {

        /**
         * The setters write the outer class's static mAppid and mContext, as in DDQQShare.Build.
         */
        private Build mBuild = null;

        public Build setAppId(String appId) {
            mAppid = appId;
            if (mBuild == null) {
                // The setter returns a fresh Build rather than this one, but the values live in
                // static fields, so a chained call such as setAppId(id).setContext(ctx).builder()
                // still sees both.
                mBuild = new Build();
            }
            return mBuild;
        }

        public Build setContext(Context context) {
            // Only the application context is kept, because the static field outlives any single
            // activity that might be passed in.
            mContext = context.getApplicationContext();
            if (mBuild == null) {
                mBuild = new Build();
            }
            return mBuild;
        }

        /**
         * setContext must be called before the first builder() call. Once the instance exists,
         * later app ids and contexts are ignored.
         */
        public DDWXShare builder() {
            if (INSTANCE == null) {
                // The second null check inside the lock means that when two threads race past the
                // first check, only one of them constructs the instance.
                synchronized (DDWXShare.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new DDWXShare(mAppid);
                    }
                }
            }
            return INSTANCE;
        }

    }


    private DDWXShare(String appid) {
        mWXApi = WXAPIFactory.createWXAPI(mContext , appid);
        mWXApi.registerApp(appid);
    }


    public void sendText(String text , boolean FriendsOrCircle) {
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        // The text also goes into the description, so the same words are set both on the text
        // object and as the message description.
        msg.description = text;
        doShareToWX(msg , "text" , FriendsOrCircle);
    }

    public void sendPicture(String path , boolean FriendsOrCircle) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            Log.e(TAG , "error wechat sendPicture path not exists:" + path);
            return;
        }
        // decodeFile gives null for a file that isn't a decodable image, and sendBitmap then stops
        // there.
        sendBitmap(BitmapFactory.decodeFile(path) , FriendsOrCircle);
    }

    public void sendPicture(int resId , boolean FriendsOrCircle) {
        // A resource that isn't a bitmap decodes to null and is dropped by sendBitmap in the same
        // way.
        sendBitmap(BitmapFactory.decodeResource(mContext.getResources() , resId) , FriendsOrCircle);
    }

    /**
     * A picture that can't be decoded returns without sharing and without any result callback.
     */
    private void sendBitmap(Bitmap bmp , boolean FriendsOrCircle) {
        if (bmp == null) {
            Log.e(TAG , "error wechat sendPicture picture can't be decoded");
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
        // The thumbnail is always 150 by 150 whatever the picture's shape, so a 300×600 picture is
        // scaled to half its width and a quarter of its height, and appears stretched.
        msg.setThumbImage(Bitmap.createScaledBitmap(bmp , THUMB_SIZE , THUMB_SIZE , true));
        doShareToWX(msg , "img" , FriendsOrCircle);
    }

    public void sendVideo(String url , String title , String description , boolean FriendsOrCircle) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = description;
        doShareToWX(msg , "video" , FriendsOrCircle);
    }

    public void sendWebpage(String url , String title , String description , boolean FriendsOrCircle) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = description;
        doShareToWX(msg , "webpage" , FriendsOrCircle);
    }


    /**
     * true shares to a friend's chat (session), false to the timeline.
     */
    private void doShareToWX(WXMediaMessage msg , String type , boolean FriendsOrCircle) {
        if (!mWXApi.isWXAppInstalled()) {
            Log.e(TAG , "wechat is not installed");
            DDSdk.shareResultCallBack(SDKInterface.SharePlatform.WECHART , SDKInterface.ShareRespType.WECHAT_UNINSTALL);
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type label followed by the current milliseconds, for example
        // "img" plus the clock value. Two shares of the same type in the same millisecond would
        // therefore carry the same transaction.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = FriendsOrCircle ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mWXApi.sendReq(req);
    }

}
