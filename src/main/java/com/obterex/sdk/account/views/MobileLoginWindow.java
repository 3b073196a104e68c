/*
 * Builds the phone-and-password login window: the constructor inflates a fresh layout, binds
 * fields, clears the inputs and wires listeners. Login requires a non-empty phone and a password
 * of at least MIN_PASSWORD_LEN characters, showing a toast when a check fails. On success it shows
 * the loading dialog and passes a phone/password map to ObterexAccount's login. The reset link and
 * the register link both open MobileRegister and differ only in the modify-secret type set on
 * WindowManager just before: PHONE_MODIFY or PHONE_REGISTER. The static loginend dismisses the
 * loading dialog and then calls WindowManager's clearWindows.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.ddphoneloginlib.DDErrorCode;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Phone number and password login form. It reuses the email form's view ids, so phoneField is
 * bound to "dd_account_email_field".
 */
public class MobileLoginWindow extends BaseWindow {

    /**
     * The same 6-character minimum as the email form, declared separately here.
     */
    private static final int MIN_PASSWORD_LEN = 6;

    @ViewBindId(id = "dd_account_email_field")
    private EditText phoneField;

    @ViewBindId(id = "dd_account_password_field")
    private EditText passwordField;

    @ViewBindId(id = "dd_account_email_login_button")
    private Button loginButton;

    @ViewBindId(id = "dd_account_reset_password_clickable")
    private TextView resetPasswordClickable;

    @ViewBindId(id = "dd_account_register")
    private TextView register;

    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    public ImageButton mCloseBt;

    @ViewBindId(id = "com_obterex_sdk_account_back_button")
    public ImageButton mBackBt;

    @ViewBindId(id = "com_obterex_sdk_account_title_tv")
    public TextView mTitle;


    /**
     * Static because it runs as the argument to super(...), before the instance exists; the layout
     * is inflated with a null parent.
     */
    private static View inflateView() {
        // This runs for each new window and needs a current activity. Each window gets the view
        // it inflates.
        Activity context = ContextUtils.getCurrentActivity();
        LayoutInflater layoutInflater = (LayoutInflater) context.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(ResourceUtils.getLayoutId(context, "dd_account_mobile_login"), null);
    }

    public MobileLoginWindow() {
        super(inflateView(), WindowId.MobileLogin, true);
        setBackgroundDrawable(new BitmapDrawable());


        ViewBindUtils.BindAnalyz(this, view);

        // Kept final for the toast and loading-dialog handlers below.
        final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();

        // Both fields start empty.
        phoneField.setText("");
        passwordField.setText("");

        phoneField.requestFocus();

        // Always shown, unlike the email form, which hides it when WindowManager's stack is empty.
        mBackBt.setVisibility(View.VISIBLE);

        register.setText(Html.fromHtml("<font color =\"#cccccc\">没有账号?</font><font color =\"#fa981d\">立即注册</font>"));

        // Only the back key is consumed; other keys return false and keep their normal handling.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // NOT hide the window
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Three colored spans: orange #fa981d, grey #cccccc, then orange #fa981d.
        resetPasswordClickable.setText(Html.fromHtml("<font color =\"#fa981d\">忘记</font><font color =\"#cccccc\">或</font><font color =\"#fa981d\">修改密码</font>"));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneField.getText().toString();
                String password = passwordField.getText().toString();

                // Only emptiness is checked; no format rule applies to the phone number, so any
                // non-empty text reaches login once the password passes.
                if (phone.isEmpty()) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The message comes from DDErrorCode.inquiryErrorMSG for code 2200,
                            // not from this SDK's string resources.
                            Toast.makeText(applicationContext,  DDErrorCode.inquiryErrorMSG(2200),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (password.length() < MIN_PASSWORD_LEN) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext,
                                    ResourceUtils.getStringId(applicationContext, "fp__account_error_min_password_len"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Unlike the email form, the dialog is shown without a null check on the
                    // context.
                    BaseWindow.showLoadingDialog(applicationContext);
                    Map<String, String> parameters = new HashMap<>();
                    // The keys "phone" and "password" go with ObterexAccountType.Mobile.
                    parameters.put("phone", phone);
                    parameters.put("password", password);
                    ObterexAccount.getInstance().login(ObterexAccountType.Mobile, parameters);
                }
            }
        });

        resetPasswordClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only difference from register below is the modify-secret type set here
                // before the same MobileRegister window is shown.
                WindowManager.getInstance().setModifySecreteType(WindowManager.ModifySecreteType.PHONE_MODIFY);
                WindowManager.getInstance().showWindow(WindowId.MobileRegister);
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               WindowManager.getInstance().setModifySecreteType(WindowManager.ModifySecreteType.PHONE_REGISTER);
               WindowManager.getInstance().showWindow(WindowId.MobileRegister);
            }
        });


    }


    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    @Override
    public void windowFinish() {

    }

    /**
     * Static, so it can be called without an instance: it dismisses the loading dialog that the
     * login click shows, then clears WindowManager's windows, in that order.
     */
    public static void loginend(){
        dismissLoadingDialog();
        WindowManager.getInstance().clearWindows();

    }


    @Override
    public String getWindowType() {
        // Returns "MobileLoginWindow".
        return MobileLoginWindow.class.getSimpleName();
    }
}
