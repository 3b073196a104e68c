/*
 * Posts forms through the HttpPoster singleton to the local StubServer and checks the JSON reply
 * handed to the JsonCallback. One test runs the channel login three times with one platUid: the
 * first call creates an account, the second finds the same fpid, and the third, signed with a
 * wrong app key, is refused. The other test checks that a 503 reply and a refused connection each
 * reach the callback as null. Both tests read the reply field right after post returns, so they
 * expect the callback to have run by then.
 */
package com.wellaza.sdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.util.CipherUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpPosterTest {

    /**
     * This is the last value handed to a callback. Each call resets it first (to null in login, to
     * an empty object in the failure test), so only the new callback's value is seen.
     */
    private JSONObject reply;

    /** The channel login as LoginTask sends it, with the Authorization header over the posted map. */
    private void login(String platUid, String appKey) {
        AppInfo.save(1001, appKey, false);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("game_id", 1001);
        params.put("platUid", platUid);
        params.put("channelId", 8);
        params.put("platToken", "token \u4e2d&=");
        params.put("platform", "1");
        params.put("method", "login_with_channel");
        HashMap<String, String> headers = new HashMap<String, String>();
        // The signature is made over the same map that is posted. StubServer decodes the form and
        // recomputes the signature over the decoded values, so the & and = in platToken only
        // verify if post encodes the form.
        headers.put("Authorization", CipherUtil.makeSignature(params));
        reply = null;
        HttpPoster.getInstance().post("http://127.0.0.1:18620/passport/client_api.php?ver=5", params, headers, new JsonCallback() {
            @Override
            public void onResponse(JSONObject json) {
                reply = json;
            }
        });
    }

    @Test
    public void postsASignedFormAndHandsBackTheJsonReply() throws Exception {
        StubServer.start();
        DDSdk.contextInited(RuntimeEnvironment.getApplication());

        // StubServer keeps accounts for as long as the JVM runs, so a fresh platUid makes the
        // first login create an account (is_new 1).
        String platUid = "u" + System.nanoTime();
        login(platUid, "k1001");
        assertEquals(1, reply.getInt("status"));
        // The server sends data as JSON text rather than a nested object, hence the second parse.
        // login_with_channel gives is_new as the number 0 or 1.
        JSONObject data = new JSONObject(reply.getString("data"));
        assertEquals(1, data.getInt("is_new"));
        String fpid = data.getString("fpid");
        assertFalse(data.getString("session_key").isEmpty());

        login(platUid, "k1001");
        assertEquals(fpid, new JSONObject(reply.getString("data")).getString("fpid"));
        assertEquals(0, new JSONObject(reply.getString("data")).getInt("is_new"));

        // The server looks up the key stored for app 1001, and a signature made with "wrong" does
        // not match it, so the reply is status 0 with msg "signature error".
        login(platUid, "wrong");
        assertEquals("signature error", reply.getString("msg"));
    }

    @Test
    public void tellsTheCallbackOfAFailedPostWithNull() throws Exception {
        StubServer server = StubServer.start();
        server.setDown("/passport", true);
        try {
            // The first URL gets a 503 "down" reply while /passport is down. The test expects
            // nothing to listen on port 1, so the second URL fails to connect.
            for (String url : new String[] {"http://127.0.0.1:18620/passport/client_api.php?ver=5", "http://127.0.0.1:1/"}) {
                // A non-null start value, so assertNull shows that the callback ran and was given
                // null.
                reply = new JSONObject();
                HttpPoster.getInstance().post(url, new HashMap<String, Object>(), null, new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject json) {
                        reply = json;
                    }
                });
                assertNull(url, reply);
            }
        } finally {
            // The server is shared by every test in the JVM, so the path is brought back up even
            // when an assertion fails.
            server.setDown("/passport", false);
        }
    }
}
