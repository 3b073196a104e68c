package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixvidex.jrtt.wxapi.WXEntryActivity;
import com.obterex.sdk.Game;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ObterexSocialTest {

    static {
        WeChatOAuth.install();
    }

    private JSONObject user;
    private Integer error;

    private void login(String socialType) {
        Bundle bundle = new Bundle();
        bundle.putString("social_type", socialType);
        ObterexSdk.callApi("social.login", bundle, new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                user = data;
            }

            @Override
            public void onError(ObterexError obterexError) {
                error = obterexError.getIntValue();
            }
        });
    }

    private static SendAuth.Resp authReply(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "fp_wechat_sdk";
        return resp;
    }

    @Test
    public void weChatSignInTurnsTheAuthCodeIntoTheUser() throws Exception {
        Game.installWeChat(0x28000000);
        Activity activity = Game.start();

        login("wechat");
        Intent request = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Game.WECHAT, request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));

        Robolectric.buildActivity(WXEntryActivity.class,
                Game.weChatReply(authReply(BaseResp.ErrCode.ERR_OK, "c7"), WXEntryActivity.class)).create();
        Game.await(() -> user != null || error != null);

        assertEquals("oc7:uoc7", user.getString("uid"));
        assertEquals("玩家oc7", user.getString("name"));
        assertEquals("atc7", user.getString("access_token"));
    }

    @Test
    public void weChatSignInErrorsAndAShareReplyIsNoSignIn() throws Exception {
        Game.installWeChat(0x28000000);
        Game.start();

        login("wechat");
        Robolectric.buildActivity(WXEntryActivity.class,
                Game.weChatReply(authReply(BaseResp.ErrCode.ERR_USER_CANCEL, null), WXEntryActivity.class)).create();
        assertEquals(Integer.valueOf(2001), error);

        // WeChat refuses the code: no user
        error = null;
        login("wechat");
        Robolectric.buildActivity(WXEntryActivity.class,
                Game.weChatReply(authReply(BaseResp.ErrCode.ERR_OK, "expired"), WXEntryActivity.class)).create();
        Game.await(() -> error != null);
        assertEquals(Integer.valueOf(2006), error);

        error = null;
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXEntryActivity.class, Game.weChatReply(share, WXEntryActivity.class)).create();
        assertNull(error);
        assertNull(user);
    }

    @Test
    public void qqSignInAsksTheQqAppAndReportsItsUser() throws Exception {
        Activity activity = Game.start();
        login("qq");
        assertEquals(Integer.valueOf(2605), error);

        Game.installApp(Game.QQ, null);
        login("qq");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Game.QQ, request.intent.getPackage());
        // QQ answers the game activity, which hands the result on
        Intent answer = new Intent().putExtra("key_response", "{\"openid\":\"q42\",\"access_token\":\"qt42\"}");
        ObterexSdk.onActivityResult(activity, request.requestCode, Activity.RESULT_OK, answer);

        assertEquals("q42", user.getString("uid"));
        assertEquals("qt42", user.getString("access_token"));
    }

    /**
     * WeChat's OAuth server (api.weixin.qq.com) for these tests, so that no test goes on the internet:
     * a code gives the access token "at<code>" and the openid "o<code>", except the code "expired".
     */
    public static class WeChatOAuth extends URLStreamHandler {

        private final URL real;

        WeChatOAuth(URL real) {
            this.real = real;
        }

        public static void install() {
            try {
                URL real = new URL("https://localhost/");
                URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? new WeChatOAuth(real) : null);
            } catch (Error | IOException alreadyInstalled) {
                // by this class in an earlier sandbox: it keeps no state
            }
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!"api.weixin.qq.com".equals(url.getHost())) {
                return new URL(real, url.toString()).openConnection();
            }
            Uri uri = Uri.parse(url.toString());
            String body;
            if (uri.getPath().equals("/sns/oauth2/access_token") && "wxsecret1001".equals(uri.getQueryParameter("secret"))
                    && !"expired".equals(uri.getQueryParameter("code"))) {
                String code = uri.getQueryParameter("code");
                body = "{\"access_token\":\"at" + code + "\",\"expires_in\":7200,\"openid\":\"o" + code + "\"}";
            } else if (uri.getPath().equals("/sns/userinfo") && ("at" + uri.getQueryParameter("openid").substring(1))
                    .equals(uri.getQueryParameter("access_token"))) {
                String openid = uri.getQueryParameter("openid");
                body = "{\"openid\":\"" + openid + "\",\"nickname\":\"玩家" + openid + "\",\"sex\":1,\"unionid\":\"u"
                        + openid + "\",\"headimgurl\":\"https:\\/\\/img.example\\/" + openid + "\"}";
            } else {
                body = "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
            }
            final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            return new HttpURLConnection(url) {
                @Override
                public void connect() {
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }

                @Override
                public int getResponseCode() {
                    return 200;
                }

                @Override
                public Map<String, List<String>> getHeaderFields() {
                    // as WeChat: no charset named
                    return Map.of("Content-Type", List.of("application/json"));
                }

                @Override
                public InputStream getInputStream() {
                    return new ByteArrayInputStream(bytes);
                }
            };
        }
    }
}
