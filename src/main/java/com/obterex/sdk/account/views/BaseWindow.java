/*
 * Base class for the account popup screens, plus one loading popup shared by all screens. Each
 * window's constructor binds the annotated views of its inflated layout and wires the common back
 * and close buttons to the WindowManager stack. A dismissal not started by back() or hide() is
 * turned into back(), which pops the stack, while one with a pending operation really closes the
 * popup. createWindowById maps a WindowId to a new concrete window.
 */
package com.obterex.sdk.account.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

public abstract class BaseWindow extends PopupWindow {
    private static final String TAG = BaseWindow.class.getSimpleName();

    protected WindowId id;
    protected View view;
    /**
     * Records why the next dismiss happens. None means the dismissal came from outside this class,
     * so dismiss turns it into back().
     */
    private Operation operation;
    /**
     * The default is replaced by the subclass's getWindowType at the end of the constructor, and
     * back() reads it.
     */
    private String windowType = MainLoginWindow.class.getSimpleName();

    /**
     * These are static, so one loading popup exists across all windows. Each constructor
     * overwrites mIsShowLoading, so the most recently built window decides whether
     * showLoadingDialog does anything.
     */
    private static PopupWindow dialog;
    private static AnimationDrawable animationDrawable;
    private  static boolean mIsShowLoading=false;

    private enum Operation {
        None,
        Back,
        Hide
    }

    public BaseWindow(View v, WindowId id) {
        this(v, id, true);
    }
    public BaseWindow(View v, WindowId id, boolean isShowLoading) {
        super(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mIsShowLoading = isShowLoading;
        // Binding runs inside this super constructor, so subclass @ViewBindId fields are set
        // before the subclass constructor body runs. Under Java's rules, giving such a field an
        // initializer would reset it after this call.
        ViewBindUtils.BindAnalyz(this, v);
        view = v;

        this.id = id;
        operation = Operation.None;

        setBackgroundDrawable(null);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        // Consumes touches whose point falls outside the view's hit rectangle and passes the
        // others through to the content.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rect = new Rect();
                v.getHitRect(rect);
                return !rect.contains((int) event.getX(), (int) event.getY());
            }
        });

        ImageButton backBtn = (ImageButton) v.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(),"com_obterex_sdk_account_back_button"));
        if (backBtn != null) {
            // The back button is hidden when WindowManager reports an empty stack while this
            // window is being built.
            if(WindowManager.getInstance().getStackSize() < 1){
                backBtn.setVisibility(View.GONE);
            }else {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The stack is checked again at click time: if it is empty, every window
                        // is cleared; otherwise this window finishes and then goes back.
                        if (WindowManager.getInstance().getStackSize() < 1) {
                            WindowManager.getInstance().clearWindows();
                            windowFinish();

                        }
                        else {
                            windowFinish();
                            back();
                        }
                    }
                });
            }
        }
        ImageButton mCloseBt = (ImageButton)v.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(),"com_obterex_sdk_account_close_button"));
        if(mCloseBt != null){
            mCloseBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WindowManager.getInstance().clearWindows();
                }
            });
        }
        windowType = getWindowType();
    }

    protected abstract void  windowFinish();
    public abstract String getWindowType();
    /**
     * Returns at once when the loading switch is off. The popup is built only when none exists, at
     * two thirds of the screen width (a 1080-pixel screen gives 720), and it dims the activity to
     * 0.6 alpha. Its dismiss listener restores full alpha, and it is reused until
     * dismissLoadingDialog clears it.
     */
    public static void showLoadingDialog(Context context) {
        if(!mIsShowLoading){
            Log.e(TAG,"loadingDialog not show , switch not open");
            return;
        }

        LayoutInflater mInflater = LayoutInflater.from(ContextUtils.getCurrentActivity());
        View view =mInflater.inflate(ResourceUtils.getLayoutId(context, "dd_loading_dialog"), null);
        if(dialog == null){
            ImageView animIv = (ImageView) view.findViewById(ResourceUtils.getId(context, "dd_loading_anim_img"));
            animationDrawable = (AnimationDrawable) context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"dd_loading_anim_list"));
            animIv.setBackgroundDrawable(animationDrawable);
            android.view.WindowManager wm = ContextUtils.getCurrentActivity().getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            dialog = new PopupWindow(view,width*2/3,ViewGroup.LayoutParams.WRAP_CONTENT,true);
            dialog.setBackgroundDrawable(new BitmapDrawable());
            dialog.setOutsideTouchable(true);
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
        }
        animationDrawable.start();
        dialog.showAtLocation(ContextUtils.getCurrentActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public static void dismissLoadingDialog() {
        // Both fields are null-checked, so this may be called when nothing is showing. Setting
        // dialog to null makes the next show build a fresh popup and animation.
        if(animationDrawable != null && animationDrawable.isRunning()){
            animationDrawable.stop();
        }
        if(dialog != null){
            dialog.dismiss();
        }
        dialog = null;
    }

    public void reload() {
    }

    /**
     * Each call builds a new window, inflating its layout. Ids without a case return null, so
     * callers must check the result.
     */
    public static BaseWindow createWindowById(WindowId id) {
        BaseWindow mNewWindow;
        switch (id) {
            case MainLogin:
                mNewWindow = new MainLoginWindow();
                break;
            case EmailLogin:
                mNewWindow = new EmailLoginWindow();
                break;
            case EmailRegister:
                mNewWindow = new RegisterWindow();
                break;
            case ResetPassword:
                mNewWindow = new ResetPasswordWindow();
                break;
            case ChangePassword:
                mNewWindow = new ChangePasswordWindow();
                break;
            case UserCenter:
                mNewWindow = new UserCenterWindow();
                break;
            case PhoneVerifyCode:
                mNewWindow = new VerifyCodeWindow();
                break;
            case MobileLogin:
                mNewWindow = new MobileLoginWindow();
                break;
            case MobileRegister:
                mNewWindow = new MobileRegisterWindow();
                break;
            case MobileSetPassword:
                mNewWindow = new SetMobilePasswordWindow();
                break;
            case BindIdCard:
                mNewWindow = new idCardCommitWindow();
                break;
            default:
                mNewWindow = null;
                break;
        }

        return mNewWindow;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // reload runs after the popup is on screen; the base version does nothing.
        reload();
    }

    @Override
    public void dismiss() {
        // With a Back or Hide operation pending, the popup really closes and the flag returns to
        // None. With no operation pending, for example a dismissal from outside this class, the
        // request goes through back() instead, so the stack decides what happens. windowFinish
        // runs in both cases.
        if (!operation.equals(Operation.None)) {
            super.dismiss();
            setOperation(Operation.None);
        } else {
            back();
        }
        windowFinish();
    }

    protected void back() {
        // A SetMobilePasswordWindow is never closed this way, as the existing comment notes. Other
        // windows pop only when more than one window is stacked or the subclass allows closing;
        // with one window and the default false, back does nothing.
        if((!TextUtils.isEmpty(windowType))&&windowType.equals(SetMobilePasswordWindow.class.getSimpleName())){
            //补全手机号设置密码不能关闭
        }else if (WindowManager.getInstance().getStackSize() > 1 || canBeClosedByUser()) {
            setOperation(Operation.Back);
            WindowManager.getInstance().popWindow();
        }
    }

    protected void hide() {
        // Setting Hide first makes the following dismiss close this popup instead of turning into
        // back().
        setOperation(Operation.Hide);
        dismiss();
    }

    protected boolean canBeClosedByUser() {
        return false;
    }

    private synchronized void setOperation(Operation operation) {
        this.operation = operation;
    }
}
