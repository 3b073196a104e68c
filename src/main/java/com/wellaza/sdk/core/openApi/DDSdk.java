/*
 * Game-facing SDK facade that channel integrations extend: each ddOpen* entry point checks
 * preconditions, drives the shared DDSDKCore singleton, and calls channel hooks such as ddInit,
 * ddLogin, ddPay, ddLogOut and ddExit, forwarding their results to callbacks the game registered.
 * The order of calls matters: contextInited must set the static mSDKCore first, because most
 * methods dereference it unchecked. ddOpenRegisterInitCallBack must come before ddOpenInit,
 * because mInitCallBack is called without a null check. Init runs core Init, then readConfig, then
 * sets up BI, RUM, helpshift, share and push from the "common" config, then channel ddInit, then
 * tryFlash, and only then reports initSucceed. Login and pay follow the same pattern: channel or
 * core step first, then platform bookkeeping and analytics, then the game callback.
 */
package com.wellaza.sdk.core.openApi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellaza.ddsharelib.DDShareSDK;
import com.wellaza.sdk.core.AbstractSdk;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.InternationlApi;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.customer.CustomerSupport;
import com.wellaza.sdk.core.customer.Delegate;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.ClassLoader;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.NetWorkUtil;
import com.wellaza.sdk.core.util.PermissionUtil;
import com.wellaza.sdk.core.util.ReflectUtil;
import com.wellaza.sdk.core.util.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SDK 接入抽象类
 * One SDK初始化、登录、支付等方法均封装在内，One SDK具体接入应继承此类。
 * 此类主要支持游戏逻辑和 One SDK 基本信息接口数据交互
 */
public abstract class DDSdk extends AbstractSdk implements Proguard
{

    private final static String TAG = "ddOneSDK--" + DDSdk.class.getName();

    //flash 检测时timer的检测时间
    private static final int FLASH_TIMER_TIME_MILLISECEND = 3000;

    /**
     * Splash image names are looked up only in the root of the APK assets. The base portrait or
     * landscape image is used when the screen ratio falls outside both ratio bands, or when the
     * ratio-specific image is missing.
     */
    private static final String FLASH_PIC_LANDSCAPE       = "common_flash_landscape.png";
    private static final String FLASH_PIC_PORTRAIT        = "common_flash_portrait.png";

    private static final String FLASH_PIC_LANDSCAPE_16x9  = "common_flash_landscape_16x9.png";
    private static final String FLASH_PIC_PORTRAIT_16x9    = "common_flash_portrait_16x9.png";

    private static final String FLASH_PIC_LANDSCAPE_18x9  = "common_flash_landscape_18x9.png";
    private static final String FLASH_PIC_PORTRAIT_18x9    = "common_flash_portrait_18x9.png";


    /**
     * Volatile so that getInstance's double-checked locking never hands another thread a partly
     * constructed instance.
     */
    private volatile static DDSdk instance = null;

    //channel sdk 内部回调
    protected volatile SDKInterface.InitCallBack mInitCallBack;


    /**
     * Overwritten by every ddOpenLogin call. The nested login callbacks read this field when they
     * fire, not when they were created, so a second login started before the first finishes also
     * receives the first one's result.
     */
    protected SDKInterface.LoginCallBack mLoginCallBack;

    /**
     * Overwritten by every ddOpenPay call. Early rejections in ddOpenPay use the payCallBack
     * parameter, but every later result goes through this field, so a newer pay call also receives
     * the older call's outcome.
     */
    protected SDKInterface.PayCallBack mPayCallBack;


    /**
     * Static although it is set through the instance method ddOpenRegisterShareCallBack, so the
     * static shareResultCallBack can forward results without an instance; the last registration
     * wins.
     */
    protected static volatile SDKInterface.ShareResultCallBack mShareCallBack;


    /**
     * Stays null until contextInited runs. Only ddOpenGameServerIn and ddOpenGameServerOut guard
     * against null; every other use throws if contextInited was skipped.
     */
    private static DDSDKCore mSDKCore;

    /**
     * Starts as UI and changes only through setLoginType; subclasses read it through getLoginType.
     */
    private LoginType mLoginType = LoginType.UI;


    /**
     * Maps a method name to the fully qualified class name allowed to run it.
     * ddOpenIsMethodSupported needs an exact match of both, and a null or empty map means nothing
     * is supported.
     */
    public HashMap<String,String> mSupportMethods;


    /**
     * Protected so that games obtain the object through getInstance, which builds it via the dex
     * ClassLoader, rather than constructing it directly.
     */
    protected DDSdk()
    {
    }

    /**
     * Must run before any other member here is used, because it sets the static mSDKCore they rely
     * on and gives the core singleton the context that getInstanceImpl later uses to load the dex.
     */
    public static void contextInited(Context context){
        mSDKCore = DDSDKCore.getInstance();
        mSDKCore.setContext(context);
    }

    /**
     * dd open uid登陆
     */
    private void ddOpenUser(SDKInterface.OpenUserCallBack callBack){
        mSDKCore.openUserLogin(callBack);
    }

    public static Activity getActivity(){
        return mSDKCore.getActivity();
    }
    /**
     * 获取dd onesdk实例,懒加载实现单例模式
     */
    public static DDSdk getInstance()
    {
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, stops two racing threads from both loading the dex and creating two instances.
        if (instance == null)
        {
            synchronized (DDSdk.class)
            {
                if (instance == null)
                {
                    instance = getInstanceImpl();
                }
            }
        }

        return instance;
    }

    /**
     * 加载dex并获取渠道可以调用的对象
     */
    private static DDSdk getInstanceImpl()
    {
        // Loads the dex with the core's stored context, so contextInited must already have run;
        // the returned object is whatever ClassLoader.loadClass yields for DDSdk.
        ClassLoader.getInstance().loadDex(DDSDKCore.getInstance().getContext());
        return ClassLoader.getInstance().loadClass(DDSdk.class);
    }

    /**
     * Lists only the top level of the assets ("") and compares each entry with the trimmed name
     * exactly, so an image in a subfolder is never found. It returns false on IOException, logs
     * every asset name, and re-lists on each call, so tryFlash may list the assets twice.
     */
    private boolean isFileExists(String fileName){
        boolean isExits = false;
        AssetManager am = DDSDKCore.getInstance().getContext().getAssets();
        try {
            String fileNames[] = am.list("");
            for (int i = 0;i < fileNames.length ;i++){
                LogUtil.e(TAG,fileNames[i]);
                if (fileNames[i].equals(fileName.trim()))
                {
                    isExits = true;
                    System.out.println(fileName + "存在");
                    return isExits;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(fileName + "不存在");
            return isExits;
        }
        System.out.println(fileName + "不存在");
        return isExits;
    }
    public static void setDebug(boolean isDebug){
        mSDKCore.setDebug(isDebug);
    }

    public static void setRemoteUrl(String passportUrl, String paymentUrl){
        RemoteManager.getInstance().setRemotUrl(passportUrl,paymentUrl);
    }

    /**
     * 分享结果回调，转发给已注册的分享回调
     */
    public static void shareResultCallBack(SDKInterface.SharePlatform type, SDKInterface.ShareRespType errCode) {
        // When no share callback is registered, the result is only logged and then dropped.
        if(mShareCallBack != null){
            LogUtil.e(TAG,"share callback is not null");
            mShareCallBack.onResp(type, errCode);
        }else{
            LogUtil.e(TAG,"share callback is null");
        }
    }

    /**
     * 获取渠道名称
     */
    public abstract String ddGetChannelName();

    /**
     * 判断onesdk是否初始化，在需要时可调用此方法先判断下状态，进行其他 One SDK API 接口调用。
     */
    public boolean ddOpenCheckInit()
    {
        return mSDKCore.isDDSdkInited();
    }

    /**
     *
     * 判断onesdk是否登录，在需要时可调用此方法先判断下状态，进行其他 One SDK API 接口调用。
     */
    public boolean ddOpenCheckLogin()
    {
        return mSDKCore.isLogin();
    }

    /**
     * 检查渠道sdk是否支持此方法,影子函数调用时使用
     *
     * @param methodName
     *            方法名称
     * @param methodPath
     *            调用具体方法的类名
     */
    public boolean ddOpenIsMethodSupported(String methodName, String methodPath)
    {
        // Stays false unless the map holds methodName with a value equal to methodPath. A name
        // registered under another class, or a null methodPath, is rejected.
        boolean isSupported = false;
        if (mSupportMethods != null && mSupportMethods.size() > 0)
        {
            String className = mSupportMethods.get(methodName);
            isSupported = className != null && className.equals(methodPath);
        }
        return isSupported;
    }

    /**
     * SDK注销接口，游戏直接调用该方法即可，成功后会回调到LogoutSucceed方法。
     */
    public void ddOpenLogOut()
    {
        // On success the core logout runs before the game hears LogoutSucceed, so ddOpenCheckLogin
        // already reflects the logout inside the game's callback.
        ddLogOut(new SDKInterface.LogoutCallBack() {
            @Override
            public void failed(String msg) {
                mInitCallBack.LogoutFailed(msg);
            }

            @Override
            public void succeed() {
                mSDKCore.LogOut();
                mInitCallBack.LogoutSucceed();
            }
        });
    }

    /**
     * One SDK 初始化；已初始化时直接尝试显示flash，否则先初始化基本服务和配置，再初始化渠道sdk
     */
    public void ddOpenInit() {

        // Read before ddInitSupportMethods so that a repeat call is detected. On a repeat the
        // config and channel init are skipped, but the splash is shown again and initSucceed is
        // reported again.
        boolean isInited = mSDKCore.isDDSdkInited();

        ddInitSupportMethods();


        /*****************查询flash是否存在并显示flash begin********************/

        if(isInited) {
            // Repeat init goes straight to the splash, which then reports initSucceed because the
            // platform state is already true.
            LogUtil.e(TAG,"isChannelInited call tryFlash");
            tryFlash();
            return;
        }
        /*****************查询flash是否存在并显示flash end********************/

        int appId = AppInfo.getInstance().getAppId();
        // Validated on the next line: an app id of 0 or an empty key throws before core init
        // starts, so no init callback fires at all.
        String appkey = AppInfo.getInstance().getAppKey();


        boolean isDebug = AppInfo.getInstance().isDebug();

        if (appId == 0 || TextUtils.isEmpty(appkey)) {
            throw new RuntimeException("app id or app key is null");
        }
        // Copies AppInfo's debug flag into the core before Init; the config step below reads it
        // back from the core to choose sandbox or production settings.
        mSDKCore.setDebug(isDebug);
        /***************************** 初始化基本服务 begin **************************************/
        mSDKCore.Init(new SDKInternalCallBack.InitCallBack() {
            // The platform state is set true before the config is read. Any exception in the block
            // below, including a JSONException from a missing "production" object, goes to the
            // catch and reports initFailed, while the platform state stays true.
            @Override
            public void initSucceed() {
                //平台基本信息初始化成功
                mSDKCore.setDDSdkInitState(true);


                /*************** 渠道sdk初始化前准备 begin ***************/
                try {
                    // Loads "ddSetting.config" into the subclass's ConfigReader. getInitCommon is
                    // then read from that same reader, so getConfigReader must return one shared
                    // object and not a new one each call.
                    mSDKCore.readConfig(appId, appkey, getVersion(), "ddSetting.config", getConfigReader());

                    //bi
                    JSONObject common = getConfigReader().getInitCommon();

                    if (common != null) {
                        // Shadows the outer isDebug with the core's value, which equals the
                        // AppInfo flag set just before Init unless setDebug was called in between.
                        boolean isDebug = DDSDKCore.getInstance().getDebug();//获取当前引用是否是调试版本

                        JSONObject bi = null;
                        // If the bi object has a "sandbox" key, debug builds use that entry and
                        // release builds use "production", which must then exist or init fails.
                        // Without a "sandbox" key, the whole bi object is the config.
                        if (common.has("bi") && (bi = common.getJSONObject("bi")) != null) {
                            if (bi.has("sandbox")) {
                                if (isDebug) {
                                    BiTraceManager.getInstance().setBiConfig(bi.getJSONObject("sandbox"));
                                } else {
                                    BiTraceManager.getInstance().setBiConfig(bi.getJSONObject("production"));
                                }
                            } else {
                                BiTraceManager.getInstance().setBiConfig(bi);
                            }
                            // A stored "push_reback" value is sent as a custom BI event once and
                            // then wiped, so the same value is never reported twice. It is sent
                            // only when a bi config exists.
                            String push_back = LocalStorageUtils.retrieve("push_reback", "");
                            if (!TextUtils.isEmpty(push_back)) {
                                BiTraceManager.getInstance().traceCustome("push_reback", push_back);
                                LocalStorageUtils.wipe("push_reback");
                            }
                        }else{
                            LogUtil.e(TAG, "error ：bi config 是 null，请检查配置，否则bi无法正常使用");
                        }

                        //rum
                        if (common.has("rum")) {
                            // Same sandbox/production choice as for BI; a missing "production"
                            // object throws and fails the whole init.
                            JSONObject rum = common.getJSONObject("rum");
                            if (rum != null) {
                                if (rum.has("sandbox")) {
                                    if (isDebug) {
                                        DDRumManager.getInstance().initialize(rum.getJSONObject("sandbox"));
                                    } else {
                                        DDRumManager.getInstance().initialize(rum.getJSONObject("production"));
                                    }

                                } else {
                                    DDRumManager.getInstance().initialize(rum);
                                }
                            }else{
                                LogUtil.e(TAG, "error ：rum config 是 null，请检查配置，否则rum无法正常使用");
                            }
                        }else{
                            LogUtil.e(TAG, "error ：rum config 是 null，请检查配置，否则rum无法正常使用");
                        }

                        //helpshift
                        JSONObject helpshift = null;
                        // Customer support is set up only when both the helpshift check passes and
                        // the config has a "helpshift" entry. Otherwise ddOpenClientFAQs and the
                        // other customer methods run against an uninitialized CustomerSupport.
                        if (PermissionUtil.isHelpShiftValiable("com.helpshift.core") && common.has("helpshift")
                                && (helpshift = common.getJSONObject("helpshift")) != null) {//客服存在,初始化客服
                            LogUtil.e(TAG, "helpshift:" + helpshift);
                            CustomerSupport.getInstance().init(helpshift);
                        }else{
                            LogUtil.e(TAG, "error ：helpshift config 是 null，请检查配置，否则rum无法正常使用");
                        }

                        //share
                        JSONObject share = null;
                        // The share config is passed to DDShareSDK as its JSON string form.
                        if (common.has("share")) {
                            if ((share = common.getJSONObject("share")) != null) {
                                LogUtil.e(TAG, "share:" + share);
                                DDShareSDK.getInstance(DDSDKCore.getInstance().getContext()).setConfig(share.toString());
                            } else {
                                LogUtil.e(TAG, "error ：share config 是 null，请检查配置，否则share无法正常使用");
                            }
                        }else{
                            LogUtil.e(TAG, "error ：share config 是 null，请检查配置，否则share无法正常使用");
                        }

                        //push
                        JSONObject push = common.optJSONObject("push");
                        // optJSONObject returns null when "push" is absent or is not an object, so
                        // push stays optional and cannot fail init; the register URL is set only
                        // when "register_url" is present.
                        if (push != null && push.has("register_url")) {
                            RemoteManager.getInstance().setPushRegisterUrl(push.getString("register_url"));
                        }
                    }

                    // The channel SDK starts only after the platform config is in place; the
                    // callbacks below translate channel events into calls on the game's
                    // mInitCallBack.
                    ddInit(new SDKInterface.InitCallBack() {

                        // The game's initSucceed is not sent here. tryFlash sends it after the
                        // splash, and is posted to the UI thread because it builds and shows a
                        // Dialog.
                        @Override
                        public void initSucceed(String msg) {
                            //channel sdk初始化成功
                            mSDKCore.setChannelSdkInitState(true);
                            //已经初始化成功，尝试显示flash，并在显示完成后调用mInitCallBack
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e(TAG,"ddInit call tryFlash");
                                    tryFlash();
                                }
                            });

                        }

                        // Channel failure clears only the channel state; the platform init state
                        // set earlier stays true.
                        @Override
                        public void initFailed(String msg) {
                            //channel sdk初始化 失败
                            LogUtil.e(TAG, "initFailed");
                            mSDKCore.setChannelSdkInitState(false);
                            mInitCallBack.initFailed(msg);
                        }


                        // A logout started by the channel clears the core session before the game
                        // is told, the same as ddOpenLogOut.
                        @Override
                        public void LogoutSucceed() {
                            LogUtil.e(TAG, "LogoutSucceed success");
                            mSDKCore.LogOut();
                            mInitCallBack.LogoutSucceed();
                        }

                        @Override
                        public void LogoutFailed(String msg) {
                            mInitCallBack.LogoutFailed(msg);
                        }

                        // On a successful channel account switch, the new channel uid and session
                        // are logged into the platform again, and the game receives the platform
                        // uid and token, not the channel ones. A platform login failure is
                        // reported as a failed switch.
                        @Override
                        public void switchAccount(final boolean isSuccess, final String uid, final String session, final String msg) {
                            if (!isSuccess) {
                                mInitCallBack.switchAccount(false, null, null, msg);
                            } else {
                                Log.e("switchaccount", "switchaccount in");
                                BaseLoginParams baseLoginParams = new BaseLoginParams() {
                                    @Override
                                    protected HashMap<String, String> addExtraParams(HashMap<String, String> hashMap) {
                                        return null;
                                    }
                                };
                                baseLoginParams.setBasicParams(uid, session);
                                DDSDKCore.getInstance().Login(baseLoginParams, new SDKInterface.LoginCallBack() {
                                    @Override
                                    public void failed(String msg) {
                                        mInitCallBack.switchAccount(false, null, null, msg);
                                    }

                                    @Override
                                    public void succeed(String networkUid, String networkToken, String msg) {
                                        // Leaves the game server first if BI still marks it as
                                        // entered, so the old account's session is closed before
                                        // the new one is announced.
                                        if (BiTraceManager.isGameServerIn()) {
                                            DDSDKCore.getInstance().gameServerOut();
                                        }
                                        mInitCallBack.switchAccount(true, networkUid, networkToken, "账号切换成功");
                                    }

                                    // A cancelled platform login sends nothing, so the game gets
                                    // no switchAccount result in that case.
                                    @Override
                                    public void cancelled() {

                                    }
                                });
                            }
                        }

                        // Passes generic channel messages through to the game unchanged.
                        @Override
                        public void commonCallBack(String msg) {
                            mInitCallBack.commonCallBack(msg);
                        }
                    });

                } catch (Exception e) {
                    // Catches JSON and config errors from the preparation above as well as
                    // exceptions thrown synchronously by ddInit, and reports them all as
                    // initFailed with the exception message.
                    mInitCallBack.initFailed(e.getMessage());
                    e.printStackTrace();
                }

                /*************** 渠道sdk初始化前准备 end ***************/
            }

            // Core init failure: the platform state is set false, and the game gets a fixed
            // message instead of a cause.
            @Override
            public void initFailed() {
                mSDKCore.setDDSdkInitState(false);
                mInitCallBack.initFailed("dd sdk init fail");
            }
        });

    }
    /**
     * Shows a full-screen splash from assets for FLASH_TIMER_TIME_MILLISECEND ms, then reports
     * initSucceed. With no matching asset, or when the splash cannot be shown, it reports at once.
     * In every path initSucceed is sent only while the platform init state is true.
     */
    private void tryFlash(){
        try{
            // If there is no current activity, the dereference below throws, and the catch at the
            // end reports success without a splash.
            Activity context = DDSDKCore.getInstance().getActivity();
            Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics gives the full physical display, including system bars, so the ratio
            // matches the panel rather than the usable area.
            wm.getDefaultDisplay().getRealMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            LogUtil.e(TAG, "width:"+screenWidth);
            LogUtil.e(TAG, "height:"+screenHeight);
            // The ratio is the long side over the short side, rounded half-up to two places. For
            // example, 1920x1080 gives 1.78 and picks the 16x9 image, 2160x1080 gives 2.00 and picks
            // 18x9, and exactly 1.80 matches neither and uses the base image.
            BigDecimal width = new BigDecimal(Double.toString(screenWidth));
            BigDecimal height = new BigDecimal(Double.toString(screenHeight));
            // Double.toString keeps the BigDecimal values exact, and max over min makes the ratio
            // the same in both orientations. The result is then narrowed to a float before the
            // bands below compare it with doubles.
            float density = width.max(height).divide(width.min(height), 2, BigDecimal.ROUND_HALF_UP).floatValue();
            LogUtil.e(TAG, "density:"+density);
            // Used when the orientation is neither portrait nor landscape, for example undefined.
            String commonflashpath = FLASH_PIC_PORTRAIT;

            // The float density widens to double for these comparisons. 1.8f becomes 1.7999999523
            // and 1.7f becomes 1.7000000477, so ratios of 1.70 through 1.80 take the 16x9 image,
            // 1.81 and above take 18x9, and 1.69 and below take the base image.
            if(ori == Configuration.ORIENTATION_PORTRAIT) {
                if(density < 1.8&&density > 1.7) {
                    commonflashpath = FLASH_PIC_PORTRAIT_16x9;
                    // A ratio-specific image that is missing from the assets falls back to the
                    // base image for the same orientation.
                    if(!isFileExists(FLASH_PIC_PORTRAIT_16x9)){
                        commonflashpath = FLASH_PIC_PORTRAIT;
                    }
                }else if(density > 1.8) {
                    commonflashpath = FLASH_PIC_PORTRAIT_18x9;
                    if(!isFileExists(FLASH_PIC_PORTRAIT_18x9)) {
                        commonflashpath = FLASH_PIC_PORTRAIT;
                    }
                }
                else {
                    commonflashpath = FLASH_PIC_PORTRAIT;
                }
            }else if(ori == Configuration.ORIENTATION_LANDSCAPE) {
                if(density < 1.8&&density > 1.7) {
                    commonflashpath = FLASH_PIC_LANDSCAPE_16x9;
                    if(!isFileExists(FLASH_PIC_LANDSCAPE_16x9)) {
                        commonflashpath = FLASH_PIC_LANDSCAPE;
                    }

                }else if(density > 1.8){
                    commonflashpath = FLASH_PIC_LANDSCAPE_18x9;
                    if(!isFileExists(FLASH_PIC_LANDSCAPE_18x9)) {
                        commonflashpath = FLASH_PIC_LANDSCAPE;
                    }
                }
                else {
                    commonflashpath = FLASH_PIC_LANDSCAPE;
                }

            }
            LogUtil.e(TAG, "ddInit call tryFlash :"+commonflashpath);
            // Checks the final choice again, which covers a missing base image as well; with no
            // image, success is reported without a splash.
            boolean bExits = isFileExists(commonflashpath);
            LogUtil.e(TAG, "ddInit call tryFlash :"+bExits);
            if(!bExits){
                // Posted to the UI thread so that initSucceed reaches the game on the same thread
                // in both the splash and no-splash paths.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG,"flash failed");
                        // Success is reported only while the platform init state is true, so an
                        // init that later failed is not reported as succeeded.
                        if(mSDKCore.isDDSdkInited()){
                            mInitCallBack.initSucceed("成功");
                        }
                    }
                });
            }else {
                // The stream is closed right after decoding; an image that cannot be decoded or
                // opened throws here and lands in the catch.
                InputStream in =  context.getAssets().open(commonflashpath);
                BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), BitmapFactory.decodeStream(in));
                in.close();
                // A fullscreen, title-less dialog with a transparent window background, so only
                // the image shows. It is not cancelable, so Back cannot cut the splash short.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                LinearLayout layout = new LinearLayout(context);
                layout.setBackgroundDrawable(drawable);
                dialog.setContentView(layout,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                dialog.show();
                // java.util.Timer runs its task on its own background thread, so the task below
                // posts the dismiss and the callback back to the UI thread.
                Timer mTimer = new Timer();
                TimerTask mTimerTask = new TimerTask() {
                    public void run() {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                LogUtil.v(TAG,"flash finished");
                                // The platform state is checked when the timer fires, not when the
                                // splash starts.
                                if(mSDKCore.isDDSdkInited()) {
                                    mInitCallBack.initSucceed("成功");
                                }
                            }
                        });
                    }
                };

                // The splash stays up for FLASH_TIMER_TIME_MILLISECEND, 3000 ms, before the game
                // hears initSucceed.
                mTimer.schedule(mTimerTask, FLASH_TIMER_TIME_MILLISECEND);
            }
        }catch (Exception e){
            // Any failure while building or showing the splash still reports success, if the
            // platform is initialized, so a broken splash never blocks init.
            LogUtil.e(TAG,e.getLocalizedMessage());
            if(mSDKCore.isDDSdkInited()){
                mInitCallBack.initSucceed("成功");
            }
        }
    }

    /**
     * 获取国际化接口
     */
    public InternationlApi ddOpenInternationalApi()
    {
        return ddCallInterApi();
    }

    /**
     * 登录方法，必须在 One SDK 初始化完成后调用。账号登录成功后会进行回调并且带回账号信息。
     */
    public void ddOpenLogin(SDKInterface.LoginCallBack callBack)
    {
        // Stored before the network check, so even an offline attempt replaces the previous login
        // callback.
        mLoginCallBack = callBack;

        // Offline failure is reported right away on the caller's thread, while the toast is posted
        // to the UI thread.
        if(!NetWorkUtil.isNetworkConnected()){
            showToast("当前网络不可用，请稍后再试");
            mLoginCallBack.failed("当前网络不可用，请稍后再试");
            return;
        }

        // The channel login is started on the UI thread, so ddOpenLogin may be called from any
        // thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ddLogin(new SDKInternalCallBack.LoginCallBack() {
                    @Override
                    public void failed(String msg) {
                        mSDKCore.setLogin(false);
                        LogUtil.d(TAG, "ddsdk login failed:" + msg);
                        mLoginCallBack.failed(msg);
                    }

                    @Override
                    public void cancelled() {
                        mSDKCore.setLogin(false);
                        mLoginCallBack.cancelled();
                    }

                    // The path depends on hasLogin(). When it is false, the channel's
                    // uidSessionInfo is treated as the finished platform session and login
                    // completes locally. When it is true, the login params go through the core
                    // network login below.
                    @Override
                    public void succeed(final BaseLoginParams loginParams, final String uidSessionInfo) {

                        if (!hasLogin()){
                            ddDoAfterLogin();

                            mSDKCore.setLogin(true);

                            //记录用户会话
                            try {
                                // A malformed uidSessionInfo only skips saving the session; the
                                // login is still marked and reported as succeeded.
                                JSONObject sessionObj = new JSONObject(uidSessionInfo);
                                mSDKCore.persistUserSession(sessionObj, loginParams.getChannelUid(),loginParams.getChannelToken());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //统计第三方的聚合sdk用户是否为新用户
                            if (getChannelId() == 8 || getChannelId() == 24){
                                try {
                                    JSONObject infoObj = new JSONObject(uidSessionInfo);
                                    boolean isNewUser = infoObj.has("is_new") ? infoObj.getBoolean("is_new") : false;
                                    if (isNewUser){
                                        BiTraceManager.getInstance().sendNewUser();
                                        // The analytics class is called by name through
                                        // ReflectUtil, so this file has no compile-time dependency
                                        // on it; the fpid comes from the user session just
                                        // persisted.
                                        ReflectUtil.invokeFunction("com.tendcloud.appcpa.TalkingDataAppCpa","onRegister",new Class[]{String.class},DDSDKCore.getInstance().getUserSession().getFpid());
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                            // The registration token is sent before the game hears success, and
                            // the channel uid and token are returned as the login identity.
                            DDSDKCore.getInstance().sendRegistrationToken();
                            //返回登录成功信息
                            mLoginCallBack.succeed(loginParams.getChannelUid(), loginParams.getChannelToken(), "登录成功");

                            ReflectUtil.invokeFunction("com.tendcloud.appcpa.TalkingDataAppCpa","onLogin",new Class[]{String.class},DDSDKCore.getInstance().getUserSession().getFpid());
                            return;
                        }


                        //用户内部逻辑
                        mSDKCore.Login(loginParams, new SDKInterface.LoginCallBack() {
                            // A failed platform login falls back to open-uid login. The game sees
                            // a failure only if that fails too, and the platform login flag stays
                            // false on this path even when open-uid login succeeds.
                            @Override
                            public void failed(String msg) {
                                mSDKCore.setLogin(false);

                                //登录失败时切换到 openuid 登录流程
                                mSDKCore.openUserLogin(new SDKInterface.OpenUserCallBack() {
                                    @Override
                                    public void succeed(String dduid,String ddToken, String msg) {
                                        mLoginCallBack.succeed(dduid,ddToken, msg);
                                        ReflectUtil.invokeFunction("com.tendcloud.appcpa.TalkingDataAppCpa","onLogin",new Class[]{String.class},DDSDKCore.getInstance().getUserSession().getFpid());

                                    }

                                    @Override
                                    public void failed(String msg) {
                                        mLoginCallBack.failed(msg);
                                    }
                                });
                            }

                            // Marks the login before ddDoAfterLogin runs, then returns the
                            // platform uid and token, not the channel ones.
                            @Override
                            public void succeed(String networkUid, String networkToken, String msg) {
                                mSDKCore.setLogin(true);
                                ddDoAfterLogin();
                                //返回登录成功信息
                                mLoginCallBack.succeed(networkUid, networkToken, msg);
                                ReflectUtil.invokeFunction("com.tendcloud.appcpa.TalkingDataAppCpa","onLogin",new Class[]{String.class},DDSDKCore.getInstance().getUserSession().getFpid());
                            }

                            @Override
                            public void cancelled() {
                                mSDKCore.setLogin(false);
                                mLoginCallBack.cancelled();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 支付方法，必须在 One SDK 初始化完成后调用
     * 游戏在调用支付时，需要传递支付信息，支付完成后会返回对应的支付结果。
     */
    public void ddOpenPay(final OrderParams params, final SDKInterface.PayCallBack payCallBack) {

        // Early rejections below use the payCallBack argument directly; later results go through
        // this field.
        mPayCallBack = payCallBack;

        if(!NetWorkUtil.isNetworkConnected()){
            showToast("当前网络不可用，请稍后再试");
            payCallBack.failed("当前网络不可用，请稍后再试");
            return;
        }

        // Not being logged in rejects the payment, except for channel id 24, which may pay without
        // a platform login.
        if(!DDSDKCore.getInstance().isLogin()){
            if(getChannelId() != 24) {
                showToast("未登录，请登录后再试");
                payCallBack.failed("未登录，请登录后再试");
                return;
            }
        }

        // The order params and channel pay extra are stored on the core before core pay runs, so
        // core pay can read them.
        DDSDKCore.getInstance().mDDSdkOrderParams = params;

        DDSDKCore.getInstance().setPayExtra(ddPayExtr());

        // Core pay runs first to create the platform order, and only its success starts the
        // channel payment. A non-empty platform order id is written into params, and the core copy
        // is refreshed, before ddPay sees them.
        mSDKCore.pay(params, new SDKInternalCallBack.PayCallBack() {
            @Override
            public void succeed(String orderId, String msg) {

                /**
                 * 获取支付参数 begin支付操作
                 */
                if(!TextUtils.isEmpty(orderId)){
                    params.setOrderId(orderId);
                    DDSDKCore.getInstance().mDDSdkOrderParams = params;
                }

                //账务 talkingdata开关统计数据
                mSDKCore.collectPayTalkingData(DDSDKCore.PayStage.PAY_REQUEST, params);

                ddPay(params, msg, new SDKInterface.PayCallBack() {

                    // The game receives its own gameExtra in place of the channel message when one
                    // was set, for example extra "abc" and message "ok" give "abc". The success
                    // stage is recorded, and BI sends the payment after the game is told.
                    @Override
                    public void succeed(String orderId, String msg) {
                        /**
                         * 支付成功处理过程
                         */
                        //支付成功
                        String resInfo = msg;
                        String extra = params.getGameExtra();
                        if(!TextUtils.isEmpty(extra)){
                            resInfo = extra;
                        }
                        mPayCallBack.succeed(orderId, resInfo);

                        //账务 talkingdata开关统计数据
                        mSDKCore.collectPayTalkingData(DDSDKCore.PayStage.PAY_SUCCESS,params);

                        BiTraceManager.getInstance().sendPayment(params);

                    }

                    // The game receives a JSON string, not the raw message, for example
                    // {"throught_cargo":"abc","err_msg":"timeout"}; the cargo key is left out when
                    // gameExtra is empty. The PAY_REQUEST stage is recorded again here.
                    @Override
                    public void failed(String msg) {
                        /**
                         * 支付失败处理过程
                         */
                        String extra = params.getGameExtra();
                        JSONObject throughWork = new JSONObject();
                        try {
                            if(!TextUtils.isEmpty(extra)){
                                throughWork.put("throught_cargo",extra);
                            }
                            throughWork.put("err_msg",msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //支付失败
                        mSDKCore.collectPayTalkingData(DDSDKCore.PayStage.PAY_REQUEST, params);
                        mPayCallBack.failed(throughWork.toString());
                    }

                    // As on success, a non-empty gameExtra replaces the channel message; no
                    // analytics stage is recorded for a cancel.
                    @Override
                    public void cancelled(String msg) {
                        /**
                         * 支付取消处理过程
                         */

                        String extra = params.getGameExtra();
                        String resInfo = msg;
                        if(!TextUtils.isEmpty(extra)){
                            resInfo = extra;
                        }
                        //取消支付

                        mPayCallBack.cancelled(resInfo);
                    }

                    // Passes the channel's order id straight through to the game.
                    @Override
                    public void ordered(String orderId) {
                        mPayCallBack.ordered(orderId);
                    }
                });
            }

            // A platform order failure reaches the game in the same JSON shape as a channel
            // failure, and the orderId argument is not passed on.
            @Override
            public void failed(String orderId, String msg) {
                String extra = params.getGameExtra();
                JSONObject throughWork = new JSONObject();
                try {
                    if(!TextUtils.isEmpty(extra)){
                        throughWork.put("throught_cargo",extra);
                    }
                    throughWork.put("err_msg",msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mPayCallBack.failed(throughWork.toString());
            }
        });

    }


    /**
     * 注册初始化接口回调，需要进一步调用初始化
     *
     * @param initCallBack
     */
    public void ddOpenRegisterInitCallBack(SDKInterface.InitCallBack initCallBack)
    {
        // Must be called before ddOpenInit. The init flow, logout and switchAccount call this
        // callback without a null check.
        this.mInitCallBack = initCallBack;

    }

    /**
     * 注册SDK分享操作之后的回调
     */
    public void ddOpenRegisterShareCallBack(SDKInterface.ShareResultCallBack callBack)
    {
        // Writes the static field, so the callback is shared by every DDSdk instance and replaced
        // by each new registration.
        this.mShareCallBack = callBack;
    }


    /**
     * 执行支持的方法,影子函数调用使用
     *
     * @param methodName
     *            调用方法名称
     * @param methodPath
     *            调用具体方法的类名
     * @param param
     *            参数
     * @throws NoSuchMethodException
     */
    public void ddOpenRunSupportedMethod(String methodName, String methodPath, Object... param)
                                                                                               throws NoSuchMethodException
    {
        //检查是否支持
        if (!ddOpenIsMethodSupported(methodName, methodPath))
        {
            // Only an unsupported name and class pair is reported as NoSuchMethodException; every
            // reflection failure after this point is caught and logged.
            throw new NoSuchMethodException("method not support in DDSDK");
        }
        // length stays 0 for a null varargs array, and is otherwise the argument count plus one,
        // so a method with n parameters matches n arguments. Two arguments give 3, which matches a
        // two-parameter method; a null array matches nothing and the call silently does nothing.
        int length = 0;
        if (param != null)
        {
            length = param.length + 1;
        }
        try
        {
            Class<?> objClass = Class.forName(methodPath);
            // A new instance is created through the public no-argument constructor on every call,
            // so the target keeps no state between calls.
            Object obj = objClass.newInstance();
            Method[] methods = objClass.getMethods();
            Method m = null;
            // 取最后一个名称和参数个数都匹配的方法
            for (Method method : methods)
            {
                if (method.getName().equals(methodName))
                {
                    Class<?>[] paramsType = method.getParameterTypes();
                    if (length == paramsType.length + 1)
                    {
                        m = method;
                    }
                }
            }
            if (m != null)
            {
                // Arguments whose types do not fit the matched method throw
                // IllegalArgumentException, which is not among the caught exceptions and reaches
                // the caller.
                m.invoke(obj, param);
            }
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 执行支持的方法,影子函数调用使用
     *
     * @param methodName
     *            调用方法名称
     * @param methodPath
     *            调用具体方法的类名
     * @param param
     *            参数
     * @throws NoSuchMethodException
     */
    public Object ddOpenRunSupportedMethodHasReturn(String methodName, String methodPath, Object... param)
            throws NoSuchMethodException
    {
        //检查是否支持
        if (!ddOpenIsMethodSupported(methodName, methodPath))
        {
            // Same support check as ddOpenRunSupportedMethod; the rest of the lookup works the
            // same way.
            throw new NoSuchMethodException("method not support in DDSDK");
        }
        int length = 0;
        if (param != null)
        {
            length = param.length + 1;
        }
        try
        {
            Class<?> objClass = Class.forName(methodPath);
            Object obj = objClass.newInstance();
            Method[] methods = objClass.getMethods();
            Method m = null;
            // 取最后一个名称和参数个数都匹配的方法
            for (Method method : methods)
            {
                if (method.getName().equals(methodName))
                {
                    Class<?>[] paramsType = method.getParameterTypes();
                    if (length == paramsType.length + 1)
                    {
                        m = method;
                    }
                }
            }
            if (m != null)
            {
                // Returns the invoked method's result, which is null for a void method.
                return m.invoke(obj, param);
            }
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        // Also reached when no method matches or a reflection error was swallowed, so a null
        // result cannot tell those cases apart from a method that returned null.
        return null;
    }


    /**
     * 获取渠道id
     *
     */
    public abstract int getChannelId();

    /**
     * 获取版本号
     *
     */
    public abstract String getVersion();

    /**
     * sdk配置信息 ，需要重写
     */
    public abstract ConfigReader getConfigReader();

    /**
     * 渠道是否存在UI
     */
    public abstract boolean channelHasExistView();

    /**
     * 提交用户信息
     */
    public void ddOpenSubmitUserInfo(final UserInfoType type, final UserInfo userInfo, SDKInterface.CompleteCallBack callBack)
    {
        // The channel hook runs first, even with a null userInfo. The core stores and reports the
        // info only when it is non-null, and only CREATE_ROLE also sends the role id to the
        // analytics class.
        ddSubmitUserInfo(type, userInfo, callBack);
        if (userInfo != null) {
            mSDKCore.setUserInfo(userInfo);
            mSDKCore.reportUserInfoToThirdSDK(userInfo);
            if (type == UserInfoType.CREATE_ROLE) {
                ReflectUtil.invokeFunction("com.tendcloud.appcpa.TalkingDataAppCpa", "onCreateRole", new Class[]{String.class}, userInfo.getRoleId());
            }
        }

    }

    public AppInfo getappInfo(){
        return mSDKCore.getAppInfo();
    }


    /**
     * Called by ddOpenSubmitUserInfo before the core records the info; subclasses forward it to
     * their channel.
     */
    public abstract void ddSubmitUserInfo(final UserInfoType type, final UserInfo userInfo, SDKInterface.CompleteCallBack callBack);

    /**
     * Returns the login type chosen by setLoginType, or UI if it was never set.
     */
    protected LoginType getLoginType(){
        return mLoginType;
    }

    public enum Languages {
        Arabic, Dutch, English, French, German, Indonesian, Italian, Japanese, Korean, Norwegian, Polish, Portuguese, Russian, SimplifiedChinese, Spanish, Swedish, Thai,
        TraditionalChinese, Turkish
    }

    /**
     * CREATE_ROLE is the only value this class treats specially; the others pass to the channel
     * and core unchanged.
     */
    public enum UserInfoType {
        CREATE_ROLE, LOGIN, ROLE_LEVEL_CHANGE,EXIST
    }

    /**
     * These customer-support calls work only if ddOpenInit found a helpshift config and the
     * helpshift check passed.
     */
    public void ddOpenClientFAQs(){
        CustomerSupport.getInstance().showFAQs();
    }

    public void ddOpenClientDelegate(Delegate delegate){
        CustomerSupport.getInstance().setDelegate(delegate);
    }

    public void ddOpenClientConversition(){
        CustomerSupport.getInstance().showConversation();
    }

    public void ddOpenClientRequestUnreadMessageCount(){
        CustomerSupport.getInstance().requestUnreadCount(true);
    }


    /**
     * Unlike most methods, this and ddOpenGameServerOut do nothing when contextInited has not run.
     */
    public void ddOpenGameServerIn(){
        Log.e("suiyi","gameserverin:"+ Thread.currentThread().getId());
        if(mSDKCore != null) {
            mSDKCore.gameServerIn();
        }
    }
    public void ddOpenGameServerOut(){
        if(mSDKCore != null) {
            mSDKCore.gameServerOut();
        }
    }

    /**
     * Returns null when the core has no user session, for example before login.
     */
    public String ddOpenGetToken() {
        String token = null;
        UserSession session = mSDKCore.getUserSession();
        if(session != null){
            token = session.getSessionKey();
        }
        return token;
    }
    /**
     * Returns null when there is no session; otherwise returns the session fpid, the same id sent
     * to analytics after login.
     */
    public String ddOpenGetUid() {
        String uid = null;
        UserSession session = mSDKCore.getUserSession();
        if(session != null){
            uid = session.getFpid();
        }
        return uid;
    }

    /**
     * Returns the session's toString form, or null when there is no session.
     */
    public String ddOpenGetUserSession(){
        UserSession session = mSDKCore.getUserSession();
        return session == null ? null : session.toString();
    }

    @Override
    public void onCreate(Activity context) {
        // The core sees the activity before the superclass handles onCreate.
        mSDKCore.onCreate(context);
        super.onCreate(context);

        final Intent   intent   = context.getIntent();
        String scheme = intent.getScheme();


        Uri uri = intent.getData();

        if (uri != null) {
            String host = uri.getHost();
            if(host!= null) {
                String dataString = scheme + "://" + host;
                ReflectUtil.invokeFunction("com.tendcloud.appcpa.TalkingDataAppCpa","onReceiveDeepLink",new Class[]{String.class},dataString);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack callBack) {
        // Goes only to the core; AbstractSdk's onActivityResult is not called from here.
        DDSDKCore.getInstance().onActivityResult(requestCode,resultCode, data, callBack);
    }

    /**
     * This and the lifecycle overrides below only forward to AbstractSdk, adding no behavior of
     * their own.
     */
    @Override
    public void onStart(Activity context,SDKInterface.CompleteCallBack callBack) {
        super.onStart(context, callBack);
    }

    @Override
    public void onResume(Activity context,SDKInterface.CompleteCallBack callBack) {
        super.onResume(context, callBack);
    }

    @Override
    public void onPause(Activity context,SDKInterface.CompleteCallBack callBack) {
        super.onPause(context, callBack);

    }

    @Override
    public void onStop(Activity context,SDKInterface.CompleteCallBack callBack) {
        super.onStop(context, callBack);
    }

    @Override
    public void onDestroy(Activity context,SDKInterface.CompleteCallBack callBack) {
        super.onDestroy(context, callBack);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed(final SDKInterface.ExitCallBack callBack) {
        // The channel's ddExit decides whether the game or the channel shows the exit view, and
        // each outcome is passed on to the game's callback.
        ddExit(new SDKInterface.ExitCallBack() {

            @Override
            public void onGameHasExitView() {
                callBack.onGameHasExitView();
            }

            @Override
            public void onChannelHasExitView() {
                callBack.onChannelHasExitView();

            }
        });
    }
    private void showToast(final String msg){
        // Posted to the UI thread so that the offline and not-logged-in checks can show a toast
        // from any calling thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText( DDSDKCore.getInstance().getContext(),msg,Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void setLoginType(int loginType){
        // Numbers 1 to 6 select QQ, WECHAT, GUEST, GOOGLE, FACEBOOK and NAVER; any other value, 0
        // included, resets to UI.
        switch (loginType){
            case 1:
                mLoginType = LoginType.QQ;
                break;
            case 2:
                mLoginType = LoginType.WECHAT;
                break;
            case 3:
                mLoginType = LoginType.GUEST;
                break;
            case 4:
                mLoginType = LoginType.GOOGLE;
                break;
            case 5:
                mLoginType = LoginType.FACEBOOK;
                break;
            case 6:
                mLoginType = LoginType.NAVER;
                break;
            default:
                mLoginType = LoginType.UI;
                break;
        }
    }

    public enum LoginType{
        QQ,WECHAT,GUEST,GOOGLE,FACEBOOK,NAVER,UI
    }

    /**
     * 判断渠道是否已经登陆
     */
    public abstract boolean hasLogin();

}
