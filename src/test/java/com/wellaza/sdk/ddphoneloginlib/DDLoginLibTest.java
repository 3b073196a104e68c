/*
 * Drives DDLoginLib's phone account calls against the local StubServer. It covers sending an SMS
 * code, checking it for a token, registering, logging in and out, resetting the password and the
 * welcome popup. It also covers failures from bad input, an unreadable reply and a down server.
 * Each callback appends one line to results, and next() waits for and removes the oldest, so lines
 * are read in the order the callbacks fire. setUp points DDSdk at the server's passport and
 * payment URLs and gives the library app 1001 and key k1001, which the server uses to check every
 * signature.
 */
package com.wellaza.sdk.ddphoneloginlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvidex.jrtt.R;
import com.obterex.sdk.Game;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.ddphoneloginlib.ui.viewSelf.VerifyCodeEditerView;
import com.wellaza.sdk.ddphoneloginlib.utils.LocalStorageUtils;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DDLoginLibTest {

    private StubServer server;
    private Activity activity;
    /**
     * Shared by all four callbacks. A failure line starts with "fail", and login failures also
     * carry the int code their onFail receives.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() {
        server = StubServer.start();
        DDSdk.contextInited(RuntimeEnvironment.getApplication());
        AppInfo.save(1001, "k1001", false);
        DDSdk.setRemoteUrl("http://127.0.0.1:18620/passport/client_api.php?ver=5", "http://127.0.0.1:18620/payment");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DDLoginLib.setActivity(activity);
        DDLoginLib.setAppInfo("1001", "k1001");
    }

    /** A mobile number no other test has used. */
    private static String newMobile() {
        // "139" plus an eight-digit number from 10000000 to 99999999 makes an 11-digit mobile.
        // StubServer keeps accounts for the JVM's life, and a repeat would make the register SMS
        // fail as already registered. A repeat is unlikely but not ruled out.
        return "139" + (10000000 + new Random().nextInt(90000000));
    }

    /** The next callback result, waiting for the HTTP reply on the main looper. */
    private String next() throws Exception {
        Game.await(() -> !results.isEmpty());
        // Oldest first, so each call's reply is taken in order.
        return results.remove(0);
    }

    private final DDLoginLib.DDPhoneSmsCallback sms = new DDLoginLib.DDPhoneSmsCallback() {
        public void onSuccess() { results.add("ok"); }
        public void onFail(String msg) { results.add("fail " + msg); }
    };

    private final DDLoginLib.DDPhoneCheckCodeCallback check = new DDLoginLib.DDPhoneCheckCodeCallback() {
        public void onSuccess(String token) { results.add(token); }
        public void onFail(String msg) { results.add("fail " + msg); }
    };

    private final DDLoginLib.DDPhoneRegisterCallback register = new DDLoginLib.DDPhoneRegisterCallback() {
        public void onSuccess(String mobile, String pwd, String fpid, String msg) { results.add(mobile + " " + pwd + " " + fpid + " " + msg); }
        public void onFail(String msg) { results.add("fail " + msg); }
    };

    private final DDLoginLib.DDPhoneLoginCallback login = new DDLoginLib.DDPhoneLoginCallback() {
        public void onSuccess(UserSession session) { results.add(session.getFpid() + " " + session.getMobile()); }
        public void onFail(int code, String errorMsg) { results.add("fail " + code + " " + errorMsg); }
        public void onCancel() { results.add("cancel"); }
    };

    /** The token for the SMS code the server sent to the mobile. */
    private String smsToken(String mobile, DDLoginLib.SmsType type) throws Exception {
        // The server stores the code under mobile#type and prints it, and smsCode reads it back.
        // The check below must therefore use the same SmsType as the send.
        DDLoginLib.DDSendSignCode(mobile, type, sms);
        assertEquals("ok", next());
        // A matching code is removed and exchanged for a token valid for ten minutes, which
        // check's onSuccess adds to results.
        DDLoginLib.DDMobileCheckVerifyCodeApi(mobile, server.smsCode(mobile), type, "", check);
        return next();
    }

    /** Registers the mobile and gives the new fpid. */
    private String register(String mobile, String password) throws Exception {
        // The server registers only with a token from a type "1" check, and its login data carries
        // is_new as true.
        DDLoginLib.DDMobileRegisterApi(activity, smsToken(mobile, DDLoginLib.SmsType.REGISTER), mobile, password, "", register);
        String reply = next();
        assertTrue(reply, reply.startsWith(mobile + " " + password + " ") && reply.endsWith(" 注册成功"));
        // The reply is "mobile password fpid message". This split assumes that neither the mobile
        // nor the password contains a space.
        return reply.split(" ")[2];
    }

    @Test
    public void registersWithAnSmsCodeAndStoresTheSession() throws Exception {
        String mobile = newMobile();
        String fpid = register(mobile, "secret1");

        UserSession stored = (UserSession) LocalStorageUtils.readObject("sms_user_session");
        assertEquals(fpid, stored.getFpid());
        assertEquals(mobile, stored.getMobile());
        // Registration created the account, so the server sent is_new true.
        assertTrue(stored.isNewUser());
    }

    @Test
    public void logsInAndOut() throws Exception {
        String mobile = newMobile();
        String fpid = register(mobile, "secret1");

        DDLoginLib.DDLoginApi(mobile, "secret1", login, false);
        // Login goes to the server's loginWithSms, which compares the stored password.
        assertEquals(fpid + " " + mobile, next());

        DDLoginLib.DDPhoneLogOutCallback logout = new DDLoginLib.DDPhoneLogOutCallback() {
            public void onLogOutComplete() { results.add("out"); }
            public void onLogOutFail(String msg) { results.add("fail " + msg); }
        };
        DDLoginLib.DDLogOutApi(logout);
        assertEquals("out", next());
        // Logging out leaves no stored session, so the second logout is expected to fail.
        assertEquals(null, LocalStorageUtils.readObject("sms_user_session"));
        DDLoginLib.DDLogOutApi(logout);
        assertEquals("fail 未登录", next());
    }

    @Test
    public void resetsThePasswordWithAnSmsCode() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret1");

        // The server only sends a reset SMS (type 2) to a registered mobile, hence the register
        // above. It then checks that password and confirm match before using the type "2" token.
        DDLoginLib.DDMobileResetPwCodeApi("secret2", "secret2", smsToken(mobile, DDLoginLib.SmsType.RESET_PASSWORD), sms);
        assertEquals("ok", next());
        DDLoginLib.DDLoginApi(mobile, "secret1", login, false);
        // The old password now fails with the server's code 1111, which the library adds in
        // brackets after the server's message.
        assertEquals("fail 1111 账号或密码错误[1111]", next());
        DDLoginLib.DDLoginApi(mobile, "secret2", login, false);
        assertTrue(next().endsWith(" " + mobile));
    }

    @Test
    public void loginShowsTheWelcomePopupForThreeSeconds() throws Exception {
        String mobile = newMobile();
        String fpid = register(mobile, "secret1");
        // true asks for the welcome popup.
        DDLoginLib.DDLoginApi(mobile, "secret1", login, true);
        assertEquals(fpid + " " + mobile, next());

        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView msg = popup.getContentView().findViewById(R.id.dd_login_welcome_msg);
        // The message is a fixed greeting followed by the new account's fpid.
        assertEquals("欢迎回来，" + fpid, msg.getText().toString());
        // Advances the main looper's clock by three seconds, so a dismissal scheduled for then
        // runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(popup.isShowing());
    }

    @Test
    public void aLoginReplyWhoseSessionCannotBeReadFails() throws Exception {
        // is_new as 0/1, as the passport's other logins send it
        HttpServer http = Game.answering("{\"status\":1,\"data\":{\"fpid\":\"f9\",\"session_key\":\"k9\",\"is_new\":1}}");
        try {
            // The one-reply server's body differs from StubServer's loginWithSms reply: it sends
            // data as an object and is_new as a number. The library is expected to report -10 for
            // it.
            DDSdk.setRemoteUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/passport", "http://127.0.0.1:18620/payment");
            DDLoginLib.DDLoginApi(newMobile(), "secret1", login, true);
            assertEquals("fail -10 " + DDErrorCode.inquiryErrorMSG(-10), next());
        } finally {
            // stop(0) closes at once. The passport URL is then pointed back at StubServer, because
            // DDSdk keeps one remote URL for every later test.
            http.stop(0);
            DDSdk.setRemoteUrl("http://127.0.0.1:18620/passport/client_api.php?ver=5", "http://127.0.0.1:18620/payment");
        }
    }

    @Test
    public void typedDigitsFillTheVerifyCodeBoxes() {
        VerifyCodeEditerView view = new VerifyCodeEditerView(activity, null);
        TextView[] boxes = {view.findViewById(R.id.ver_code_1), view.findViewById(R.id.ver_code_2), view.findViewById(R.id.ver_code_3),
                view.findViewById(R.id.ver_code_4), view.findViewById(R.id.ver_code_5), view.findViewById(R.id.ver_code_6)};

        ((TextView) view.findViewById(R.id.inner_editer_v)).setText("2468");

        // Setting text on the inner editor is expected to spread the digits over the six boxes.
        assertEquals("2468", view.getVerifyCode());
        for (int i = 0; i < 6; i++) {
            // For "2468", boxes 0 to 3 stay visible and show 2, 4, 6 and 8, while boxes 4 and 5
            // are invisible and empty.
            assertEquals(i < 4 ? View.VISIBLE : View.INVISIBLE, boxes[i].getVisibility());
            assertEquals(i < 4 ? String.valueOf("2468".charAt(i)) : "", boxes[i].getText().toString());
        }
    }

    @Test
    public void badInputFailsBeforeAnyRequest() throws Exception {
        // Nothing waits here, so each call must report its failure before returning, in order:
        // seven calls give seven lines.
        DDLoginLib.DDLoginApi("", "secret1", login, false);
        DDLoginLib.DDLoginApi("13912345678", "", login, false);
        DDLoginLib.DDLoginApi("12345", "secret1", login, false);
        DDLoginLib.DDSendSignCode("12345", DDLoginLib.SmsType.REGISTER, sms);
        DDLoginLib.DDMobileCheckVerifyCodeApi("13912345678", "", DDLoginLib.SmsType.REGISTER, "", check);
        DDLoginLib.DDMobileResetPwCodeApi("12345", "12345", "token", sms);
        DDLoginLib.DDMobileResetPwCodeApi("secret1", "secret2", "token", sms);

        // Login failures carry their code, while the SMS, check and reset callbacks carry only the
        // message. The first reset passes "12345" twice, so it fails on the password itself
        // (-102). The mismatched pair gives 2300, the same code StubServer uses for a mismatch.
        assertEquals(List.of("fail 2200 " + DDErrorCode.inquiryErrorMSG(2200), "fail 1105 " + DDErrorCode.inquiryErrorMSG(1105),
                "fail -100 " + DDErrorCode.inquiryErrorMSG(-100), "fail " + DDErrorCode.inquiryErrorMSG(-100),
                "fail " + DDErrorCode.inquiryErrorMSG(-101), "fail " + DDErrorCode.inquiryErrorMSG(-102),
                "fail " + DDErrorCode.inquiryErrorMSG(2300)), results);
    }

    @Test
    public void serverFailuresComeAsMessageAndCode() throws Exception {
        String mobile = newMobile();
        DDLoginLib.DDLoginApi(mobile, "secret1", login, false);
        // loginWithSms on an unknown mobile answers 2205, and the library adds the code in
        // brackets after the message.
        assertEquals("fail 2205 该手机号未注册[2205]", next());
        DDLoginLib.DDSendSignCode(mobile, DDLoginLib.SmsType.REGISTER, sms);
        assertEquals("ok", next());
        DDLoginLib.DDMobileCheckVerifyCodeApi(mobile, "wrong", DDLoginLib.SmsType.REGISTER, "", check);
        // The check callback's onFail has no code parameter, so only the message comes back, with
        // the server's 2202 in brackets.
        assertEquals("fail 验证码错误[2202]", next());

        // Every /passport request now gets HTTP 503 "down", and the library reports -1000 with
        // that 503 inside its bracketed suffix.
        server.setDown("/passport", true);
        try {
            DDLoginLib.DDLoginApi(mobile, "secret1", login, false);
            assertEquals("fail -1000 " + DDErrorCode.inquiryErrorMSG(-1000) + "[N:503,null]", next());
        } finally {
            // The server is shared by every test, so the path comes back up even when an assertion
            // fails.
            server.setDown("/passport", false);
        }
    }
}
