/*
 * Shows a title bar and a first panel; the Next button swaps that panel for a form taking an ID
 * card number and a name. Input is checked locally with idCardUtil and an emptiness test, then
 * passed to ObterexAccount.commitIdCard while a loading dialog shows. On success a separate
 * PopupWindow confirms the result and dims the activity window until it is dismissed. Its button
 * hides every window in WindowManager's stack and closes both this window and the popup.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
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

import com.wellaza.sdk.core.util.ThreadUtils;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;
import com.obterex.sdk.utils.idCardUtil;

/**
 * Real-name window: a first panel, then an ID card number and name form submitted through
 * ObterexAccount.
 */
public class idCardCommitWindow extends BaseWindow {



    @ViewBindId(id = "com_obterex_sdk_account_title_tv")
    private TextView mTitle;

    @ViewBindId(id = "com_obterex_sdk_account_back_button")
    private ImageButton mBackBt;

    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    private ImageButton mCloseBt;

    @ViewBindId(id = "dd_next_bt")
    private Button nextBt;

    @ViewBindId(id = "first_ly")
    private LinearLayout firstLy;

    @ViewBindId(id = "dd_account_commit_button")
    private Button commitBtn;

    @ViewBindId(id = "dd_account_id_card_field")
    private EditText idCardField;

    @ViewBindId(id = "dd_account_name_field")
    private EditText nameField;

    @ViewBindId(id = "id_card_verify_ly")
    private LinearLayout secondLy;


    private static final int MIN_PASSWORD_LEN = 6;
    /**
     * Inflated for each new window. A current activity must exist at that point.
     */
    private static View inflateView() {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = ((LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "dd_account_idcard_verify"), null);
    }

    public idCardCommitWindow() {
        super(inflateView(), WindowId.BindIdCard);
        // Toasts, the loading dialog and the result popup's resource lookups all use this
        // application context.
        final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();
        // Inputs are emptied on each construction.
        idCardField.setText("");
        nameField.setText("");
        // Sets the title bar once the fields are bound by the BaseWindow constructor's caller
        // chain.
        initedTitleBar();

        nextBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching panels only changes visibility, so the form keeps any typed values.
                firstLy.setVisibility(View.GONE);
                secondLy.setVisibility(View.VISIBLE);
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String idCard = idCardField.getText().toString();
                String name = nameField.getText().toString();
                // The card number is checked before the name, and only the first failure is shown
                // before returning.
                if (TextUtils.isEmpty(idCard) || !idCardUtil.isIdcard(idCard)){
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(applicationContext, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                if (TextUtils.isEmpty(name)){
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(applicationContext, "请输入身份证对应的姓名", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                BaseWindow.showLoadingDialog(applicationContext);

                // The first Runnable dismisses the loading dialog and shows the success popup; the
                // second only dismisses the dialog and shows nothing else.
                ObterexAccount.getInstance().commitIdCard(idCard, name, new Runnable() {
                    @Override
                    public void run() {
                        BaseWindow.dismissLoadingDialog();
                        showResultWindow(applicationContext,"实名注册成功");
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        BaseWindow.dismissLoadingDialog();
                    }
                });
            }
        });

    }
    /**
     * Builds a confirmation popup from the reset-password success layout, setting its message and
     * a checkmark icon.
     */
    private void showResultWindow(Context context, String msgTx){

        View view = LayoutInflater.from(ContextUtils.getCurrentActivity()).inflate(ResourceUtils.getLayoutId(context, "dd_reset_password_success_dialog"), null);
        Button enter = (Button)view.findViewById(ResourceUtils.getId(context, "enter"));
        TextView msg = (TextView)view.findViewById(ResourceUtils.getId(context, "msg"));
        msg.setText(msgTx);
        ImageView icon = (ImageView) view.findViewById(ResourceUtils.getId(context, "icon"));
        icon.setImageResource(ResourceUtils.getDrawableId(context, "dd__checkmark_icon"));

        Display display = ContextUtils.getCurrentActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // The popup is two thirds of the display width; on a 1080-pixel-wide display that is 720
        // pixels. The last argument makes it non-focusable.
        final PopupWindow dialog = new PopupWindow(view, width * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        dialog.setBackgroundDrawable(new BitmapDrawable());
        dialog.setOutsideTouchable(false);


        // A back key event that reaches the message view is consumed, so it does nothing there.
        msg.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        final android.view.WindowManager.LayoutParams params = ContextUtils.getCurrentActivity().getWindow().getAttributes();
        // Dims the whole activity window while the popup shows; the dismiss listener below sets
        // alpha back to 1, whatever closes the popup.
        params.alpha = 0.6f;
        ContextUtils.getCurrentActivity().getWindow().setAttributes(params);
        dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                android.view.WindowManager.LayoutParams params = ContextUtils.getCurrentActivity().getWindow().getAttributes();
                params.alpha = 1f;
                ContextUtils.getCurrentActivity().getWindow().setAttributes(params);
            }
        });

        // Order: hide and clear all stacked windows, dismiss this window, then dismiss the popup,
        // which restores the dimmed alpha.
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().clearWindows();
                idCardCommitWindow.this.dismiss();
                dialog.dismiss();
            }
        });
        // The popup is centered on the activity's decor view, not on this window's own view.
        dialog.showAtLocation(ContextUtils.getCurrentActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
    /**
     * Shows the close button and the title; the back button's visibility is not changed here.
     */
    private void initedTitleBar() {
        mCloseBt.setVisibility(View.VISIBLE);
        mTitle.setText("实名认证");

        mTitle.setVisibility(View.VISIBLE);
    }
    @Override
    protected boolean canBeClosedByUser() {
        // The user may close this window.
        return true;
    }

    @Override
    public void windowFinish() {

    }


    @Override
    public String getWindowType() {
        // Returns "idCardCommitWindow".
        return idCardCommitWindow.class.getSimpleName();
    }

}
