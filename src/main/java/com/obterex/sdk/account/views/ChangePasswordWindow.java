/*
 * Change-password screen: the user types the old password, the new one and the new one again. The
 * button checks them locally and, if all checks pass, shows the shared loading popup and passes
 * both passwords to ObterexAccount.changePassword, without waiting for a result.
 * onChangePasswordPending and onChangePasswordError each first close the loading popup. On success
 * a confirmation popup dims the activity, and confirming it clears every window except the user
 * center. A current activity must be available from ContextUtils for inflation, toasts and popups.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.sdk.core.util.ThreadUtils;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

public class ChangePasswordWindow extends BaseWindow {

    /**
     * These fields are filled from the resource ids inside BaseWindow's constructor, so the
     * constructor body below can use them.
     */
    @ViewBindId(id = "dd_account_change_password_button")
    private Button changePasswordBtn;
    @ViewBindId(id = "dd_account_old_password_field")
    private EditText oldPasswordField;
    @ViewBindId(id = "dd_account_new_password_field")
    private EditText newPasswordField;
    @ViewBindId(id = "dd_account_re_enter_new_password_field")
    private EditText confirmPasswordField;
    @ViewBindId(id = "com_obterex_sdk_account_title_tv")
    private TextView mTitle;
    @ViewBindId(id = "com_obterex_sdk_account_back_button")
    private ImageButton mBackBt;
    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    private ImageButton mCloseBt;

    /**
     * Applies to all three fields; for example, "12345" (5 characters) is rejected.
     */
    private static final int MIN_PASSWORD_LEN = 6;

    /**
     * Inflated for each new window, so a current activity must exist when it is built.
     */
    private static View inflateView() {
        Activity context = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) context.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(context, "dd_account_change_password"), null);
    }

    public ChangePasswordWindow() {
        super(inflateView(), WindowId.ChangePassword);

        final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();

        // A null transformation method shows the old password as plain text; the two new-password
        // fields keep their layout setting.
        oldPasswordField.setTransformationMethod(null);

        // Each new window starts with empty fields.
        oldPasswordField.setText("");
        newPasswordField.setText("");
        confirmPasswordField.setText("");

        initedTitleBar();

        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordField.getText().toString();
                String newPassword = newPasswordField.getText().toString();
                String confirmedPassword = confirmPasswordField.getText().toString();
                // The checks run in this order: any empty field, then length, then match. An empty
                // field shows the same minimum-length message as a short one. For example,
                // "abcdef", "abcdefg" and "abcdefh" pass the length check and fail the match
                // check.
                if (oldPassword.isEmpty() || newPassword.isEmpty() || confirmedPassword.isEmpty()) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext.getApplicationContext(),
                                    ResourceUtils.getStringId(applicationContext, "fp__account_error_min_password_len"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else if (oldPassword.length() <MIN_PASSWORD_LEN || newPassword.length() <MIN_PASSWORD_LEN
                        || confirmedPassword.length() <MIN_PASSWORD_LEN) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext,
                                    ResourceUtils.getStringId(applicationContext, "fp__account_error_min_password_len"),
                                    Toast.LENGTH_SHORT).show();

                        }
                    });
                }
                else if (confirmedPassword.isEmpty()||!confirmedPassword.equals(newPassword)){
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext,
                                    ResourceUtils.getStringId(applicationContext, "fp__account_error_password_not_match"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else {
                    // This window was built with the loading switch on, but a window built later
                    // can turn it off, in which case nothing is shown.
                    showLoadingDialog(applicationContext);
                    ObterexAccount.getInstance().changePassword(oldPassword, newPassword);
                }
            }
        });
    }

    private void initedTitleBar() {
        mBackBt.setVisibility(View.VISIBLE);
        mTitle.setText("设置新密码");
        mTitle.setVisibility(View.VISIBLE);
    }

    public static void onChangePasswordPending(String fpid) {
        // The loading popup is closed first, then a confirmation popup is built at two thirds of
        // the screen width. Outside touches do not dismiss it, and the activity is dimmed until it
        // closes.
        BaseWindow.dismissLoadingDialog();

        final Context context = ContextUtils.getCurrentActivity().getApplicationContext();

        //display dialog
        LayoutInflater mInflater = LayoutInflater.from(ContextUtils.getCurrentActivity());
        View view =mInflater.inflate(ResourceUtils.getLayoutId(context, "dd_reset_password_success_dialog"), null);
        final Button enter = (Button)view.findViewById(ResourceUtils.getId(context, "enter"));
        final TextView msg = (TextView)view.findViewById(ResourceUtils.getId(context, "msg"));
        msg.setText("密码修改成功");
        ImageView icon = (ImageView)view.findViewById(ResourceUtils.getId(context, "icon"));
        icon.setImageResource(ResourceUtils.getDrawableId(context, "dd__checkmark_icon"));

        android.view.WindowManager wm = ContextUtils.getCurrentActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        final PopupWindow dialog = new PopupWindow(view,width*2/3,android.view.WindowManager.LayoutParams.WRAP_CONTENT,false);
        dialog.setBackgroundDrawable(new BitmapDrawable());
        dialog.setOutsideTouchable(false);
        // The BACK key pressed on the message view is consumed; all other keys are passed on.
        msg.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        android.view.WindowManager.LayoutParams lp = ContextUtils.getCurrentActivity().getWindow().getAttributes();
        lp.alpha = 0.6f;
        ContextUtils.getCurrentActivity().getWindow().setAttributes(lp);
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置透明度回复1.0f
                android.view.WindowManager.LayoutParams lp = ContextUtils.getCurrentActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                ContextUtils.getCurrentActivity().getWindow().setAttributes(lp);
            }
        });
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss windows, keep the user center window
                WindowManager.getInstance().clearExceptedWindow(WindowId.UserCenter);
                // The confirmation popup is dismissed after the windows are cleared, and its
                // dismiss listener restores the activity's full alpha.
                dialog.dismiss();
            }
        });
        dialog.showAtLocation(ContextUtils.getCurrentActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    /**
     * Closes the loading popup on the calling thread, then shows the error's message in a long
     * toast on the UI thread.
     */
    public static void onChangePasswordError(final ObterexError error) {
        BaseWindow.dismissLoadingDialog();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ContextUtils.getCurrentActivity(), error.getErrorMsg(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void windowFinish() {

    }

    @Override
    public String getWindowType() {
        return ChangePasswordWindow.class.getSimpleName();
    }
}
