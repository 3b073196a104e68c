/*
 * Shows a payment chooser popup for one purchase: the product name from the order JSON, the price,
 * and a button for each wechat or alipay helper that ObterexPayment holds. A pay button starts
 * ObterexPayment.buy with its PayType and closes the window quietly. Cancel, the back key and any
 * other dismiss() call report a cancel to the delegate. The WeChat button also raises the WeChat
 * helper's isPaying flag, which that helper uses to detect a purchase left without a result.
 */
package com.obterex.sdk.payment.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.payment.ObterexPayment;
import com.obterex.sdk.payment.wechat.ObterexWechatHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentWindow extends BaseWindow {

    private Button wechatPayBtn, zfbPayBtn, payCancelBtn;

    private RelativeLayout logoLayout;
    private ObterexPayment.Delegate mDelegate;

    /**
     * Static because it runs inside the super(...) call, before any field exists. Inflating with a
     * null parent means the layout params of the layout root are not applied.
     */
    private static View inflateView() {
        final Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "fp__payment_main"), null);
    }

    private LinearLayout mainLayout;

    /**
     * amount is shown as given and passed unchanged to buy. orderInfo is read only for the
     * displayed product name.
     */
    public PaymentWindow(final String productId, final String throughCargo, final String amount, String orderInfo, final ObterexPayment.Delegate delegate) {
        super(inflateView());
        this.mDelegate = delegate;
        // Focusable, so that the back key reaches the window. The popup handles back itself and
        // closes through dismiss(), which reports the cancel.
        setFocusable(true);

        // The logo block is hidden only when ObterexPayment.showLogo is false. Otherwise the
        // layout's own visibility stands.
        if (!ObterexPayment.showLogo) {
            logoLayout = (RelativeLayout) view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "dd_logo"));
            logoLayout.setVisibility(View.GONE);
        }

        mainLayout = (LinearLayout) view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__main_layout"));
        mainLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.e("suiyi","payment window");
                // Back is consumed (true) after dismiss() reports the cancel. Any other key returns
                // false and passes on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.e("suiyi","payment window backkey");
                    PaymentWindow.this.dismiss();
                    return true;
                }
                Log.e("suiyi","payment window no backkey");
                return false;
            }
        });

        final Activity activity = ContextUtils.getCurrentActivity();
        // The progress dialog is shown while the views are wired and closed again at the end of
        // this constructor.
        final ProgressDialog pd = new ProgressDialog(activity);
        pd.setMessage("准备支付...");
        pd.show();
        wechatPayBtn = (Button) view.findViewById(ResourceUtils.getId(activity,"fp__wechat_pay_button"));
        zfbPayBtn = (Button) view.findViewById(ResourceUtils.getId(activity,"fp__zfb_pay_button"));
        payCancelBtn = (Button) view.findViewById(ResourceUtils.getId(activity,"fp__pay_cannel_button"));

        TextView productNameTv = (TextView) view.findViewById(ResourceUtils.getId(activity,"fp__product_id"));
        String productName = "未知商品";
        // Null or empty orderInfo, malformed JSON, or JSON without product_name all keep the
        // default name. For example {"product_name":"Gems"} shows Gems.
        if (!TextUtils.isEmpty(orderInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(orderInfo);
                if (jsonObject.has("product_name")) productName = jsonObject.getString("product_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        productNameTv.setText("商品名称:" + productName);

        TextView amountTv = (TextView) view.findViewById(ResourceUtils.getId(activity,"fp__product_amount"));
        // amount is shown verbatim between the label and the unit, so "6" appears as 6.
        amountTv.setText("商品价格:" + amount + "元");

        // 取消支付
        payCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentWindow.this.dismiss();
            }
        });

        Map<String, BasePaymentHelper> types = ObterexPayment.getInstance().getPaymentHelpers();
        // Only keys "wechat" and "alipay" get a button. Other keys are ignored. A channel missing
        // from a non-empty map keeps the layout's visibility (gone).
        if (null != types && types.size() > 0) {
            for(String payType : types.keySet()) {
                if(payType.equals("wechat")) {
                    // A null transformation method drops any text transform, such as all caps, so
                    // the label shows exactly as written.
                    wechatPayBtn.setTransformationMethod(null);
                    wechatPayBtn.setVisibility(View.VISIBLE);
                    wechatPayBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isPaying is raised before buy. If the app then resumes with no
                            // WeChat result, the helper's onResume reports an unknown outcome.
                            ObterexWechatHelper.getInstance().isPaying = true;
                            ObterexPayment.getInstance().buy(productId, throughCargo, amount, null, ObterexPayment.PayType.wechat);
                            // super.dismiss() closes the window without the cancel that
                            // this.dismiss() reports.
                            PaymentWindow.super.dismiss();
                        }
                    });
                }else if(payType.equals("alipay")) {
                    zfbPayBtn.setTransformationMethod(null);
                    zfbPayBtn.setVisibility(View.VISIBLE);
                    zfbPayBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The alipay path leaves isPaying untouched. That flag belongs to the
                            // WeChat helper only.
                            ObterexPayment.getInstance().buy(productId, throughCargo, amount, null, ObterexPayment.PayType.zfb);
                            PaymentWindow.super.dismiss();
                        }
                    });
                }
            }
        } else {
            // A null or empty helper map hides both pay buttons and tells the user with a short
            // toast on the UI thread. Only cancel then remains.
            wechatPayBtn.setVisibility(View.GONE);
            zfbPayBtn.setVisibility(View.GONE);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "未配置支付模块，请到funplus sdk确认或开通支付", Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (null != pd && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Every close but a pay button's, such as cancel or the back key, reports the cancel. The pay
     * buttons close through super.dismiss().
     */
    @Override
    public void dismiss() {
        // isShowing() guards the report, so dismiss() on an already closed window sends no second
        // cancel. The cancel carries code -1.
        if (isShowing() && null != mDelegate) mDelegate.onPurchaseError(ObterexError.getInstance().setErrorInfo(-1,ObterexError.PayCannel));
        super.dismiss();
    }
}
