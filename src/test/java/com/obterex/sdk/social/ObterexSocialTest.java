/*
 * Exercises social login through ObterexSdk.callApi("social.login") for WeChat and QQ, storing the
 * callback's result in the user and error fields. A WeChat answer is delivered by building
 * WXEntryActivity with a reply intent, and a QQ answer by calling ObterexSdk.onActivityResult on
 * the game activity. The last test calls initialize directly on both helpers with an empty app id
 * and expects it to fail.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvidex.jrtt.wxapi.WXEntryActivity;
import com.obterex.sdk.Game;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.social.qq.ObterexQqHelper;
import com.obterex.sdk.social.wechat.ObterexWechatHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ObterexSocialTest {

    private JSONObject user;
    /**
     * Set by onError to the error code; tests wait until user or error is non-null.
     */
    private Integer error;

    /**
     * The callback only stores what it gets and does not wait, so callers either await a field or
     * read it at once when the path completes before callApi returns.
     */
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

    @Test
    public void weChatSignInTurnsTheAuthCodeIntoTheUser() throws Exception {
        Game.installWeChat(0x28000000);
        Activity activity = Game.start();

        login("wechat");
        Intent request = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Game.WECHAT, request.getComponent().getPackageName());
        // The WeChat auth request goes out as an activity start to WeChat's package, with the
        // scope snsapi_userinfo.
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));

        Robolectric.buildActivity(WXEntryActivity.class,
                Game.weChatReply(Game.weChatAuth(BaseResp.ErrCode.ERR_OK, "c7"), WXEntryActivity.class)).create();
        // The auth code is exchanged with the server asynchronously, so the test waits for either
        // outcome.
        Game.await(() -> user != null || error != null);

        // The expected values are derived from the auth code: code c7 gives the uid "oc7:uoc7" and
        // the name "玩家oc7".
        assertEquals("oc7:uoc7", user.getString("uid"));
        assertEquals("玩家oc7", user.getString("name"));
        assertFalse(user.getString("access_token").isEmpty());
    }

    @Test
    public void weChatSignInErrorsAndAShareReplyIsNoSignIn() throws Exception {
        Game.installWeChat(0x28000000);
        Game.start();

        login("wechat");
        Robolectric.buildActivity(WXEntryActivity.class,
                Game.weChatReply(Game.weChatAuth(BaseResp.ErrCode.ERR_USER_CANCEL, null), WXEntryActivity.class)).create();
        // A cancelled auth fails at once with 2001, so no wait is needed.
        assertEquals(Integer.valueOf(2001), error);

        // WeChat's server can't be reached: no user
        error = null;
        StubServer.start().setDown("/sns", true);
        login("wechat");
        Robolectric.buildActivity(WXEntryActivity.class,
                Game.weChatReply(Game.weChatAuth(BaseResp.ErrCode.ERR_OK, "c8"), WXEntryActivity.class)).create();
        Game.await(() -> error != null);
        // With /sns marked down on the server, the code exchange is expected to fail with 2006.
        assertEquals(Integer.valueOf(2006), error);

        error = null;
        // A share reply sent to the same entry activity must not complete or fail the login, so
        // both fields stay null.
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
        // Before QQ is installed, login fails at once with 2605.
        assertEquals(Integer.valueOf(2605), error);

        Game.installApp(Game.QQ, null);
        login("qq");
        // QQ login uses startActivityForResult, and its request code is sent back through
        // onActivityResult so the SDK can match the answer to its request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Game.QQ, request.intent.getPackage());
        // QQ answers the game activity, which hands the result on
        Intent answer = new Intent().putExtra("key_response", "{\"openid\":\"q42\",\"access_token\":\"qt42\"}");
        ObterexSdk.onActivityResult(activity, request.requestCode, Activity.RESULT_OK, answer);

        assertEquals("q42", user.getString("uid"));
        assertEquals("qt42", user.getString("access_token"));
    }

    @Test
    public void anEmptyAppIdFailsTheHelpersInitialize() throws Exception {
        // Fresh statics, so both helpers start uninitialized.
        Game.newProcess();
        for (BaseSocialHelper helper : new BaseSocialHelper[]{ObterexQqHelper.getInstance(), ObterexWechatHelper.getInstance()}) {
            try {
                helper.initialize(new JSONObject().put("app_id", "").put("app_key", "k"));
                // fail throws an AssertionError, which is not an Exception and so is not caught
                // below; a helper that accepts the empty app id is reported by its platform name.
                fail(helper.getPlatformName());
            } catch (Exception expected) {
                assertFalse(helper.isHelperInitialized());
            }
        }
    }
}
