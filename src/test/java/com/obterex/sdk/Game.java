package com.obterex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.marketing.ObterexMarketing;
import com.obterex.sdk.marketing.adjust.ObterexAdjustHelper;
import com.obterex.sdk.payment.ObterexPayment;
import com.obterex.sdk.payment.alipay.ObterexAlipayHelper;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wellaza.sdk.core.DDSDKCore;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StubServer;

/**
 * The game's side for the tests: a fresh process (the SDK's statics reset) with the SDK installed from
 * the server stand-in, the WeChat and QQ apps as a device would have them, and the waits and
 * reflection the tests share.
 */
public class Game {

    public static final String WECHAT = "com.tencent.mm";
    public static final String QQ = "com.tencent.mobileqq";

    /**
     * A new process: the stand-in up with nothing recorded, an Android id for the device (Robolectric's has none;
     * each test gets a new one, so each test has its own guest account), and the SDK and its modules' statics, which
     * outlive a test, as a new process has them.
     */
    public static StubServer newProcess() throws Exception {
        StubServer server = StubServer.start();
        server.reset();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a" + System.nanoTime());
        }
        set(ObterexSdk.class, "sdkInstalled", false);
        ((Map<?, ?>) get(ObterexSdk.class, "enabledModules")).clear();
        ((Map<?, ?>) get(ObterexSdk.class, "pendingModules")).clear();
        ((Collection<?>) get(ObterexSdk.class, "jobQueue")).clear();
        set(ConfigUtils.class, "isBackUp", false);
        set(LocalStorageUtils.class, "firstLaunch", false);
        set(ObterexAccount.class, "instance", null);
        Constructor<ObterexSession> session = ObterexSession.class.getDeclaredConstructor();
        session.setAccessible(true);
        set(ObterexSession.class, "instance", session.newInstance());
        for (Object module : new Object[]{ObterexMarketing.getInstance(), ObterexAdjustHelper.getInstance(),
                com.obterex.sdk.social.wechat.ObterexWechatHelper.getInstance(),
                com.obterex.sdk.social.qq.ObterexQqHelper.getInstance(), ObterexAlipayHelper.getInstance(),
                com.obterex.sdk.payment.wechat.ObterexWechatHelper.getInstance(),
                com.obterex.sdk.payment.qq.ObterexQqHelper.getInstance()}) {
            set(module, module instanceof BaseModule ? "moduleInitialized" : "helperInitialized", false);
        }
        com.obterex.sdk.payment.wechat.ObterexWechatHelper.getInstance().api = null;
        ObterexPayment.getInstance().getPaymentHelpers().clear();
        return server;
    }

    /**
     * The end of a process that had the game's activity: the next test's application start finds no activity and no
     * init, as a new process does.
     */
    public static void endProcess() {
        DDSDKCore.getInstance().setActivity(null);
        DDSDKCore.getInstance().setDDSdkInitState(false);
        DDSDKCore.getInstance().setChannelSdkInitState(false);
    }

    /** Starts the game activity and installs the SDK from the stand-in, as a new process would. */
    public static Activity start() throws Exception {
        newProcess();
        return install();
    }

    /** Starts the game activity and installs the SDK from the stand-in; fails unless it installs. */
    public static Activity install() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String base = "http://127.0.0.1:" + StubServer.PORT;
        Map<String, String> constants = new HashMap<>();
        constants.put("environment", "production");
        constants.put("config_version", "4.0");
        constants.put("config_endpoint", base + "/config");
        constants.put("config_endpoint_backup", base + "/config-backup");
        constants.put("passport_server_endpoint", base + "/passport/server");
        constants.put("passport_client_endpoint", base + "/passport");
        final Object[] result = new Object[1];
        ObterexSdk.install(activity, "1001", "s1001", constants, new ObterexSdk.OnInstallSdkListener() {
            @Override
            public void onSuccess() {
                result[0] = true;
            }

            @Override
            public void onError(ObterexError error) {
                result[0] = error.getIntValue();
            }
        });
        await(() -> result[0] != null);
        assertTrue("install: " + result[0], Boolean.TRUE.equals(result[0]));
        return activity;
    }

    /** The player logs in as a guest; returns the new account's fpid. */
    public static String logIn() throws Exception {
        ObterexAccount.getInstance().setDelegate((ObterexAccount.Delegate) Proxy.newProxyInstance(
                Game.class.getClassLoader(), new Class<?>[]{ObterexAccount.Delegate.class}, (proxy, method, args) -> null));
        ObterexAccount.getInstance().openSession();
        ObterexAccount.getInstance().login(ObterexAccountType.Express, new HashMap<String, String>());
        await(() -> ObterexSession.getInstance().isActive());
        assertTrue(ObterexSession.getInstance().isActive());
        return ObterexSession.getInstance().getFpid();
    }

    /**
     * Runs the main looper, letting the stand-in's answers come in, until the condition gives a value other than null
     * or false (10 s at most, else it fails), then once more for what that posted; returns the value.
     */
    public static <T> T await(Callable<T> condition) throws Exception {
        T value = null;
        for (int i = 0; i < 1000 && (value == null || Boolean.FALSE.equals(value)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            value = condition.call();
        }
        ShadowLooper.idleMainLooper();
        if (value == null || Boolean.FALSE.equals(value)) {
            throw new AssertionError("timed out");
        }
        return value;
    }

    /** Puts an app on the device, as its installer would. */
    public static void installApp(String packageName, Bundle metaData, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Puts a WeChat app with WeChat's signature on the device; it offers the given OpenSDK level. */
    public static void installWeChat(int openSdkVersion) throws Exception {
        Bundle metaData = new Bundle();
        metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", openSdkVersion);
        metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT + ".PayEntry");
        installApp(WECHAT, metaData, new Signature((String) get(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE")));
    }

    /** WeChat's reply to the SDK's sign-in request: the result code and, on success, the auth code. */
    public static SendAuth.Resp weChatAuth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "fp_wechat_sdk";
        return resp;
    }

    /** The intent with which WeChat answers a request: it starts the game's entry activity with the reply. */
    public static Intent weChatReply(BaseResp resp, Class<? extends Activity> entryActivity) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entryActivity.getName();
        args.bundle = bundle;
        args.launchMode = 1;
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    /** A server on a free local port that answers every request with this JSON body; the caller stops it. */
    public static HttpServer answering(String body) throws IOException {
        byte[] answer = body.getBytes(StandardCharsets.UTF_8);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        http.start();
        return http;
    }

    /** A field's value by reflection: a static one when the target is a class, else the object's own or inherited. */
    public static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    /** Sets a field by reflection: a static one when the target is a class, else the object's own or inherited. */
    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        for (Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
