/*
 * Robolectric tests for the RUM manager's batching, sampling and network-switch reporting, checked
 * against the /rum/log path of a local server. setUp resets the server and marks the shared
 * manager as not initialized, so that each test calls initialize with a config from config(),
 * which reads the rum section of ddSetting.config and overrides its cache threshold and sampling.
 * await waits for a number of posts, splits each body into one JSON event per line, checks the
 * tag, timestamp, signature and event count, and returns the batches in arrival order.
 */
package com.wellaza.sdk.core.collection.rum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obterex.sdk.Game;
import com.obterex.sdk.rum.ObterexRum;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.util.CipherUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DDRumManagerTest {

    private static final String LOG = "/rum/log";
    /**
     * One instance serves all tests, so setUp clears its mIsInit flag instead of building a new
     * manager.
     */
    private final DDRumManager rum = DDRumManager.getInstance();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.reset();
        DDSdk.contextInited(RuntimeEnvironment.getApplication());
        // each test is a fresh start of the app
        Game.set(rum, "mIsInit", false);
    }

    /** The settings file's rum section with the given threshold and sampling. */
    private static JSONObject config(int threshold, String sampling) throws Exception {
        ConfigReader reader = new ConfigReader();
        reader.readConfigFileName("ddSetting.config");
        // put returns the same JSONObject, so both overrides are chained onto the section read
        // from the file.
        return reader.getInitCommon().getJSONObject("rum").put("cache_threshold", threshold).put("sampling", new JSONObject(sampling));
    }

    /** Waits for the posts, then checks each one's tag, count, timestamp and signature and gives back its events. */
    private List<List<JSONObject>> await(int count) throws Exception {
        Game.await(() -> server.posts(LOG).size() >= count);
        List<List<JSONObject>> batches = new ArrayList<>();
        for (StubServer.Post post : server.posts(LOG)) {
            String ts = post.query().get("timestamp");
            assertEquals("rum1001", post.query().get("tag"));
            assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(ts)) < 60_000);
            assertEquals(CipherUtil.makeSignature("rum1001", ts, "rumk1001"), post.query().get("signature"));
            List<JSONObject> events = new ArrayList<>();
            for (String line : post.body().split("\n")) {
                JSONObject event = new JSONObject(line);
                assertEquals("1001", event.getString("app_id"));
                events.add(event);
            }
            // num must equal the number of lines in the body; a batch of 3 events is sent with num
            // 3.
            assertEquals(String.valueOf(events.size()), post.query().get("num"));
            batches.add(events);
        }
        // Exactly count posts are expected, so an extra batch also fails the test.
        assertEquals(count, batches.size());
        return batches;
    }

    @Test
    public void eventsAreUploadedInBatchesAtTheThresholdAndOnFlush() throws Exception {
        // Threshold 3 with full sampling: the third call fills the cache, and the three events go
        // up as one batch in call order.
        rum.initialize(config(3, "{\"sample_rate\":1.0}"));
        rum.appForeGround();
        rum.appBackGround();
        rum.appForeGround();
        List<JSONObject> batch = await(1).get(0);
        assertEquals(3, batch.size());
        assertEquals("app_background", batch.get(1).getString("event"));

        // Re-initializing raises the threshold to 200. The 100 events still arrive as two posts,
        // one of 99 and one of 1, in either order, which is why only their max and min are
        // checked.
        rum.initialize(config(200, "{\"sample_rate\":1.0}"));
        for (int i = 0; i < 100; i++) {
            rum.traceServiceMonitoring("login", "http://127.0.0.1:18620/passport", "success", 5, 0, 10);
        }
        rum.flush();
        List<List<JSONObject>> batches = await(3);
        int first = batches.get(1).size(), second = batches.get(2).size();
        assertEquals(99, Math.max(first, second));
        assertEquals(1, Math.min(first, second));
        assertEquals("login", batches.get(2).get(0).getJSONObject("properties").getString("service_name"));
    }

    @Test
    public void samplingDropsEventsOutsideTheWhiteLists() throws Exception {
        // With sample_rate 0, only whitelisted events and service names are kept: app_background
        // and the pay service are dropped, while app_foreground and login survive.
        rum.initialize(config(10, "{\"sample_rate\":0.0,\"event_white_list\":[\"app_foreground\"],\"service_name_white_list\":[\"login\"]}"));
        rum.appBackGround();
        rum.appForeGround();
        rum.traceServiceMonitoring("pay", "http://127.0.0.1:18620/payment", "success", 5, 0, 10);
        rum.traceServiceMonitoring("login", "http://127.0.0.1:18620/passport", "success", 5, 0, 10);
        rum.flush();
        List<JSONObject> kept = await(1).get(0);
        assertEquals(2, kept.size());
        assertEquals("app_foreground", kept.get(0).getString("event"));
        assertEquals("login", kept.get(1).getJSONObject("properties").getString("service_name"));

        // A second initialize replaces the sampling: with rate 1 and threshold 1, app_background
        // is now kept and sent in a batch of its own.
        rum.initialize(config(1, "{\"sample_rate\":1.0}"));
        rum.appBackGround();
        assertEquals("app_background", await(2).get(1).get(0).getString("event"));
    }

    @Test
    public void aNetworkSwitchIsReportedOnce() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The device starts on WIFI, which becomes the source_state of the switch.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JSONObject config = config(1, "{\"sample_rate\":1.0}");
        rum.initialize(config);
        // the obterex rum module hands the server's rum config on too
        ObterexRum.getInstance().initialize(config);

        // Switching to ETHERNET and broadcasting the connectivity change makes the receiver report
        // the switch.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        JSONObject event = await(1).get(0).get(0);
        assertEquals("network_switch", event.getString("event"));
        assertEquals("ETHERNET", event.getString("network"));
        assertEquals("WIFI", event.getJSONObject("properties").getString("source_state"));
        assertEquals("ETHERNET", event.getJSONObject("properties").getString("current_state"));
        // After a pause and draining the main looper there is still one post, so the switch is
        // reported once even though both managers were given the config.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, server.posts(LOG).size());
    }
}
