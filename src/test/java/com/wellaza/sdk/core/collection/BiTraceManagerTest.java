/*
 * Robolectric tests that drive the BI manager through the SDK core, the open API and the Unity
 * wrapper, and check each event that reaches the /bi/log path of a local server. setUp resets the
 * server, clears the manager and the game-server flag, saves app info, runs Init, stores a user
 * session and then hands the manager the bi section of ddSetting.config, so events built
 * afterwards find both the user and the config. The event helper checks each post's query
 * parameters and the body fields every event shares, and await blocks until enough posts have
 * arrived. The last test cuts the network to check that saved events are resent, and expired ones
 * removed, when the config is set again.
 */
package com.wellaza.sdk.core.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obterex.sdk.Game;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.exception.GameServerNotStartedException;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BiTraceManagerTest {

    /**
     * Path the BI manager posts to; await filters the server's recorded posts by it.
     */
    private static final String LOG = "/bi/log";
    private StubServer server;
    /**
     * Kept in a field so a test can change the config and hand it to the manager again, as the
     * data_version test and the offline test do.
     */
    private JSONObject biConfig;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Drops any posts recorded before this test, so the counts that await waits for start from
        // zero.
        server.reset();
        DDSdk.contextInited(RuntimeEnvironment.getApplication());
        // a fresh manager for each test, as at each start of the app
        Game.set(BiTraceManager.class, "INSTANCE", null);
        // The flag is set through a static method, so it is cleared on its own here; without this,
        // sendSessionStart in the new-user test could find a game server already in and not throw.
        BiTraceManager.setIsGameServerIn(false);
        AppInfo.save(1001, "k1001", false);
        DDSDKCore.getInstance().Init(new SDKInternalCallBack.InitCallBack() {
            @Override public void initSucceed() { }
            @Override public void initFailed() { }
        });
        // Events take user_id from this session's fpid, which event() checks as 100001, and the
        // session_id prefix a1001100001 checked in the tests contains 1001 followed by this fpid.
        DDSDKCore.getInstance().persistUserSession(new JSONObject(
                "{\"fpid\":\"100001\",\"session_key\":\"sk1\",\"session_expire_in\":7200,\"created_ts\":1700000000}"), "u1", "t1");
        ConfigReader reader = new ConfigReader();
        reader.readConfigFileName("ddSetting.config");
        biConfig = reader.getInitCommon().getJSONObject("bi");
        BiTraceManager.getInstance().setBiConfig(biConfig);
    }

    /**
     * Polls until at least count posts have reached LOG, then returns all of them; the tests read
     * them by index, expecting them in the order they were sent.
     */
    private List<StubServer.Post> await(int count) throws Exception {
        Game.await(() -> server.posts(LOG).size() >= count);
        return server.posts(LOG);
    }

    /** The event of a post, after checking its tag, count, timestamp and signature. */
    private static JSONObject event(StubServer.Post post, String tag) throws Exception {
        // The timestamp must lie within a minute of now, and the signature is recomputed from the
        // tag, that same timestamp and the key bik1001, so any change to the signing inputs fails
        // here.
        String ts = post.query().get("timestamp");
        assertEquals(tag, post.query().get("tag"));
        // BI posts carry one event each, so num is always 1.
        assertEquals("1", post.query().get("num"));
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(ts)) < 60_000);
        assertEquals(CipherUtil.makeSignature(tag, ts, "bik1001"), post.query().get("signature"));
        JSONObject event = new JSONObject(post.body());
        assertEquals("sec1001", event.getString("app_id"));
        assertEquals("100001", event.getString("user_id"));
        return event;
    }

    @Test
    public void gameServerInAndOutSendSessionStartAndEnd() throws Exception {
        // gameServerIn sends session_start and sets the flag; gameServerOut later sends
        // session_end with the same session_id and clears the flag, as the last assertion checks.
        DDSDKCore.getInstance().gameServerIn();
        JSONObject start = event(await(1).get(0), "sec1001.core");
        assertEquals("session_start", start.getString("event"));
        assertEquals("1", start.getString("data_version"));
        assertTrue(start.getString("session_id").startsWith("a1001100001"));
        assertEquals("8", start.getJSONObject("properties").getString("channel_id"));

        DDSDKCore.getInstance().gameServerOut();
        JSONObject end = event(await(2).get(1), "sec1001.core");
        assertEquals("session_end", end.getString("event"));
        assertEquals(start.getString("session_id"), end.getString("session_id"));
        assertTrue(end.getJSONObject("properties").has("session_length"));
        assertFalse(BiTraceManager.isGameServerIn());
    }

    @Test
    public void paymentIsSentWithItsProductCount() throws Exception {
        DDSDKCore.getInstance().gameServerIn();
        await(1);
        OrderParams order = new OrderParams();
        order.setOrderId("o1");
        order.setProductId("gem60");
        order.setProductName("60 gems");
        // The price string 1999 comes out as amount 19 below, so the fraction is dropped rather
        // than rounded up to 20.
        order.setPrice("1999");
        order.setProductCount(3);
        order.setServerId(7);
        order.setCurrencyName("CNY");
        BiTraceManager.getInstance().sendPayment(order);

        JSONObject payment = event(await(2).get(1), "sec1001.core");
        assertEquals("payment", payment.getString("event"));
        JSONObject properties = payment.getJSONObject("properties");
        assertEquals("19", properties.getString("amount"));
        assertEquals(3, properties.getInt("product_count"));
        assertEquals("o1", properties.getString("transaction_id"));
        // The processor is not taken from the order; it is the same fixed value for every payment.
        assertEquals("obterex", properties.getString("payment_processor"));
    }

    @Test
    public void newUserIsSentBeforeAnyGameServerButSessionStartIsNot() throws Exception {
        // new_user is sent with no game server in, while sendSessionStart throws
        // GameServerNotStartedException because setUp cleared the flag.
        BiTraceManager.getInstance().sendNewUser();
        JSONObject newUser = event(await(1).get(0), "sec1001.core");
        assertEquals("new_user", newUser.getString("event"));
        assertTrue(newUser.getString("session_id").startsWith("a1001100001"));

        assertThrows(GameServerNotStartedException.class, () -> BiTraceManager.getInstance().sendSessionStart());
    }

    @Test
    public void unityCallsReachTheLogServer() throws Exception {
        DDSdkUnityWrapper.ddOpenSDKGameServerIn();
        // The Unity wrapper takes the order as one JSON string with its own key names, such as
        // orderNum and appserverid, which it maps onto the same payment event.
        DDSdkUnityWrapper.ddOpenSDKBiPayment("{\"orderNum\":\"n1\",\"amount\":\"600\",\"appserverid\":7,\"exchangeRate\":10,"
                + "\"productId\":\"gem60\",\"productCount\":1,\"productName\":\"60 gems\",\"productDesc\":\"d\",\"through_cargo\":\"c\","
                + "\"balance\":\"0\",\"vip\":\"1\",\"lv\":\"9\",\"partyName\":\"p\",\"roleName\":\"r\",\"roleId\":\"r1\",\"serverName\":\"s7\","
                + "\"company\":\"c\",\"currencyName\":\"CNY\"}");
        DDSdkUnityWrapper.ddOpenSDKBiZLog(-2, "pay failed", "timeout", "{\"order\":\"n1\"}");
        DDSdkUnityWrapper.ddOpenSDKBiCustome("level_up", "{\"lv\":10}");
        DDSdkUnityWrapper.ddOpeSDKGameServerOut();

        HashMap<String, JSONObject> events = new HashMap<>();
        // Five calls give five posts. Each is keyed by its tag minus the first 8 characters, so
        // sec1001.core becomes core, plus its event name, or zlog for the bizlog post, which has
        // no event field.
        for (StubServer.Post post : await(5)) {
            String tag = post.query().get("tag");
            JSONObject event = event(post, tag);
            events.put(tag.substring(8) + ":" + event.optString("event", "zlog"), event);
        }
        // Five distinct keys show that no event was lost or merged under another key.
        assertEquals(5, events.size());
        assertTrue(events.containsKey("core:session_start"));
        assertTrue(events.containsKey("core:session_end"));
        assertEquals("gem60", events.get("core:payment").getJSONObject("properties").getString("iap_product_id"));
        assertEquals(10, events.get("custom:level_up").getJSONObject("properties").getInt("lv"));
        JSONObject zlog = events.get("bizlog:zlog");
        assertEquals(-2, zlog.getInt("error_code"));
        assertEquals("timeout", zlog.getString("log_content"));
        // The zlog's properties are parsed from the fourth argument's JSON string.
        assertEquals("n1", zlog.getJSONObject("properties").getString("order"));
    }

    @Test
    public void eventsCarryTheBuiltInSdkVersionWhenTheManifestHasNone() throws Exception {
        ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        // Removing the meta-data key makes getInerSDKVersion fall back to the built-in constant.
        // Setting metaData to null afterwards checks that the fallback also holds when there is no
        // meta-data bundle at all.
        app.metaData.remove("dd_sdk_version");
        assertEquals(DDSDKCore.INER_SDK_VERSION, DDSDKCore.getInstance().getInerSDKVersion());
        app.metaData = null;
        BiTraceManager.getInstance().sendNewUser();
        JSONObject newUser = event(await(1).get(0), "sec1001.core");
        assertEquals(DDSDKCore.INER_SDK_VERSION, newUser.getJSONObject("properties").getString("sdk_version"));
    }

    @Test
    public void configWithoutDataVersionOrDebugStillSends() throws Exception {
        // Both keys are optional: without data_version the event simply leaves that field out, and
        // it is still posted.
        biConfig.remove("data_version");
        biConfig.remove("debug");
        BiTraceManager.getInstance().setBiConfig(biConfig);
        BiTraceManager.getInstance().sendNewUser();
        JSONObject newUser = event(await(1).get(0), "sec1001.core");
        assertFalse(newUser.has("data_version"));
    }

    @Test
    public void customEventsAndLogsWithBadPropertiesAreDropped() throws Exception {
        // Truncated JSON, a JSON array in place of an object and a truncated zlog payload are each
        // dropped without throwing. Only the last, valid call produces a post, so exactly one post
        // is expected.
        BiTraceManager.getInstance().traceCustome("level_up", "{\"lv\":");
        BiTraceManager.getInstance().traceCustome("level_up", "[10]");
        BiTraceManager.getInstance().sendBIZLog(-2, "pay failed", "timeout", "{\"order\":");
        BiTraceManager.getInstance().traceCustome("level_up", "{\"lv\":10}");
        List<StubServer.Post> posts = await(1);
        assertEquals(1, posts.size());
        assertEquals(10, event(posts.get(0), "sec1001.custom").getJSONObject("properties").getInt("lv"));
    }

    @Test
    public void eventsSavedOfflineAreSentAtTheNextConfig() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, events are written as files in the app's files dir instead of
        // being posted.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DDSDKCore.getInstance().gameServerIn();
        BiTraceManager.getInstance().traceCustome("level_up", "{\"lv\":10}");
        // Although a custom event was traced too, exactly one saved file is expected, and it holds
        // the session_start event.
        List<String> saved = FileUtil.getListFiles(dir);
        assertEquals(1, saved.size());
        String body = FileUtil.readFileContent(saved.get(0));
        assertEquals("session_start", new JSONObject(body).getString("event"));
        // A copy of the same body is planted under a name stamped 37 hours ago. Only one post
        // arrives and the dir ends up empty, so this file must be deleted without being sent.
        File expired = new File(dir, "bi---" + (System.currentTimeMillis() - 37 * 3600_000L) + ".txt");
        FileUtil.writeContentToFile(expired.getPath(), body);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A new manager given the config again starts the resend of the saved files.
        Game.set(BiTraceManager.class, "INSTANCE", null);
        BiTraceManager.getInstance().setBiConfig(biConfig);
        List<StubServer.Post> posts = await(1);
        Game.await(() -> FileUtil.getListFiles(dir).isEmpty());
        assertEquals(1, posts.size());
        event(posts.get(0), "sec1001.core");
        // The saved body is posted byte for byte as it was stored.
        assertEquals(body, posts.get(0).body());
        assertTrue(FileUtil.getListFiles(dir).isEmpty());
    }
}
