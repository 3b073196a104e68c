/*
 * Drives ObterexPayment through its buy window and each pay type under Robolectric. Delegate
 * callbacks are recorded as strings in results and checked against the orders that StubServer
 * captured and against the intents sent to WeChat or QQ. start installs the game and the delegate
 * without a login; startAndLogIn adds a login, and the tests show that is when the pay helpers
 * become usable. buy places an order and removes the order-id notices, so result afterwards yields
 * only the pay outcome. Replies come back through WXPayEntryActivity, a shadowed PayTask, or
 * ObterexSdk.onNewIntent.
 */
package com.obterex.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixvidex.jrtt.wxapi.WXPayEntryActivity;
import com.obterex.sdk.Game;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.payment.alipay.ObterexAlipayHelper;
import com.obterex.sdk.payment.qq.ObterexQqHelper;
import com.obterex.sdk.payment.wechat.ObterexWechatHelper;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ObterexPaymentTest {

    /**
     * Holds callbacks in arrival order as "paid <product> <cargo>", "error <code>" or "order
     * <id>"; result takes them from the front.
     */
    private final List<String> results = new ArrayList<>();
    private Activity activity;
    /**
     * Set only by a login; buy compares the order's uid with it, so tests that never log in leave
     * it null.
     */
    private String fpid;

    /** The game starts and sets its pay delegate, before anyone logs in. */
    private void start() throws Exception {
        activity = Game.start();
        // The delegate must be in place before any buy or showBuy, because every outcome these
        // tests check arrives through it; the initialize callbacks are not recorded.
        ObterexPayment.getInstance().setDelegate(new ObterexPayment.Delegate() {
            @Override
            public void onPurchaseSuccess(String productId, String throughCargo) {
                results.add("paid " + productId + " " + throughCargo);
            }

            @Override
            public void onPurchaseError(ObterexError error) {
                results.add("error " + error.getIntValue());
            }

            @Override
            public void onInitializeSuccess(JSONArray products) {
            }

            @Override
            public void onInitializeError(ObterexError error) {
            }

            @Override
            public void onPurchaseOrderId(String orderId) {
                results.add("order " + orderId);
            }
        });
    }

    private void startAndLogIn() throws Exception {
        start();
        fpid = Game.logIn();
    }

    /** Buys product p1 (amount 600) and waits for the order from the stand-in; returns it. */
    private Map<String, String> buy(ObterexPayment.PayType type) throws Exception {
        ObterexPayment.getInstance().buy("p1", "cargo1", "600", null, type);
        // Waits only for the first callback, which must be the order-id notice, so the order is
        // already on the server when it is read.
        Game.await(() -> !results.isEmpty());
        List<Map<String, String>> orders = StubServer.start().orders();
        // The last recorded order is taken as the one just placed; for example, after two buys in
        // one test, size()-1 picks the second.
        Map<String, String> order = orders.get(orders.size() - 1);
        // The order notice has to come before any pay outcome, because it is compared with the
        // first entry only.
        assertEquals("order " + order.get("order_id"), results.get(0));
        assertEquals(fpid, order.get("uid"));
        assertEquals("p1 cargo1 600", order.get("product_id") + " " + order.get("through_cargo") + " " + order.get("amount"));
        // the helpers hand the order id on once or twice; the pay result may follow at once
        results.removeIf(r -> r.startsWith("order "));
        return order;
    }

    private String result() throws Exception {
        Game.await(() -> !results.isEmpty());
        // The isEmpty check returns null instead of throwing if the list is still empty when the
        // wait returns; the assertion that follows then reports the null.
        return results.isEmpty() ? null : results.remove(0);
    }

    @Test
    public void windowShowsOneButtonPerPayTypeAndCancelReportsPayCannel() throws Exception {
        start();
        // before login no pay helper is registered
        PopupWindow window = showBuy();
        assertEquals(View.GONE, find(window.getContentView(), "fp__wechat_pay_button").getVisibility());
        window.dismiss();

        // After login the same call shows both pay buttons, and the product name line is filled
        // from the product_name field of the JSON passed to showBuy, with the amount shown as
        // "600元".
        fpid = Game.logIn();
        window = showBuy();
        View view = window.getContentView();
        assertEquals(View.VISIBLE, find(view, "fp__wechat_pay_button").getVisibility());
        assertEquals(View.VISIBLE, find(view, "fp__zfb_pay_button").getVisibility());
        assertEquals("商品名称:金币", ((TextView) find(view, "fp__product_id")).getText().toString());
        assertEquals("商品价格:600元", ((TextView) find(view, "fp__product_amount")).getText().toString());
        // Cancelling is expected to report error -1 to the delegate and to dismiss the window.
        find(view, "fp__pay_cannel_button").performClick();
        assertEquals("error -1", result());
        assertFalse(window.isShowing());
    }

    @Test
    public void backClosesTheWindowAndReportsPayCannel() throws Exception {
        start();
        PopupWindow window = showBuy();
        // Back closes the window even before login and reports the same -1 as the cancel button.
        pressBack(window);
        assertEquals("error -1", result());
        assertFalse(window.isShowing());
    }

    /** The back key as a device delivers it: only a focusable window gets keys, its popup root first. */
    private void pressBack(PopupWindow window) {
        // A window that is not focusable gets nothing dispatched, so the caller's wait for a
        // result finds no entry.
        if (!window.isFocusable()) return;
        ShadowLooper.idleMainLooper();
        // getRootView climbs from the content view to the top of the popup's view tree, which is
        // where a device delivers the key.
        View root = window.getContentView().getRootView();
        // Both down and up are sent because PopupWindow's decor view dismisses on the back key's
        // up only after it has seen the matching down.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aWindowAfterTheGameActivityIsReplacedGetsItsOwnView() throws Exception {
        start();
        View first = showBuy().getContentView();
        // The first window is cancelled so that it is closed before the activity changes.
        find(first, "fp__pay_cannel_button").performClick();
        // the game's activity is recreated (a rotation, say) and the new one reaches the SDK
        ObterexSdk.onStart(Robolectric.buildActivity(Activity.class).setup().get());
        activity.finish();
        // assertNotSame proves that a new content view was built instead of reusing the one made
        // for the finished activity.
        assertNotSame(first, showBuy().getContentView());
    }

    private PopupWindow showBuy() {
        ObterexPayment.getInstance().showBuy("p1", "cargo1", "600", "{\"product_name\":\"金币\"}");
        // getLatestPopupWindow returns the popup shown most recently in the app, so this relies on
        // showBuy showing its window before it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private View find(View root, String idName) {
        // Looks up the id by its resource name at runtime; a name that does not exist gives 0.
        return root.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    @Test
    public void weChatPayHandsTheOrderToWeChatAndItsReplyReachesTheGame() throws Exception {
        Game.installWeChat(0x28000000);
        startAndLogIn();
        Map<String, String> order = buy(ObterexPayment.PayType.wechat);
        // The pay request leaves as an activity start addressed to WeChat's package. Its prepay id
        // extra is expected to be "wx" followed by the order id, so order 17 would give "wx17".
        Intent toWeChat = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Game.WECHAT, toWeChat.getComponent().getPackageName());
        assertEquals("wx" + order.get("order_id"), toWeChat.getStringExtra("_wxapi_payreq_prepayid"));

        // Each reply builds a new WXPayEntryActivity that carries the response the way WeChat
        // would launch it. errCode 0 becomes a paid notice, while -1 and -2 come through as the
        // same error codes.
        for (int errCode : new int[]{0, -1, -2}) {
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            Robolectric.buildActivity(WXPayEntryActivity.class, Game.weChatReply(resp, WXPayEntryActivity.class)).create();
        }
        // The paid notice carries only the product and the cargo, not the amount.
        assertEquals("paid p1 cargo1", result());
        assertEquals("error -1", result());
        assertEquals("error -2", result());
    }

    @Test
    public void alipayHandsTheOrderToAlipayAndReportsItUnpaid() throws Exception {
        startAndLogIn();
        buy(ObterexPayment.PayType.zfb);
        // Without a shadowed PayTask the Alipay attempt ends with 2409, the same code the Unity
        // pay failure message in DDObterexSdkTest shows.
        assertEquals("error 2409", result());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void alipayPaymentReachesTheGame() throws Exception {
        startAndLogIn();
        Map<String, String> order = buy(ObterexPayment.PayType.zfb);
        assertEquals("paid p1 cargo1", result());
        // The order string handed to payV2 must contain the server's order id.
        assertTrue(PaidPayTask.orderInfo.contains(order.get("order_id")));
    }

    /** Alipay for one test: the player pays. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        static String orderInfo;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            PaidPayTask.orderInfo = orderInfo;
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", "{}");
            return result;
        }
    }

    @Test
    public void qqWalletPayGoesThroughQqAndItsAnswerReachesTheGame() throws Exception {
        // With QQ installed, a qq buy gets past the 2605 that buySaysWhyItCannotPay sees without
        // it.
        Game.installApp(Game.QQ, null);
        startAndLogIn();
        Map<String, String> order = buy(ObterexPayment.PayType.qq);
        Uri toQq = shadowOf(activity.getApplication()).getNextStartedActivity().getData();
        // The QQ request is a started activity whose data Uri carries the order id as serialNumber
        // and the scheme that the answer comes back on.
        assertEquals(order.get("order_id"), toQq.getQueryParameter("serialNumber"));
        assertEquals("qwallet1101001", toQq.getQueryParameter("callbackScheme"));

        // QQ opens qwallet1101001://...: the game activity gets it as a new intent and hands it on
        for (String retCode : new String[]{"0", "-1", "-6"}) {
            // retCode "0" becomes paid and "-1" stays -1, but "-6" is reported as 2604, so not
            // every code is passed through unchanged.
            ObterexSdk.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("qwallet1101001://pay?retCode=" + retCode)));
        }
        assertEquals("paid p1 cargo1", result());
        assertEquals("error -1", result());
        assertEquals("error 2604", result());
    }

    @Test
    public void buyReportsAnOrderRequestThatCannotReachThePaymentServer() throws Exception {
        Game.installWeChat(0x28000000);
        Game.installApp(Game.QQ, null);
        startAndLogIn();
        // the payment server cannot be reached
        String down = "http://127.0.0.1:1/";
        // Each pay helper keeps its own paymentServerUrl, so all three are pointed at port 1 on
        // localhost, where no server is expected to answer.
        ObterexWechatHelper.getInstance().paymentServerUrl = down;
        ObterexAlipayHelper.getInstance().paymentServerUrl = down;
        ObterexQqHelper.getInstance().paymentServerUrl = down;
        List<String> errors = new ArrayList<>();
        // The order of PayType.values() fixes the order of the expected errors: wechat and zfb
        // give 3003, and qq gives 2603. Each result() waits for one buy's answer before the next
        // buy starts.
        for (ObterexPayment.PayType type : ObterexPayment.PayType.values()) {
            ObterexPayment.getInstance().buy("p1", "cargo1", "600", null, type);
            errors.add(result());
        }
        assertEquals(List.of("error 3003", "error 3003", "error 2603"), errors);
    }

    @Test
    public void buySaysWhyItCannotPay() throws Exception {
        start();
        // the helpers start at login
        for (ObterexPayment.PayType type : ObterexPayment.PayType.values()) {
            ObterexPayment.getInstance().buy("p1", "cargo1", "600", null, type);
        }
        // results is read with no wait, so these errors reach the delegate before buy returns. The
        // order is wechat 2010, zfb 2409, qq 2605.
        assertEquals(List.of("error 2010", "error 2409", "error 2605"), results);

        results.clear();
        Game.logIn();
        ObterexPayment.getInstance().buy("p1", "cargo1", "600", null, ObterexPayment.PayType.wechat);
        ObterexPayment.getInstance().buy("p1", "cargo1", "600", null, ObterexPayment.PayType.qq);
        // a WeChat too old to pay
        Game.installWeChat(0x21000000);
        ObterexPayment.getInstance().buy("p1", "cargo1", "600", null, ObterexPayment.PayType.wechat);
        // After login, with no WeChat installed yet, wechat gives -2 and qq still gives 2605; once
        // the older WeChat is installed, wechat gives 2009.
        assertEquals(List.of("error -2", "error 2605", "error 2009"), results);
    }
}
