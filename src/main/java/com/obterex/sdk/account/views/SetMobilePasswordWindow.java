/*
 * Builds a popup where the user types and confirms a new password, then finishes a phone
 * registration, a quick binding or a password reset, depending on the modify type stored in
 * WindowManager. The constructor reads that type once and wires the submit button. A click checks
 * both fields, shows a loading dialog, fetches the register info from WindowManager and calls the
 * matching DDLoginLib API. Each callback dismisses the loading dialog: successes open a centered
 * result popup through showResultWindow, and failures show toasts.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.sdk.core.util.NetWorkUtil;
import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.ddphoneloginlib.DDLoginLib;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

import java.util.HashMap;

public class SetMobilePasswordWindow extends BaseWindow {
    /**
     * Minimum length in characters for both fields: a 5-character entry gets the min-length toast,
     * while 6 characters pass on to the match check.
     */
    private static final int MIN_PASSWORD_LEN = 6;
    @ViewBindId(id = "dd_account_new_password_field")
    private EditText newPasswordField;
    @ViewBindId(id = "dd_account_re_enter_new_password_field")
    private EditText confirmPasswordField;
    @ViewBindId(id = "dd_account_change_password_button")
    private Button changePasswordBtn;
    /**
     * Filled on each valid submit from WindowManager.getRegisterInfo(). Both register calls read
     * index 2 and index 0, and the reset call reads only index 2, so the array must hold at least
     * three entries.
     */
    private String[] phoneinfo;
    @ViewBindId(id = "com_obterex_sdk_account_back_button")
    private ImageButton mBackBt;
    @ViewBindId(id = "com_obterex_sdk_account_title_tv")
    private TextView mTitle;
    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    private ImageButton mCloseBt;
    @ViewBindId(id = "dd_account_mobile_ly")
    private LinearLayout mobilely;

    private static View inflateView() {
        // Needs a current activity when the window is built, because the layout is inflated from
        // it; each window gets its own view.
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflator = (LayoutInflater) activity.getBaseContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        return  inflator.inflate(ResourceUtils.getLayoutId(activity, "dd_account_set_mobile_password"), null);
    }

    /**
     * Needs a current activity, both for inflation and for the application context captured below,
     * which every toast and loading dialog in the click handler uses.
     */
    public SetMobilePasswordWindow() {
        super(inflateView(), WindowId.MobileSetPassword);
        final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();
        // Read once here, so changing the modify type in WindowManager after construction does not
        // change which branch this window's submit takes.
        final WindowManager.ModifySecreteType type = WindowManager.getInstance().getModifySecreteType();
        // Clearing the background and making the popup focusable lets the EditText fields take
        // keyboard input.
        this.setBackgroundDrawable(null);
        this.setFocusable(true);
        // Both fields are cleared on every construction.
        newPasswordField.setText("");
        confirmPasswordField.setText("");
        initedTitleBar();

        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = newPasswordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();

                // Checks run in order: both fields non-empty, then both at least MIN_PASSWORD_LEN
                // long, then both equal. For example, "abc12"/"abc123" stops at the length toast,
                // while "abc123"/"abc124" reaches the mismatch toast.
                if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword)) {
                    // do the check
                    if (newPassword.length() < MIN_PASSWORD_LEN || confirmPassword.length() < MIN_PASSWORD_LEN) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(applicationContext,
                                        ResourceUtils.getStringId(applicationContext, "fp__account_error_min_password_len"),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    } else if (!confirmPassword.isEmpty() && confirmPassword.equals(newPassword)) {
                        // Reached only when both entries are equal and long enough. The loading
                        // dialog shown here is dismissed on the null-info path and inside each API
                        // callback.
                        BaseWindow.showLoadingDialog(applicationContext);
                        //查询输入的手机号
                        phoneinfo = WindowManager.getInstance().getRegisterInfo();
                        // With no register info there is nothing to send, so the dialog is dropped
                        // and this window closes without a message.
                        if(phoneinfo == null){
                            BaseWindow.dismissLoadingDialog();
                            SetMobilePasswordWindow.this.dismiss();
                        }else{
                            // Branches on the type captured at construction. A type other than
                            // these three reaches default, which makes no call.
                            switch (type){

                                case PHONE_REGISTER:
                                    //手机号注册
                                    DDLoginLib.DDMobileRegisterApi(applicationContext, phoneinfo[2], phoneinfo[0], newPassword,"",
                                            new DDLoginLib.DDPhoneRegisterCallback() {
                                        @Override
                                        public void onSuccess(final String mobile, final String password, String fpid, String userid) {
                                            BaseWindow.dismissLoadingDialog();

                                            // The message uses the mobile and password returned by
                                            // the callback, not the typed fields.
                                            String msgTx = String.format("注册成功，手机号：%s，密码：%s，请妥善保管。", mobile, password);
                                            showResultWindow(applicationContext, new Runnable() {

                                                @Override
                                                public void run() {
                                                    // On confirm, logs in as a Mobile account using the
                                                    // returned values under the keys phone and password,
                                                    // then closes this window.
                                                    HashMap<String, String> params = new HashMap<String, String>();
                                                    params.put("phone",mobile);
                                                    params.put("password",password);
                                                    ObterexAccount.getInstance().login(ObterexAccountType.Mobile,params,true);
                                                    SetMobilePasswordWindow.this.dismiss();
                                                }
                                            }, msgTx);
                                        }

                                        @Override
                                        public void onFail(final String errmsg) {
                                            BaseWindow.dismissLoadingDialog();
                                            ThreadUtils.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // With no network, the network error toast is shown
                                                    // and errmsg is shown after it. The reset branch
                                                    // below shows only one of the two.
                                                    if(!NetWorkUtil.isNetworkConnected()){
                                                        Toast.makeText(ContextUtils.getCurrentActivity(), ObterexError.NetWorkUnuseed, Toast.LENGTH_LONG).show();
                                                    }
                                                    Toast.makeText(ContextUtils.getCurrentActivity(), errmsg, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    });
                                    break;
                                case QUICK_BINDING:
                                    //快速绑定接口
                                    DDLoginLib.DDMobileRegisterApi(applicationContext, phoneinfo[2], phoneinfo[0], newPassword, ObterexSession.getInstance().getFpid(),
                                            new DDLoginLib.DDPhoneRegisterCallback() {
                                                @Override
                                                public void onSuccess(final String mobile, final String password, String fpid, String userid) {
                                                    BaseWindow.dismissLoadingDialog();
                                                    // The bound mobile is stored on the current session
                                                    // and saved before the result shows, so a later
                                                    // reload of the user center, which reads
                                                    // session.getMobile(), shows it.
                                                    ObterexAccount.getInstance().getSession().setMobile(mobile);
                                                    ObterexAccount.getInstance().getSession().save();
                                                    String msgTx = String.format("绑定成功，手机号：%s，密码：%s，请妥善保管。", mobile, password);
                                                    showResultWindow(applicationContext, new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            // The confirm action hands WindowId.UserCenter to
                                                            // clearExceptedWindow, while the reset branch hands
                                                            // MainLogin, then closes this window.
                                                            WindowManager.getInstance().clearExceptedWindow(WindowId.UserCenter);
                                                            SetMobilePasswordWindow.this.dismiss();
                                                        }
                                                    }, msgTx);
                                                }

                                                @Override
                                                public void onFail(final String errmsg) {
                                                    BaseWindow.dismissLoadingDialog();
                                                    ThreadUtils.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            if(!NetWorkUtil.isNetworkConnected()){
                                                                Toast.makeText(ContextUtils.getCurrentActivity(), ObterexError.NetWorkUnuseed,Toast.LENGTH_LONG).show();
                                                            }
                                                            Toast.makeText(ContextUtils.getCurrentActivity(), errmsg,Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                }
                                            });
                                    break;
                                case PHONE_MODIFY:
                                    //修改密码
                                    DDLoginLib.DDMobileResetPwCodeApi(newPassword,newPassword, phoneinfo[2], new DDLoginLib.DDPhoneSmsCallback() {


                                        @Override
                                        public void onSuccess() {
                                            BaseWindow.dismissLoadingDialog();
                                            // Here the result popup resolves its resources against
                                            // the current activity rather than the application
                                            // context.
                                            showResultWindow(ContextUtils.getCurrentActivity(), new Runnable() {

                                                @Override
                                                public void run() {
                                                    WindowManager.getInstance().clearExceptedWindow(WindowId.MainLogin);
                                                    SetMobilePasswordWindow.this.dismiss();
                                                }
                                            }, "密码修改成功");
                                        }

                                        @Override
                                        public void onFail(final String errmsg) {
                                            BaseWindow.dismissLoadingDialog();
                                            ThreadUtils.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if(!NetWorkUtil.isNetworkConnected()){
                                                        Toast.makeText(ContextUtils.getCurrentActivity(), ObterexError.NetWorkUnuseed, Toast.LENGTH_LONG).show();
                                                    }else{
                                                        Toast.makeText(ContextUtils.getCurrentActivity(), errmsg, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }

                        }


                    } else {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(applicationContext,
                                        ResourceUtils.getStringId(applicationContext, "fp__account_error_password_not_match"),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                } else {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext,
                                    "请输入密码",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Inflates the success layout, sets msgTx and the checkmark icon, and sizes the popup to
     * two-thirds of the screen width. It then dims the activity window and centers the popup on
     * the decor view. The enter button runs the given action first and then dismisses the popup,
     * whose listener restores full opacity.
     */
    private void showResultWindow(Context context, final Runnable runnable, String msgTx) {
        View resultview = LayoutInflater.from(ContextUtils.getCurrentActivity()).inflate(ResourceUtils
                .getLayoutId(context,"dd_reset_password_success_dialog"), null);
        Button enter = (Button) resultview.findViewById(ResourceUtils.getId(context, "enter"));
        TextView msg = (TextView) resultview.findViewById(ResourceUtils.getId(context, "msg"));
        msg.setText(msgTx);
        ImageView icon = (ImageView) resultview.findViewById(ResourceUtils.getId(context, "icon"));
        icon.setImageResource(ResourceUtils.getDrawableId(context, "dd__checkmark_icon"));
        //一个显示对话框的PopupWindow
        final PopupWindow dialog;
        Display display = ContextUtils.getCurrentActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // On a 1080-pixel-wide display the width is 1080*2/3 = 720. Multiplying before dividing
        // keeps integer precision, and the final false makes the popup non-focusable.
        dialog = new PopupWindow(resultview, width*2/3, ViewGroup.LayoutParams.WRAP_CONTENT,false);
        dialog.setOutsideTouchable(false); //外面不可点击

        // The dim is written to the current activity's window attributes, so it stays until the
        // dismiss listener below sets alpha back to 1.
        android.view.WindowManager.LayoutParams lp = ContextUtils.getCurrentActivity().getWindow().getAttributes();
        lp.alpha = 0.6f; //背景不透明度
        ContextUtils.getCurrentActivity().getWindow().setAttributes(lp);
        dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                android.view.WindowManager.LayoutParams lp = ContextUtils.getCurrentActivity().getWindow().getAttributes();
                lp.alpha = 1f; //不透明度
                ContextUtils.getCurrentActivity().getWindow().setAttributes(lp);
            }
        });

        enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action runs while the popup is still showing, so its dismissal of this
                // window happens before the popup closes.
                runnable.run();
                dialog.dismiss();
            }
        });
        dialog.showAtLocation(ContextUtils.getCurrentActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);//显示对话框
    }

    private void initedTitleBar(){
        mTitle.setText("设置密码");
        mTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public String getWindowType() {
        // The simple class name serves as the window type string.
        return SetMobilePasswordWindow.class.getSimpleName();
    }

    @Override
    protected void windowFinish() {
    }

    /**
     * Static hook: only when the stored modify type is PHONE_REGISTER does it dismiss the loading
     * dialog and call clearWindows. For any other type it does nothing.
     */
    public static void loginend() {
        WindowManager.ModifySecreteType type = WindowManager.getInstance().getModifySecreteType();
        if (type.equals(WindowManager.ModifySecreteType.PHONE_REGISTER)) {
            dismissLoadingDialog();
            WindowManager.getInstance().clearWindows();
        }
    }


}
