/*
 * Robolectric tests that drive the account SDK's windows as a player would: they tap and type into
 * views by id, then assert the toasts, window text, window stack and resulting session. Each test
 * gets a fresh Player, calls startProcess on it in setUp and finish in tearDown. Helpers chain the
 * common flows (SMS code entry, email and mobile registration, email login, quick login, logout),
 * so later tests start from a signed-in state. Asynchronous outcomes come back as event strings
 * such as "login Email <fpid> new", which tests compare or split to get the fpid. Several tests
 * call startProcess again mid-test to check what a stored session or local storage brings to the
 * next open.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixvidex.jrtt.wxapi.WXEntryActivity;
import com.obterex.sdk.Game;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.views.BaseWindow;
import com.obterex.sdk.account.views.WindowId;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountWindowsTest {

    /**
     * JUnit 4 builds a new test-class instance for every test method, so each test has its own
     * Player and nothing carries over between tests through this field.
     */
    private final Player p = new Player();

    @Before
    public void setUp() throws Exception {
        // Runs before every test; some tests call startProcess again later, and openLogin's result
        // then depends on the session stored before that call.
        p.startProcess();
    }

    @After
    public void tearDown() {
        p.finish();
    }

    private static String newMobile() {
        // Builds an 11-digit number from "139" and a value from 10000000 to 99999999, since
        // nextInt(90000000) gives 0 to 89999999. For example, nextInt returning 23456789 gives
        // 33456789 and the number "13933456789". Numbers are random, not unique, so two
        // registrations can collide on rare occasions.
        return "139" + (10000000 + new Random().nextInt(90000000));
    }

    private static String newEmail() {
        return "p" + System.nanoTime() + "@example.com";
    }

    private static String toast() {
        // String.valueOf turns a null result into the text "null", so the startsWith checks inside
        // await lambdas never dereference null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private ObterexSession session() {
        // Reads the singleton's session on each call, so assertions see the state after the latest
        // login, bind or password change.
        return ObterexAccount.getInstance().getSession();
    }

    /** On the phone + SMS code window: asks for a code, types what the stand-in sent, goes on. */
    private void smsCode(String mobile) throws Exception {
        p.type("dd_enter_phone_et", mobile);
        // Records the code already held for this mobile, which may be null, before the tap.
        // Reading it after the tap could already see the new code, and the await below would then
        // wait for yet another one.
        String sent = p.server.smsCode(mobile);
        p.tap("dd_get_verify");
        // waits for the new code, not one sent to this mobile before
        String code = Game.await(() -> Objects.equals(p.server.smsCode(mobile), sent) ? null : p.server.smsCode(mobile));
        p.type("inner_editer_v", code);
        p.tap("fp__account_register_button");
    }

    /** Registers an email account from the login window, as a player does; ends logged in. */
    private String registerEmail(String email, String password) throws Exception {
        p.tap("fp__account_email_large_login_button");
        p.tap("dd_account_register");
        p.type("dd_account_email_field", email);
        p.type("dd_account_password_field", password);
        p.tap("dd_account_register_button");
        // The SMS window comes up only after the email and password are accepted, so the helper
        // waits for its phone field before typing. Each registration is tied to a new random
        // mobile.
        Game.await(() -> p.find("dd_enter_phone_et"));
        smsCode(newMobile());
        // Returns the login event. Callers strip " new" to compare it with a later login, or split
        // it on spaces to get the fpid.
        return p.await("login ");
    }

    /**
     * Signs in an existing email account starting from the login window, as it stands after
     * logout(), and returns the login event.
     */
    private String emailLogin(String email, String password) throws Exception {
        p.tap("fp__account_email_large_login_button");
        p.type("dd_account_email_field", email);
        p.type("dd_account_password_field", password);
        p.tap("dd_account_email_login_button");
        return p.await("login ");
    }

    /** Registers a mobile account from the login window with an SMS code; ends logged in. */
    private String registerMobile(String mobile, String password) throws Exception {
        p.tap("fp__account_sms_large_login_button");
        p.tap("dd_account_register");
        smsCode(mobile);
        // The password window follows an accepted code. Both fields must match and hold at least
        // six characters, as mobileRegisterTakesAnSmsCodeAndAPassword asserts.
        Game.await(() -> p.find("dd_account_new_password_field"));
        p.type("dd_account_new_password_field", password);
        p.type("dd_account_re_enter_new_password_field", password);
        p.tap("dd_account_change_password_button");
        // The registration ends in a confirmation dialog, and the helper waits for the login event
        // only after its enter button is tapped.
        Game.await(() -> p.find("enter"));
        p.tap("enter");
        return p.await("login ");
    }

    /**
     * Logs out, waits for the logout event, then calls login() so the login window is up again for
     * the caller's next taps. Player.idle runs before the caller continues.
     */
    private void logout() throws Exception {
        ObterexAccount.getInstance().logout();
        p.await("logout");
        ObterexAccount.getInstance().login();
        Player.idle();
    }

    @Test
    public void quickLoginSignsInAGuestAndWelcomesIt() throws Exception {
        // A fresh install reports "open false". The restart tests show "open true" once a usable
        // session is stored, and "open false" again after the server ends it.
        assertEquals("open false", p.openLogin());
        p.tap("fp__account_quick_login_button");
        // The guest confirmation window warns that a guest account lives only on this device and
        // asks the player to bind a phone or email.
        assertEquals("游客账号仅保存在本机，请尽快绑定手机或邮箱", p.text("warning_tx"));
        p.tap("quick_login");

        String login = p.await("login ");
        // Event format is "login <type> <fpid>", with " new" added on an account's first sign-in.
        // Guests use the type Express.
        assertEquals("login Express " + session().getFpid() + " new", login);
        // find returns null for the quick-login button, so the login window is no longer in the
        // view tree.
        assertNull(p.find("fp__account_quick_login_button"));
        assertEquals("欢迎回来，" + session().getFpid(), p.text("dd_account_login_welcome_msg"));
    }

    @Test
    public void emailRegisterTakesAnSmsCodeAndSignsIn() throws Exception {
        p.openLogin();
        String email = newEmail();
        p.tap("fp__account_email_large_login_button");
        p.tap("dd_account_register");
        // Both checks run locally: their toasts are asserted straight after the tap, with no
        // await. An invalid address gets the email toast even with a valid password.
        p.type("dd_account_email_field", "not-an-email");
        p.type("dd_account_password_field", "secret1");
        p.tap("dd_account_register_button");
        assertEquals("请输入正确的邮箱地址", toast());
        p.type("dd_account_email_field", email);
        p.type("dd_account_password_field", "short");
        p.tap("dd_account_register_button");
        assertEquals("密码至少6位", toast());
        // Two back taps leave the register window and then the email window, returning to the
        // login window, where registerEmail starts.
        p.tap("com_obterex_sdk_account_back_button");
        p.tap("com_obterex_sdk_account_back_button");

        String login = registerEmail(email, "secret1");
        assertEquals("login Email " + session().getFpid() + " new", login);
        assertEquals(email, session().getEmail());
        // Email accounts are welcomed by their address, while guests are welcomed by their fpid.
        assertEquals("欢迎回来，" + email, p.text("dd_account_login_welcome_msg"));
    }

    /**
     * Guest sign-in. The third space-separated field of its event is the fpid: "login Express 123
     * new".split(" ")[2] is "123".
     */
    private String quickLogin() throws Exception {
        p.tap("fp__account_quick_login_button");
        p.tap("quick_login");
        return p.await("login ");
    }

    @Test
    public void emailLoginChecksInputThenSignsIn() throws Exception {
        p.openLogin();
        String email = newEmail();
        String registered = registerEmail(email, "secret1");
        logout();
        p.tap("fp__account_email_large_login_button");
        // "someone@" fails the local format check, so the server is not asked and the toast is
        // asserted at once.
        p.type("dd_account_email_field", "someone@");
        p.type("dd_account_password_field", "secret1");
        p.tap("dd_account_email_login_button");
        assertEquals("请输入正确的邮箱地址", toast());
        p.type("dd_account_email_field", email);
        p.type("dd_account_password_field", "12345");
        p.tap("dd_account_email_login_button");
        assertEquals("密码至少6位", toast());
        p.type("dd_account_password_field", "wrong12");
        p.tap("dd_account_email_login_button");
        // A wrong password is judged by the server, so its toast is awaited instead of asserted
        // straight after the tap.
        Game.await(() -> toast().startsWith("密码错误"));

        p.type("dd_account_password_field", "secret1");
        p.tap("dd_account_email_login_button");
        // A second login of the same account gives the same event as its registration, except for
        // the " new" suffix.
        assertEquals(registered.replace(" new", ""), p.await("login "));
        assertEquals(email, session().getEmail());
    }

    @Test
    public void emailPasswordResetSendsTheMail() throws Exception {
        p.openLogin();
        String email = newEmail();
        registerEmail(email, "secret1");
        logout();
        p.tap("fp__account_email_large_login_button");
        p.tap("dd_account_reset_password_clickable");
        p.type("fp__account_reset_email_field", "nobody");
        p.tap("fp__account_reset_button");
        assertEquals("请输入正确的邮箱地址", toast());
        p.type("fp__account_reset_email_field", newEmail());
        p.tap("fp__account_reset_button");
        // Whether an email is registered comes from the server, so this toast is awaited.
        Game.await(() -> toast().startsWith("邮箱未注册"));

        p.type("fp__account_reset_email_field", email);
        p.tap("fp__account_reset_button");
        Game.await(() -> p.find("enter"));
        assertEquals("重置密码的邮件已发送，请查收邮箱", p.text("msg"));
        p.tap("enter");
        // After the sent-mail dialog is confirmed, the stack holds only the login window again.
        assertEquals(1, WindowManager.getInstance().getStackSize());
        assertTrue(p.find("fp__account_quick_login_button").isShown());
    }

    @Test
    public void changePasswordChecksBothFieldsAndTheOldPassword() throws Exception {
        p.openLogin();
        String email = newEmail();
        registerEmail(email, "secret1");
        ObterexAccount.getInstance().showUserCenter();
        Player.idle();
        p.tap("dd_account_change_password_button");
        p.type("dd_account_old_password_field", "secret1");
        p.type("dd_account_new_password_field", "short");
        p.type("dd_account_re_enter_new_password_field", "short");
        // A password under six characters is refused before the old password is sent anywhere.
        p.tap("dd_account_change_password_button");
        assertEquals("密码至少6位", toast());
        p.type("dd_account_new_password_field", "secret2");
        p.type("dd_account_re_enter_new_password_field", "secret3");
        p.tap("dd_account_change_password_button");
        assertEquals("两次输入的密码不一致", toast());
        // The new-password field still holds "secret2" from the step before. Only the re-entry is
        // set to match it, so the server's old-password check is what fails.
        p.type("dd_account_old_password_field", "wrong12");
        p.type("dd_account_re_enter_new_password_field", "secret2");
        p.tap("dd_account_change_password_button");
        Game.await(() -> toast().startsWith("密码错误"));

        p.type("dd_account_old_password_field", "secret1");
        p.tap("dd_account_change_password_button");
        Game.await(() -> p.find("enter"));
        assertEquals("密码修改成功", p.text("msg"));
        p.tap("enter");
        assertTrue(p.find("dd_account_fpid").isShown());
        logout();
        // emailLogin waits for a login event, and the new password has to produce it, so this
        // proves the change reached the server.
        emailLogin(email, "secret2");
    }

    @Test
    public void mobileRegisterTakesAnSmsCodeAndAPassword() throws Exception {
        p.openLogin();
        String mobile = newMobile();
        p.tap("fp__account_sms_large_login_button");
        p.tap("dd_account_register");
        p.type("dd_enter_phone_et", mobile);
        p.tap("dd_get_verify");
        String code = Game.await(() -> p.server.smsCode(mobile));
        // Types a code that surely differs from the sent one: "111111" if the sent code is
        // "000000", otherwise "000000".
        p.type("inner_editer_v", code.equals("000000") ? "111111" : "000000");
        p.tap("fp__account_register_button");
        Game.await(() -> toast().startsWith("验证码错误"));
        p.type("inner_editer_v", code);
        p.tap("fp__account_register_button");
        Game.await(() -> p.find("dd_account_new_password_field"));
        // The stack flags record which flow opened the password window: mobile login is in the
        // stack and change password is not.
        assertTrue(WindowManager.getInstance().isMobileLoginInStack());
        assertFalse(WindowManager.getInstance().isChangePasswordInStack());
        p.type("dd_account_new_password_field", "secret1");
        p.type("dd_account_re_enter_new_password_field", "secret2");
        p.tap("dd_account_change_password_button");
        assertEquals("两次输入的密码不一致", toast());
        p.type("dd_account_new_password_field", "12345");
        p.type("dd_account_re_enter_new_password_field", "12345");
        p.tap("dd_account_change_password_button");
        assertEquals("密码至少6位", toast());
        p.type("dd_account_new_password_field", "secret1");
        p.type("dd_account_re_enter_new_password_field", "secret1");
        p.tap("dd_account_change_password_button");
        Game.await(() -> p.find("enter"));
        // The registration dialog repeats the mobile and the chosen password back to the player.
        assertEquals("注册成功，手机号：" + mobile + "，密码：secret1，请妥善保管。", p.text("msg"));
        p.tap("enter");

        String login = p.await("login ");
        assertEquals("login Mobile " + session().getFpid() + " new", login);
        assertEquals(mobile, session().getMobile());
    }

    @Test
    public void mobileLoginSignsInWithASessionInSeconds() throws Exception {
        p.openLogin();
        String mobile = newMobile();
        // Keeps the fpid from the registration event, to compare with the later password login.
        String fpid = registerMobile(mobile, "secret1").split(" ")[2];
        logout();
        p.tap("fp__account_sms_large_login_button");
        // The mobile password-login window reuses the email window's field and button ids for the
        // phone number and password.
        p.type("dd_account_email_field", mobile);
        p.type("dd_account_password_field", "12345");
        p.tap("dd_account_email_login_button");
        assertEquals("密码至少6位", toast());
        p.type("dd_account_password_field", "wrong12");
        p.tap("dd_account_email_login_button");
        Game.await(() -> toast().startsWith("账号或密码错误"));

        p.type("dd_account_password_field", "secret1");
        p.tap("dd_account_email_login_button");
        assertEquals("login Mobile " + fpid, p.await("login "));
        assertEquals("欢迎回来，手机号：" + mobile, p.text("dd_account_login_welcome_msg"));
        // expiry and creation in seconds, as the other login paths store them
        JSONObject json = new JSONObject(session().toJsonString());
        long now = System.currentTimeMillis() / 1000;
        // Expiry must lie about two hours (7200 s) after now, within 60 s. For example, with now
        // at 1000, any expire_on from 8141 to 8259 passes.
        assertTrue(Math.abs(json.getLong("expire_on") - (now + 7200)) < 60);
        // Creation time must be within ten minutes of now. A millisecond value would be about a
        // thousand times larger and fail both checks.
        assertTrue(Math.abs(json.getLong("created_ts") - now) < 600);
    }

    @Test
    public void smsPasswordResetSetsANewPassword() throws Exception {
        p.openLogin();
        String mobile = newMobile();
        String fpid = registerMobile(mobile, "secret1").split(" ")[2];
        logout();
        p.tap("fp__account_sms_large_login_button");
        p.tap("dd_account_reset_password_clickable");
        smsCode(mobile);
        Game.await(() -> p.find("dd_account_new_password_field"));
        p.type("dd_account_new_password_field", "secret2");
        p.type("dd_account_re_enter_new_password_field", "secret2");
        p.tap("dd_account_change_password_button");
        Game.await(() -> p.find("enter"));
        assertEquals("密码修改成功", p.text("msg"));
        p.tap("enter");
        // Confirming the password change leaves only the login window on the stack, ready for the
        // login below.
        assertEquals(1, WindowManager.getInstance().getStackSize());

        p.tap("fp__account_sms_large_login_button");
        p.type("dd_account_email_field", mobile);
        p.type("dd_account_password_field", "secret2");
        p.tap("dd_account_email_login_button");
        assertEquals("login Mobile " + fpid, p.await("login "));
    }

    @Test
    public void guestBindsAMobileFromTheUserCenter() throws Exception {
        p.openLogin();
        String fpid = quickLogin().split(" ")[2];
        String mobile = newMobile();
        ObterexAccount.getInstance().showUserCenter();
        Player.idle();
        // For a guest the bind button offers phone binding. The flow then takes the same SMS code
        // and password steps as registration.
        assertEquals("绑定手机号", p.text("dd_account_bind_account_button"));
        p.tap("dd_account_bind_account_button");
        smsCode(mobile);
        Game.await(() -> p.find("dd_account_new_password_field"));
        p.type("dd_account_new_password_field", "secret1");
        p.type("dd_account_re_enter_new_password_field", "secret1");
        p.tap("dd_account_change_password_button");
        Game.await(() -> p.find("enter"));
        p.tap("enter");

        assertEquals("您已经绑定过手机号:" + mobile, p.text("dd_account_bound_info"));
        assertEquals(mobile, session().getMobile());
        // Binding a phone keeps the guest's fpid and adds the mobile to the same session.
        assertEquals(fpid, session().getFpid());
    }

    @Test
    public void weChatSignInFromTheLoginWindowKeepsItsPlayer() throws Exception {
        Game.installWeChat(0x28000000);
        p.openLogin();
        // The auth response is built once and delivered twice, so both sign-ins come from the same
        // WeChat user.
        SendAuth.Resp weChat = Game.weChatAuth(BaseResp.ErrCode.ERR_OK, "w" + System.nanoTime());
        p.tap("fp__account_wc_large_login_button");
        // Creating WXEntryActivity with the reply intent hands the auth response to the SDK after
        // the tap has started the sign-in.
        Robolectric.buildActivity(WXEntryActivity.class, Game.weChatReply(weChat, WXEntryActivity.class)).create();
        String login = p.await("login ");
        // The event is passed as the assertion message so a failure shows what arrived.
        assertTrue(login, login.endsWith(" new"));

        // the same WeChat user again: the same player
        logout();
        p.tap("fp__account_wc_large_login_button");
        Robolectric.buildActivity(WXEntryActivity.class, Game.weChatReply(weChat, WXEntryActivity.class)).create();
        assertEquals(login.replace(" new", ""), p.await("login "));
    }

    @Test
    public void bindWeChatAndQqGoThroughTheSocialModule() throws Exception {
        p.openLogin();
        String fpid = quickLogin().split(" ")[2];
        ObterexAccount.getInstance().showUserCenter();
        Player.idle();
        p.tap("dd_account_bind_wechat_button");
        // Both bind buttons fail at once with the same toast. Closing the user center then reports
        // that error as a bind event.
        assertEquals("Bind with Social ID failed[1118]", toast());
        p.tap("dd_account_bind_qq_button");
        assertEquals("Bind with Social ID failed[1118]", toast());
        p.tap("com_obterex_sdk_account_close_button");
        assertEquals("bind error 1118", p.await("bind "));

        // with WeChat on the phone, its sign-in links the account to this player (QQ's takes the same bind path)
        Game.installWeChat(0x28000000);
        ObterexAccount.getInstance().showUserCenter();
        Player.idle();
        p.tap("dd_account_bind_wechat_button");
        SendAuth.Resp weChat = Game.weChatAuth(BaseResp.ErrCode.ERR_OK, "b" + System.nanoTime());
        Robolectric.buildActivity(WXEntryActivity.class, Game.weChatReply(weChat, WXEntryActivity.class)).create();
        p.tap("com_obterex_sdk_account_close_button");
        assertEquals("bind " + fpid, p.await("bind "));
        // The social info event lists the bound id as "wx:o" followed by the auth code. It is
        // awaited because it need not have arrived with the bind event.
        Game.await(() -> p.events.contains("social info true [wx:o" + weChat.code + "]"));
    }

    @Test
    public void userCenterShowsTheAccountAndCloses() throws Exception {
        p.openLogin();
        String fpid = quickLogin().split(" ")[2];
        ObterexAccount.getInstance().showUserCenter();
        Player.idle();
        // The window shows the fpid wrapped in braces.
        assertEquals("账号ID：{" + fpid + "}", p.text("dd_account_fpid"));
        assertTrue(p.find("dd_account_bind_wechat_button").isShown());
        assertTrue(p.find("dd_account_bind_qq_button").isShown());
        // A guest has no password and nothing bound yet, so neither the change-password button nor
        // the bound-info text is inflated.
        assertNull(p.find("dd_account_change_password_button"));
        assertNull(p.find("dd_account_bound_info"));

        p.tap("com_obterex_sdk_account_close_button");
        assertEquals("close user center", p.await("close"));
        // Closing the user center empties the window stack and removes its views.
        assertEquals(0, WindowManager.getInstance().getStackSize());
        assertNull(p.find("dd_account_fpid"));
    }

    @Test
    public void logoutFromTheUserCenter() throws Exception {
        p.openLogin();
        quickLogin();
        ObterexAccount.getInstance().showUserCenter();
        Player.idle();
        p.tap("dd_account_logout_clickable");
        // The logout link closes the user center and logs out, and each of these raises its own
        // event.
        p.await("close user center");
        p.await("logout");
        assertEquals(false, ObterexAccount.getInstance().isUserLoggedIn());
        assertNull(p.find("dd_account_fpid"));
    }

    @Test
    public void reopenChecksTheSessionAtTheServer() throws Exception {
        p.openLogin();
        String fpid = quickLogin().split(" ")[2];

        // This restart keeps the guest session that quick login stored.
        p.startProcess();
        JSONObject config = ObterexAccount.getInstance().getModuleConfig();
        // With forced binding enabled, the unbound guest still signs in straight from its stored
        // session, without a window and without the " new" suffix.
        ObterexAccount.getInstance().initialize(config.put("enable_force_binding_window", true));
        assertEquals("open true", p.openLogin());
        assertEquals("login Express " + fpid, p.await("login "));

        // Once the server ends the fpid's sessions, the next open finds the stored session invalid
        // and shows the login window.
        p.server.endSessions(fpid);
        p.startProcess();
        assertEquals("open false", p.openLogin());
        assertTrue(p.find("fp__account_quick_login_button").isShown());
    }

    @Test
    public void realNameWindowComesOnTheNextDayAndCommitsTheIdCard() throws Exception {
        p.openLogin();
        registerEmail(newEmail(), "secret1");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Stores yesterday's day of year under "current_day" so the next open counts as a new day.
        // On January 1 the stored value is 0.
        LocalStorageUtils.save("current_day", String.valueOf(today - 1));

        p.startProcess();
        assertEquals("open true", p.openLogin());
        Game.await(() -> p.find("dd_next_bt"));
        // Showing the ID-card window while the real-name window is up leaves the stack at one
        // window, so nothing is stacked twice.
        WindowManager.getInstance().showIdCard();
        assertEquals(1, WindowManager.getInstance().getStackSize());
        p.tap("dd_next_bt");
        // The first number is refused at once with a toast. The second, which differs only in its
        // last character, is accepted when committed.
        p.type("dd_account_id_card_field", "110105194912310021");
        p.type("dd_account_name_field", "张三");
        p.tap("dd_account_commit_button");
        assertEquals("请输入正确的身份证号码", toast());
        p.type("dd_account_id_card_field", "11010519491231002X");
        p.tap("dd_account_commit_button");
        Game.await(() -> p.find("enter"));
        assertEquals("实名注册成功", p.text("msg"));
        p.tap("enter");
        // After the success dialog is confirmed, no window is left and the session is marked as
        // ID-verified.
        assertEquals(0, WindowManager.getInstance().getStackSize());
        assertTrue(session().isIdCardVerify());
    }

    @Test
    public void weChatNicknameWithADollarSignIsWelcomed() throws Exception {
        Game.installWeChat(0x28000000);
        p.openLogin();
        // The code contains "$1", which a regex replacement string would read as a group
        // reference. The welcome text must show it unchanged.
        String code = "w$1" + System.nanoTime();
        p.tap("fp__account_wc_large_login_button");
        Robolectric.buildActivity(WXEntryActivity.class, Game.weChatReply(Game.weChatAuth(BaseResp.ErrCode.ERR_OK, code), WXEntryActivity.class)).create();
        p.await("login ");
        assertEquals("欢迎回来，玩家o" + code + " (WeChat用户)", p.text("dd_account_login_welcome_msg"));
    }

    @Test
    public void windowsBuiltAfterTheActivityIsReplacedInflateNewViews() throws Exception {
        p.openLogin();
        quickLogin();
        // Keeps each window's content view from before the restart, keyed by WindowId, for
        // comparison afterwards.
        Map<WindowId, View> first = new EnumMap<>(WindowId.class);
        for (WindowId id : WindowId.values()) {
            first.put(id, BaseWindow.createWindowById(id).getContentView());
        }
        p.startProcess();
        assertEquals("open true", p.openLogin());
        p.await("login ");
        for (WindowId id : WindowId.values()) {
            // Each window built after the restart must have a new view object. The id name serves
            // as the message, so a failure names the window.
            assertNotSame(id.name(), first.get(id), BaseWindow.createWindowById(id).getContentView());
        }
    }

    @Test
    public void forcedBindingAfterItsTimeStillLogsIn() throws Exception {
        p.openLogin();
        String fpid = quickLogin().split(" ")[2];
        p.startProcess();
        JSONObject config = ObterexAccount.getInstance().getModuleConfig();
        // A binding delay of 0 seconds means the deadline has already passed, yet the guest still
        // signs in with its stored session.
        ObterexAccount.getInstance().initialize(config.put("enable_force_binding_window", true).put("force_binding_after_seconds", 0));
        assertEquals("open true", p.openLogin());
        assertEquals("login Express " + fpid, p.await("login "));
    }

    @Test
    public void reopenWithAnotherFpidAtTheServerShowsTheLogin() throws Exception {
        p.openLogin();
        quickLogin();
        // Rewrites the stored session's fpid to "1" so it no longer matches the server. The next
        // open rejects it and shows the login window.
        Game.set(session(), "fpid", "1");
        session().save();
        p.startProcess();
        assertEquals("open false", p.openLogin());
        assertTrue(p.find("fp__account_quick_login_button").isShown());
    }

    @Test
    public void aFailedAnswerWithoutAMessageIsAnError() throws Exception {
        // The server answers every request with a failed status, an error code and no message.
        HttpServer http = Game.answering("{\"status\":0,\"error\":1115,\"data\":{}}");
        RuntimeConstantsUtils.setPassportClientEndpoint("http://127.0.0.1:" + http.getAddress().getPort());
        // A one-element array lets the anonymous listener hand its result out, since the callback
        // cannot assign to a local variable.
        ObterexError[] error = new ObterexError[1];
        RequestHelper.request(new HashMap<String, String>(), new RequestHelper.OnRequestListener() {
            public void onSuccess(JSONObject data) { }
            public void onError(ObterexError e) { error[0] = e; }
        });
        try {
            // The listener must receive an error, and its value is the asserted one, not the error
            // code in the answer's body.
            assertEquals(9999, Game.await(() -> error[0]).getIntValue());
        } finally {
            // Stopped in finally so the server's port is freed even when the await or the
            // assertion fails.
            http.stop(0);
        }
    }
}
