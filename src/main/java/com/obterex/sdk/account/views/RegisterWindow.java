/*
 * Collects an email and password, checks them locally and asks ObterexAccount to validate the
 * email. Only on success does it store both in WindowManager and open the phone verification
 * window, with the type set to EMAIL_REGISTER. If the remote check fails, only the loading dialog
 * is removed and the form stays as filled.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.sdk.core.util.ThreadUtils;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

public class RegisterWindow extends BaseWindow {
    /**
     * Lower bound on password length: a five-character password such as "abc12" is rejected, and
     * six characters pass.
     */
    private static final int MIN_PASSWORD_LEN=6;

    @ViewBindId(id="com_obterex_sdk_account_title_tv")
    private TextView mTitle;

    @ViewBindId(id="com_obterex_sdk_account_back_button")
    private ImageButton mBackBt;
    @ViewBindId(id="com_obterex_sdk_account_close_button")
    private ImageButton mCloseBt;
    @ViewBindId(id="dd_account_register_button")
    private Button registerBtn;
    @ViewBindId(id="dd_account_email_field")
    private EditText emailField;
    @ViewBindId(id="dd_account_password_field")
    private EditText passwordField;

    /**
     * Inflated for each new window from the activity current then, so every window has its own
     * view and bound widgets.
     */
    private static View inflateView() {
        Activity curActivity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) curActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(curActivity, "dd_account_register"), null);
    }

    public RegisterWindow() {
        super(inflateView(), WindowId.EmailRegister);
        // The widget fields are dereferenced just below, so binding against view must happen
        // before they are touched.
        ViewBindUtils.BindAnalyz(this,view);
        final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();
        mBackBt.setVisibility(View.VISIBLE);
        // Removes the Button's default all-caps display so the label shows as written.
        registerBtn.setTransformationMethod(null);
        emailField.setText("");
        passwordField.setText("");

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = emailField.getText().toString();
                final String password = passwordField.getText().toString();

                // Early validation
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext, ResourceUtils.getStringId(applicationContext, "fp__account_error_invalid_email"), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                } else if (password.length() < MIN_PASSWORD_LEN) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext, ResourceUtils.getStringId(applicationContext, "fp__account_error_min_password_len"), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // Both runnables passed to emailValidation dismiss this dialog, so neither outcome
                // leaves it showing.
                BaseWindow.showLoadingDialog(applicationContext);
                ObterexAccount.getInstance().emailValidation(email, new Runnable() {
                    @Override
                    public void run() {
                        BaseWindow.dismissLoadingDialog();
                        // The type has to be set before PhoneVerifyCode opens, because
                        // VerifyCodeWindow reads it once, in its constructor.
                        WindowManager.getInstance().setModifySecreteType(WindowManager.ModifySecreteType.EMAIL_REGISTER);
                        // Stored only after the remote check passes, so an email the check rejects
                        // never reaches WindowManager.
                        WindowManager.getInstance().saveRegisterInfo(email,password);
                        WindowManager.getInstance().showWindow(WindowId.PhoneVerifyCode);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        BaseWindow.dismissLoadingDialog();
                    }
                });

            };
        });

    }

    @Override
    public String getWindowType() {
        return RegisterWindow.class.getSimpleName();
    }

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    /**
     * There is no countdown or pending work to cancel here; the fields are emptied only when the
     * window is built.
     */
    @Override
    public void windowFinish() {

    }
}
