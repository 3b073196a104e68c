/*
 * Tests DDObterexSdk, the channel implementation of DDSdk, together with Unity's
 * DDSdkUnityWrapper: init, guest login, pay, logout, account switch, role submission, tracing and
 * lifecycle. Each test starts from Game.newProcess, which also returns the StubServer whose posts
 * and orders are checked, and from a GameActivity built with setup; tearDown calls
 * Game.endProcess. Calls from the three callback objects are recorded as strings in log, and Unity
 * callbacks are read from UnityPlayer.lastMessages. Windows are driven by view id name through
 * Start.view, and the main looper is idled after each step so that posted UI work has run.
 */
package com.wellaza.sdk.channel.obterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixvidex.jrtt.GameActivity;
import com.ixvidex.jrtt.wxapi.WXPayEntryActivity;
import com.obterex.sdk.Game;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.collection.rum.RumSampler;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.splashActivity.DDSDKSplashActivity;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.Start;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DDObterexSdkTest {

    /**
     * The Unity pay JSON. The tests check only productId, amount and through_cargo against the
     * order, and "cargo1" comes back in the cancel and failure callbacks.
     */
    private static final String PAY = "{\"orderNum\":\"n1\",\"amount\":\"600\",\"appserverid\":7,\"exchangeRate\":10,\"productId\":\"gem60\","
            + "\"productCount\":1,\"productName\":\"60 gems\",\"productDesc\":\"d\",\"through_cargo\":\"cargo1\",\"balance\":\"0\",\"vip\":\"1\","
            + "\"lv\":\"9\",\"partyName\":\"p\",\"roleName\":\"r\",\"roleId\":\"r1\",\"serverName\":\"s7\",\"company\":\"c\",\"currencyName\":\"CNY\"}";

    /**
     * Shared by all three callback objects; tests remove entries they have consumed so that later
     * assertions see only new ones.
     */
    private final List<String> log = new ArrayList<>();
    private StubServer server;
    private DDSdk sdk;
    private ActivityController<GameActivity> game;

    /**
     * Receives init and logout results and account switches; switch entries record ok, uid and
     * session, and commonCallBack is ignored.
     */
    private final SDKInterface.InitCallBack init = new SDKInterface.InitCallBack() {
        @Override public void initSucceed(String msg) { log.add("initSucceed"); }
        @Override public void initFailed(String msg) { log.add("initFailed:" + msg); }
        @Override public void LogoutSucceed() { log.add("logout"); }
        @Override public void LogoutFailed(String msg) { log.add("logoutFailed:" + msg); }
        @Override public void switchAccount(boolean ok, String uid, String session, String msg) { log.add("switch:" + ok + ":" + uid + ":" + session); }
        @Override public void commonCallBack(String msg) { }
    };

    private final SDKInterface.LoginCallBack login = new SDKInterface.LoginCallBack() {
        @Override public void succeed(String uid, String token, String msg) { log.add("login:" + uid + ":" + token); }
        @Override public void failed(String msg) { log.add("loginFailed:" + msg); }
        @Override public void cancelled() { log.add("loginCancelled"); }
    };

    private final SDKInterface.PayCallBack pay = new SDKInterface.PayCallBack() {
        @Override public void succeed(String orderId, String msg) { log.add("paid:" + orderId); }
        @Override public void failed(String msg) { log.add("payFailed:" + msg); }
        @Override public void cancelled(String msg) { log.add("payCancelled:" + msg); }
        @Override public void ordered(String orderId) { log.add("ordered:" + orderId); }
    };

    @Before
    public void setUp() throws Exception {
        // com.obterex.sdk keeps its install and session in statics: each test starts as a new process, on a new device
        server = Game.newProcess();
        UnityPlayer.clearMessages();
        sdk = DDSdk.getInstance();
        sdk.ddOpenRegisterInitCallBack(init);
        // setup() takes the activity through create, start and resume, so every test begins with
        // the game in the foreground.
        game = Robolectric.buildActivity(GameActivity.class).setup();
    }

    @After
    public void tearDown() {
        Game.endProcess();
    }

    private void init() throws Exception {
        sdk.ddOpenInit();
        Game.await(() -> log.contains("initSucceed"));
        // initSucceed is removed so that log holds only callbacks that come later.
        assertTrue(log.remove("initSucceed"));
    }

    /** Logs in as a guest through the login window, as a player does; gives back "uid:token". */
    private String loginAsGuest() throws Exception {
        sdk.ddOpenLogin(login);
        ShadowLooper.idleMainLooper();
        // Each tap is followed by idling so that the next window's views exist before they are
        // looked up.
        Start.view("fp__account_quick_login_button").performClick();
        ShadowLooper.idleMainLooper();
        Start.view("quick_login").performClick();
        Game.await(() -> !log.isEmpty());
        // The first entry is the assertion message, so a failed login shows its loginFailed text.
        assertTrue(log.get(0), log.get(0).startsWith("login:"));
        // Removing the "login:" prefix leaves "uid:token".
        return log.remove(0).substring("login:".length());
    }

    private static boolean shown(String idName) {
        // Any exception from Start.view counts as the view not being on screen.
        try {
            Start.view(idName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void applicationStartMakesTheChannelAndUnityInitInstallsObterex() throws Exception {
        // the start had no activity yet, so the channel could not install; the game's init does
        assertTrue(sdk instanceof DDObterexSdk);
        // Before any init call the channel reports itself not initialized.
        assertFalse(sdk.ddOpenCheckInit());
        DDSdkUnityWrapper.setGameObject("Game");
        DDSdkUnityWrapper.ddOpenSDKInit();
        // Init done from Unity reports through UnityPlayer, and its first message is
        // onDDSdkInitSuccess.
        Game.await(() -> !UnityPlayer.lastMessages().isEmpty());
        assertEquals(List.of("Game.onDDSdkInitSuccess(成功)"), UnityPlayer.lastMessages());
        assertTrue(ObterexSdk.isSdkInstalled());
        assertTrue(DDSdkUnityWrapper.ddOpenSDKCheckInit());
        // This channel reports id 8 and the name "obterex".
        assertEquals(8, DDSdkUnityWrapper.ddOpenSDKGetChannelId());
        assertEquals("obterex", DDSdkUnityWrapper.ddOpenSDKGetChannelName());
    }

    @Test
    public void guestLoginThroughTheWindowKeepsTheObterexSession() throws Exception {
        init();
        assertFalse(sdk.ddOpenCheckLogin());
        String[] login = loginAsGuest().split(":");
        // The uid handed to the game is the Obterex fpid, and the token is its session key.
        assertEquals(ObterexSession.getInstance().getFpid(), login[0]);
        assertEquals(ObterexSession.getInstance().getSessionKey(), login[1]);
        assertTrue(sdk.ddOpenCheckLogin());
        assertEquals(login[0], sdk.ddOpenGetUid());
        assertEquals(login[1], sdk.ddOpenGetToken());
        assertTrue(sdk.ddOpenGetUserSession().contains(login[0]));
        // a new account: BI hears of the new user
        Game.await(() -> server.posts("/bi/log").stream().anyMatch(p -> p.body().contains("\"new_user\"")));
        assertTrue(server.posts("/bi/log").stream().anyMatch(p -> p.body().contains("\"new_user\"")));
        // the push token is registered for the player where ddSetting.config points
        Game.await(() -> !server.posts("/push/register").isEmpty());
        // The obterex_id in the push registration body is the uid that just logged in.
        assertEquals(login[0], new JSONObject(server.posts("/push/register").get(0).body()).getString("obterex_id"));
        // no push module, so no register id yet: none is kept, and the next registration asks again
        assertNull(Game.get(DDSDKCore.getInstance(), "mPushRegisterId"));
    }

    @Test
    public void unityPayThroughTheWindowOrdersAtThePaymentServer() throws Exception {
        DDSdkUnityWrapper.setGameObject("Game");
        // Unity init is used here instead of init(), so results arrive as Unity messages rather
        // than in log.
        DDSdkUnityWrapper.ddOpenSDKInit();
        Game.await(() -> !UnityPlayer.lastMessages().isEmpty());
        loginAsGuest();
        UnityPlayer.clearMessages();
        DDSdkUnityWrapper.ddOpenSDKPay(PAY);
        ShadowLooper.idleMainLooper();
        Start.view("fp__pay_cannel_button").performClick();
        // Cancelling the window reports onDDSdkPayCancel with the through_cargo value.
        assertEquals(List.of("Game.onDDSdkPayCancel(cargo1)"), UnityPlayer.lastMessages());

        UnityPlayer.clearMessages();
        DDSdkUnityWrapper.ddOpenSDKPay(PAY);
        ShadowLooper.idleMainLooper();
        Start.view("fp__zfb_pay_button").performClick();
        // Two messages are expected: the order notice first, then the failure.
        Game.await(() -> UnityPlayer.lastMessages().size() == 2);
        Map<String, String> order = server.orders().get(server.orders().size() - 1);
        assertEquals("alipay", order.get("pay_type"));
        assertEquals("gem60", order.get("product_id"));
        assertEquals("600", order.get("amount"));
        assertEquals("cargo1", order.get("through_cargo"));
        // the order reaches the game; the pay stand-in has no Alipay app, so the pay fails
        assertEquals(List.of("Game.onDDSdkPayOrdered(" + order.get("order_id") + ")",
                "Game.onDDSdkPayFail({\"throught_cargo\":\"cargo1\",\"err_msg\":\"支付宝支付失败[2409]\"})"), UnityPlayer.lastMessages());
    }

    @Test
    public void unityWeChatPayCancelAndFailureReachTheirOwnCallbacks() throws Exception {
        Game.installWeChat(0x28000000);
        DDSdkUnityWrapper.setGameObject("Game");
        DDSdkUnityWrapper.ddOpenSDKInit();
        Game.await(() -> !UnityPlayer.lastMessages().isEmpty());
        loginAsGuest();
        List<String> last = new ArrayList<>();
        // -2 is reported as a cancel and -1 as a failure with its message. Only the last message
        // of each round is kept, because the order notice comes before it.
        for (int errCode : new int[]{-2, -1}) {
            UnityPlayer.clearMessages();
            DDSdkUnityWrapper.ddOpenSDKPay(PAY);
            ShadowLooper.idleMainLooper();
            Start.view("fp__wechat_pay_button").performClick();
            // Waits for the order notice before replying, so that there is an order for the reply
            // to settle.
            Game.await(() -> !UnityPlayer.lastMessages().isEmpty());
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            Robolectric.buildActivity(WXPayEntryActivity.class, Game.weChatReply(resp, WXPayEntryActivity.class)).create();
            List<String> messages = UnityPlayer.lastMessages();
            last.add(messages.get(messages.size() - 1));
        }
        assertEquals(List.of("Game.onDDSdkPayCancel(cargo1)",
                "Game.onDDSdkPayFail({\"throught_cargo\":\"cargo1\",\"err_msg\":\"微信初始化失败，请清理微信应用缓存后再试[-1]\"})"), last);
    }

    @Test
    public void payFailsToItsOwnCallbackWithoutNetworkOrLogin() throws Exception {
        init();
        OrderParams order = new OrderParams();
        sdk.ddOpenPay(order, pay);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Both calls are made without a login, yet the second reports the network, so the network
        // check comes before the login check. setActiveNetworkInfo(null) leaves the device with no
        // active network.
        sdk.ddOpenPay(order, pay);
        assertEquals(List.of("payFailed:未登录，请登录后再试", "payFailed:当前网络不可用，请稍后再试"), log);
    }

    @Test
    public void logoutEndsBothSessions() throws Exception {
        init();
        loginAsGuest();
        sdk.ddOpenLogOut();
        // Logout reaches only the init callback's LogoutSucceed, and afterwards the uid and the
        // session are both null.
        assertEquals(List.of("logout"), log);
        assertFalse(sdk.ddOpenCheckLogin());
        assertNull(sdk.ddOpenGetUid());
        assertNull(sdk.ddOpenGetUserSession());
        assertFalse(ObterexAccount.getInstance().isUserLoggedIn());
    }

    @Test
    public void logoutInTheUserCenterSwitchesTheAccount() throws Exception {
        init();
        String uid = loginAsGuest().split(":")[0];
        // sample_rate 1 means the login trace is always posted, which the wait on /rum/log below
        // depends on.
        RumSampler.getInstance().configure(new JSONObject("{\"sample_rate\":1}"));
        // showUserCenter is run by name through the Methods class.
        sdk.ddOpenRunSupportedMethod("showUserCenter", DDObterexSdk.Methods.class.getName());
        ShadowLooper.idleMainLooper();
        // Logging out in the user center and logging in again as a guest is reported to the init
        // callback as switchAccount, not to the login callback.
        Start.view("dd_account_logout_clickable").performClick();
        ShadowLooper.idleMainLooper();
        Start.view("fp__account_quick_login_button").performClick();
        ShadowLooper.idleMainLooper();
        Start.view("quick_login").performClick();
        Game.await(() -> !log.isEmpty());
        // the channel session goes through the platform login, which gives the game its own uid
        String[] change = log.get(0).split(":");
        assertEquals("switch", change[0]);
        assertEquals("true", change[1]);
        // The fpid stays that of the first guest account, while the channel uid and token now come
        // from the switch callback.
        assertEquals(uid, ObterexSession.getInstance().getFpid());
        assertEquals(change[2], sdk.ddOpenGetUid());
        assertEquals(change[3], sdk.ddOpenGetToken());
        // monitoring hears of the platform login, but not of the channel's token
        StubServer.Post trace = Game.await(() -> server.posts("/rum/log").stream()
                .filter(p -> p.body().contains("login_with_channel")).findFirst().orElse(null));
        // The monitoring trace for the channel login must not contain the Obterex session key.
        assertFalse(trace.body().contains(ObterexSession.getInstance().getSessionKey()));
    }

    @Test
    public void setLoginTypeGuestLogsInWithoutTheWindow() throws Exception {
        init();
        // Login type 3 logs in as a guest with no window. The type stays set on sdk, so it is put
        // back to 0 at the end.
        sdk.setLoginType(3);
        sdk.ddOpenLogin(login);
        Game.await(() -> !log.isEmpty());
        assertTrue(log.get(0), log.get(0).startsWith("login:" + ObterexSession.getInstance().getFpid() + ":"));
        assertFalse(shown("fp__account_quick_login_button"));
        sdk.setLoginType(0);
    }

    @Test
    public void submittedRoleReachesObterexThenCompletes() throws Exception {
        init();
        UserInfo role = new UserInfo();
        role.setRoleId("r1");
        role.setRoleName("hero");
        role.setLv("12");
        role.setVip("2");
        role.setZoneId(7);
        // The completion runs before ddOpenSubmitUserInfo returns. Zone 7 is stored as the string
        // "7" under the recent server id, where "-1" is the default, and the role name becomes the
        // game user name.
        sdk.ddOpenSubmitUserInfo(DDSdk.UserInfoType.LOGIN, role, () -> log.add("complete"));
        assertEquals(List.of("complete"), log);
        assertEquals("7", LocalStorageUtils.retrieve(ContextUtils.KEY_RECENTLY_SERVERID, "-1"));
        assertEquals("hero", ContextUtils.getCurrentUser().getGameUserName());
    }

    @Test
    public void unityRumTraceIsUploaded() throws Exception {
        init();
        // sampling as a new process has it: every event is traced
        RumSampler.getInstance().configure(new JSONObject("{\"sample_rate\":1}"));
        DDSdkUnityWrapper.ddOpenSDKGameRumTrace("level_load", "{\"level\":3}");
        Game.await(() -> server.posts("/rum/log").stream().anyMatch(p -> p.body().contains("level_load")));
        StubServer.Post post = server.posts("/rum/log").stream().filter(p -> p.body().contains("level_load")).findFirst().get();
        JSONObject event = new JSONObject(post.body());
        assertEquals("level_load", event.getString("event"));
        // The properties object is parsed from the JSON string "{\"level\":3}", so level comes
        // back as the int 3.
        assertEquals(3, event.getJSONObject("properties").getInt("level"));
    }

    @Test
    public void backKeyLeavesTheExitViewToTheGame() {
        DDSdkUnityWrapper.setGameObject("Game");
        DDSdkUnityWrapper.ddOpenSDKExit();
        // Exit sends "GameHasExitView" back to Unity, which leaves the exit screen to the game.
        assertEquals(List.of("Game.onDDSdkGameHasExitView(GameHasExitView)"), UnityPlayer.lastMessages());
    }

    @Test
    public void extensionMethodsAreRunByName() throws Exception {
        String methods = DDObterexSdk.Methods.class.getName();
        // Support depends on the class name passed: Methods supports getSubChannelId, DDSdk does
        // not, and Methods does not expose "install".
        assertTrue(sdk.ddOpenIsMethodSupported("getSubChannelId", methods));
        assertFalse(sdk.ddOpenIsMethodSupported("getSubChannelId", DDSdk.class.getName()));
        assertFalse(sdk.ddOpenIsMethodSupported("install", methods));
        // no sub-channel in the manifest
        assertEquals("", sdk.ddOpenRunSupportedMethodHasReturn("getSubChannelId", methods));
    }

    @Test
    public void internationalCallsReachObterexAndUnityHandsThemOnForChannel24() throws Exception {
        init();
        sdk.ddOpenInternationalApi().setSDKLanguage(DDSdk.Languages.Japanese);
        // DDSdk.Languages.Japanese is handed to Obterex as "ja".
        assertEquals("ja", ObterexSdk.gameLanguageCode);

        DDSdkUnityWrapper.logUserLogin("100077");
        // With the default channel, Unity's logUserLogin sets no uid. After channel_id 24 is
        // written into the init config, the same call sets it, so the config is read at call time.
        assertNull(ContextUtils.getCurrentUser().getUid());
        sdk.getConfigReader().getInitCommon().getJSONObject("obterex").put("channel_id", 24);
        DDSdkUnityWrapper.logUserLogin("100077");
        assertEquals("100077", ContextUtils.getCurrentUser().getUid());
    }

    @Test
    public void otherChannelsOrderFromTheSetPaymentServerFirst() throws Exception {
        init();
        loginAsGuest();
        DDSdk.setDebug(true);
        assertTrue(DDSDKCore.getInstance().getDebug());
        // Both the passport and payment URLs are pointed at port 18620 on localhost.
        DDSdk.setRemoteUrl("http://127.0.0.1:18620/passport/client_api.php?ver=5", "http://127.0.0.1:18620/payment");
        // Channel 9 orders with channel_id 9 and with the game's orderNum as app_order, and the
        // order_id it receives is written back into the OrderParams.
        sdk.getConfigReader().getInitCommon().getJSONObject("obterex").put("channel_id", 9);
        OrderParams order = new OrderParams();
        order.setOrderNum("n9");
        order.setPrice("600");
        order.setProductId("gem60");
        order.setProductName("60 gems");
        order.setGameExtra("cargo9");
        sdk.ddOpenPay(order, pay);
        // The window shows only after the order exists, so waiting for it also waits for the
        // order.
        Game.await(() -> shown("fp__pay_cannel_button"));
        Map<String, String> ordered = server.orders().get(server.orders().size() - 1);
        assertEquals("9", ordered.get("channel_id"));
        assertEquals("n9", ordered.get("app_order"));
        assertEquals(ordered.get("order_id"), order.getOrderId());
        Start.view("fp__pay_cannel_button").performClick();
        // Cancelling reports the game extra "cargo9" to the pay callback.
        assertEquals(List.of("payCancelled:cargo9"), log);
    }

    @Test
    public void channel11SplashInitsThenOpensTheGame() throws Exception {
        // The channel is set before the splash is built.
        sdk.getConfigReader().getInitCommon().getJSONObject("obterex").put("channel_id", 11);
        Activity splash = Robolectric.buildActivity(DDSDKSplashActivity.class).setup().get();
        Game.await(() -> splash.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is resolved through the package manager, and the name of the resolved
        // activity is compared.
        assertEquals(GameActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        assertTrue(DDSDKCore.getInstance().isDDSdkInited());

        // launched again in the same process: no second init, straight on to the game
        sdk.getConfigReader().getInitCommon().getJSONObject("obterex").put("channel_id", 11);
        Activity again = Robolectric.buildActivity(DDSDKSplashActivity.class).setup().get();
        // The second splash is already finishing when setup returns, with no wait for init.
        assertTrue(again.isFinishing());
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void initStillSucceedsWhenTheSplashCannotShow() throws Exception {
        init();
        // a repeated init with no activity to show the splash on
        DDSDKCore.getInstance().setActivity(null);
        sdk.ddOpenInit();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("initSucceed"), log);
    }

    @Test
    public void gameLifecycleReachesObterex() {
        // The game was left resumed by setup in setUp. Pausing and stopping it makes both
        // ObterexSdk and ContextUtils report the background, and starting and resuming it brings
        // both back to the foreground.
        assertTrue(ObterexSdk.isForeground());
        game.pause().stop();
        assertFalse(ObterexSdk.isForeground());
        assertFalse(ContextUtils.getIsAppInForeground());
        game.start().resume();
        assertTrue(ObterexSdk.isForeground());
        assertTrue(ContextUtils.getIsAppInForeground());
    }
}
