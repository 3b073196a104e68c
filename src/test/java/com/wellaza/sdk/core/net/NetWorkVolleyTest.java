/*
 * Sends BI event bodies through NetWorkVolley's queue as DDStringRequests to StubServer's /bi/log
 * and records each outcome, along with whether it was delivered on the main looper. A correctly
 * signed upload must come back as "OK" with the request's tag, and the server must record its body
 * unchanged. An upload signed with the wrong key must reach the error listener with HTTP 403 and
 * must not be recorded.
 */
package com.wellaza.sdk.core.net;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.obterex.sdk.Game;
import com.wellaza.sdk.core.collection.BiTagListener;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.ddvolley.Response;
import com.wellaza.sdk.ddvolley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetWorkVolleyTest {

    private final List<String> results = new CopyOnWriteArrayList<String>();

    /** Posts one BI event as BiTraceManager does, signed with the given key. */
    private void upload(String body, String appKey) throws Exception {
        // StubServer strips the ".custom" suffix to find app "sec1001" among its BI keys. It
        // checks the signature as the md5 of tag, timestamp and key joined by colons, and for a BI
        // post it also requires num to be "1".
        String tag = "sec1001.custom";
        String ts = String.valueOf(System.currentTimeMillis());
        String url = "http://127.0.0.1:18620/bi/log?tag=" + tag + "&timestamp=" + ts + "&num=1&signature="
                + CipherUtil.makeSignature(tag, ts, appKey);
        DDStringRequest request = new DDStringRequest(url, body, new HashMap<String, String>(), new BiTagListener<String>() {
            @Override
            public void onTagResponse(String response, Object tag) {
                results.add(response + " " + tag + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The expected failure is an HTTP reply (403 for a bad signature), so
                // networkResponse holds its status code.
                results.add("error " + error.networkResponse.statusCode + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        // The tag comes back as the second argument of onTagResponse, so the result line names the
        // key that was used.
        request.setTag(appKey);
        NetWorkVolley.getINSTANCE().addRquest(request);
        // Holds the test until either listener has added a line.
        Game.await(() -> !results.isEmpty());
    }

    @Test
    public void postsAStringBodyAndDeliversTheReplyOnTheMainThread() throws Exception {
        StubServer server = StubServer.start();
        // Clears posts recorded by earlier tests in the same JVM, so get(0) is this upload's post.
        server.reset();
        DDSdk.contextInited(RuntimeEnvironment.getApplication());

        upload("{\"event\":\"push_reback\",\"app_id\":\"sec1001\"}", "bik1001");
        assertEquals(List.of("OK bik1001 true"), results);
        assertEquals("{\"event\":\"push_reback\",\"app_id\":\"sec1001\"}", server.posts("/bi/log").get(0).body());

        results.clear();
        upload("{\"event\":\"push_reback\"}", "wrong");
        assertEquals(List.of("error 403 true"), results);
        // The refused upload is not recorded, so the count stays at one.
        assertEquals(1, server.posts("/bi/log").size());
    }
}
