/*
 * Builds the email-and-password login window: the constructor inflates a fresh layout from the
 * current activity, binds the annotated view fields, and then wires the listeners. The login
 * button checks the email against Patterns.EMAIL_ADDRESS and requires at least MIN_PASSWORD_LEN
 * characters, showing a toast when a check fails. When both pass, it shows the loading dialog and
 * hands an email/password map to ObterexAccount's login. The reset and register links navigate
 * through the WindowManager singleton; register first sets the modify-secret type to
 * EMAIL_REGISTER and then shows EmailRegister.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.sdk.core.util.ThreadUtils;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Email and password login form. Every instance inflates its own layout.
 */
public class EmailLoginWindow extends BaseWindow {

    /**
     * Shortest accepted password: a 5-character password is rejected with a toast, while a
     * 6-character one goes on to login.
     */
    private static final int MIN_PASSWORD_LEN = 6;
    @ViewBindId(id = "dd_account_email_field")
    private EditText emailField;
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
     * is inflated with a null parent, so no container layout params apply.
     */
    private static View inflateView() {
        // This runs for each new window, so an activity must be current at that moment.
        Activity context = ContextUtils.getCurrentActivity();
        LayoutInflater layoutInflater = (LayoutInflater) context.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(ResourceUtils.getLayoutId(context, "dd_account_email_login"), null);
    }

    public EmailLoginWindow() {
        super(inflateView(), WindowId.EmailLogin);

        // Binding must come before any use of the annotated fields; this call fills them from the
        // window's view.
        ViewBindUtils.BindAnalyz(this, view);

        // Read from the current activity after super has run, and kept final so the click handlers
        // below can use it for toasts and the loading dialog.
        final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();
        // Both fields start empty.
        emailField.setText("");
        passwordField.setText("");

        emailField.requestFocus();

        // Returning true marks every touch on the content view as handled by this listener.
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // Only the back key is consumed; every other key returns false and keeps its normal
        // handling.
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


        // The back button shows only when WindowManager's stack holds at least one window; with a
        // stack size of 0 it is removed with GONE.
        if (WindowManager.getInstance().getStackSize() < 1){
            mBackBt.setVisibility(View.GONE);
        }else {
            mBackBt.setVisibility(View.VISIBLE);
        }
        // INVISIBLE hides the title but keeps its space in the layout.
        mTitle.setVisibility(View.INVISIBLE);

        // Rendered as two colored spans, grey #cccccc followed by orange #fa981d.
        register.setText(Html.fromHtml("<font color =\"#cccccc\">没有账号?</font><font color =\"#fa981d\">立即注册</font>"));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();

                // Empty text fails first; otherwise matches() requires the whole string to fit the
                // pattern, and since the text is not trimmed, leading or trailing spaces make it
                // fail.
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    // Toasts are posted through ThreadUtils.runOnUiThread, and their string
                    // resource is looked up by name when the toast is shown.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext,
                                    ResourceUtils.getStringId(applicationContext, "fp__account_error_invalid_email"),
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
                    // The loading dialog comes before the login call; a null context skips the
                    // dialog, but login still runs.
                    if (applicationContext != null)
                        BaseWindow.showLoadingDialog(applicationContext);
                    // The keys "email" and "password" are what this window sends with
                    // ObterexAccountType.Email.
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("email", email);
                    parameters.put("password", password);
                    ObterexAccount.getInstance().login(ObterexAccountType.Email, parameters);
                }
            }
        });

        resetPasswordClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows ResetPassword directly, without setting a modify-secret type as register
                // does below.
                WindowManager.getInstance().showWindow(WindowId.ResetPassword);
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is set before showWindow so it is already in place when EmailRegister
                // is shown.
                WindowManager.getInstance().setModifySecreteType(WindowManager.ModifySecreteType.EMAIL_REGISTER);
                WindowManager.getInstance().showWindow(WindowId.EmailRegister);
            }
        });





    }



    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    /**
     * Nothing is released when this window finishes.
     */
    @Override
    public void windowFinish() {

    }

    @Override
    public String getWindowType() {
        // Returns "EmailLoginWindow".
        return EmailLoginWindow.class.getSimpleName();
    }

}
