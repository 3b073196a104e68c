package com.obterex.sdk.account.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdkUtils;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.utils.ContextUtils;

import java.util.Iterator;
import java.util.Stack;

/**
 * Manage the windows in the account SDK.
 * 
 * This class keeps the windows shown in the login process in a stack. It
 * supports pushing a window to the stack and popping it when the user closes
 * the window.
 *
 */
public class WindowManager {
	/**
	 * Log tag.
	 */
	private static final String LOG_TAG = WindowManager.class.getSimpleName();

	/**
	 * Global instance of window manager.
	 */
	private static final WindowManager instance = new WindowManager();
	
	/**
	 * Null until saveRegisterInfo is called. VerifyCodeWindow reads entries 0 and 1.
	 */
	private String[] registerArray = null;
	/**
	 * Defaults to PHONE_MODIFY. VerifyCodeWindow reads it once, when it is constructed.
	 */
	private ModifySecreteType modifySecreteType = ModifySecreteType.PHONE_MODIFY;
	
	
	public enum ModifySecreteType {
		PHONE_MODIFY,
		PHONE_REGISTER,
		QUICK_BINDING,//快速认证
		LINKING,//连接
		EMAIL_REGISTER//邮箱注册
	};

	public static WindowManager getInstance() {
		return instance;
	}

	/**
	 * Store the windows. The window stack, containing all the windows shown in
	 * the process. The window stack will be cleared when the user login.
	 * 
	 */
	private Stack<BaseWindow> windowStack;


	/**
	 * The private constructor.
	 */
	private WindowManager() {
		windowStack = new Stack<BaseWindow>();
	}

	public boolean isUserCenterInStack() {
		return isWindowInStack(WindowId.UserCenter);
	}
	
	/**
	 * EmailLogin counts as a main login here as well.
	 */
	public boolean isMainLoginInStack() {
		return isWindowInStack(WindowId.MainLogin) || isWindowInStack(WindowId.EmailLogin);
	}
	
	public boolean isMobileLoginInStack() {
		return isWindowInStack(WindowId.MobileLogin);
	}
	
	public boolean isResetPasswordInStack() {
		return isWindowInStack(WindowId.ResetPassword);
	}
	
	public boolean isChangePasswordInStack() {
		return isWindowInStack(WindowId.ChangePassword);
	}
	
	/**
	 * Scans the whole stack, not only the top window.
	 */
	private boolean isWindowInStack(WindowId windowId) {
		Iterator<BaseWindow> iterator = windowStack.iterator();
		boolean exist = false;
		while (iterator.hasNext()) {
			BaseWindow window = iterator.next();
			if(window.id.equals(windowId)) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	public void showLogin() {
		showWindow(WindowId.MainLogin);
	}

	public void showUserCenter() {
		showWindow(WindowId.UserCenter);
	}
	
	public void showChangePassword() {
		showWindow(WindowId.ChangePassword);
	}
	
	public void showEmailAccount() {
		showWindow(WindowId.EmailLogin);
	}
	
	public void showIdCard(){
		//如果开关为true  则显示 否则不显示
		if (ObterexAccount.getInstance().isEnableShowIdCard()){
			showWindow(WindowId.BindIdCard);
		}
	}
	
	/**
	 * Clearing first makes the given window the only one left. Because the stack is empty,
	 * showWindow never skips it.
	 */
	public void clearExceptedWindow(WindowId windowId) {
		clearWindows();
		showWindow(windowId);
	}
	
	/**
	 * A skip happens only when the same id is on top. An id deeper in the stack still gets a new
	 * window pushed.
	 */
	protected void showWindow(WindowId windowId) {
		if(!windowStack.isEmpty() && windowStack.peek().id.equals(windowId)) {
			return;
		}

		BaseWindow window = BaseWindow.createWindowById(windowId);
		pushWindow(window);
	}
	
	protected void saveRegisterInfo(String ...info){
	    registerArray = null;
	    // With varargs, a caller passing an array hands over that same array. Later changes to it
	    // are seen here.
	    registerArray = info;
	}
	public  void  setModifySecreteType(ModifySecreteType type){
		modifySecreteType = type;
	}
	public ModifySecreteType getModifySecreteType(){
		return modifySecreteType;
	}
	protected String[] getRegisterInfo(){
	    return  registerArray;
	}
	/**
	 * Push a window into the window stack. First, try to hide the top window
	 * (if have). Then display this window.
	 * 
	 * @param window to be pushed.
	 */
	protected void pushWindow(BaseWindow window) {
		// The previous top is hidden, not removed, so popWindow can show it again.
		if (!windowStack.isEmpty()) {
			windowStack.peek().hide();
		}

		windowStack.add(window);
		displayWindow(window);
	}

	/**
	 * Pop the windowStack. First, try to hide the top window (if have). Then,
	 * display the below window (if have).
	 * 
	 */
	protected void popWindow() {
		if (!windowStack.isEmpty()) {
			// The popped window is dismissed and leaves the stack for good. The one below it is
			// displayed again.
			windowStack.pop().dismiss();
			if (!windowStack.isEmpty()) {
				BaseWindow window = windowStack.peek();
				displayWindow(window);
			}
		}
	}

	/**
	 * Clear the window stack. First, try to get all items from stack and hide
	 * them. Then, clear the stack.
	 * 
	 */
	protected void clearWindows() {
		// Hides windows from bottom to top (Stack iteration order), then empties the stack.
		for (BaseWindow window : windowStack) {
			window.hide();
		}
		windowStack.clear();
	}

	public int getStackSize() {
		return windowStack.size();
	}

	/**
	 * Shows the specified window centered on the content view of the current
	 * activity.
	 * 
	 * @param window
	 */
	private void displayWindow(final BaseWindow window) {
		// Requires a current activity with a content view. The show is posted to that view so it
		// runs on its UI thread.
		Activity activity = ContextUtils.getCurrentActivity();
		Log.e(LOG_TAG, "suiyi activity is " + (activity == null ? "null" : "not null"));
		final View parentView = (activity.getWindow().getDecorView().findViewById(android.R.id.content));
		parentView.post(new Runnable() {
			@Override
			public void run() {
				window.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			}
		});
	}

	public void onLoginSuccess() {
		MainLoginWindow.dismissLoadingDialog();
		clearWindows();
	}

	public void onLoginError(ObterexError error) {
		MainLoginWindow.dismissLoadingDialog();
		EmailLoginWindow.dismissLoadingDialog();
		SetMobilePasswordWindow.dismissLoadingDialog();
		
		Toast.makeText(ContextUtils.getCurrentActivity(), error.getErrorMsg(), Toast.LENGTH_LONG).show();
	}
	
	public void onBindAccountSuccess() {
		clearWindows();
		Toast.makeText(ContextUtils.getCurrentActivity(), ObterexSdkUtils.getLocalizedMessage("fp__account_bind_success"), Toast.LENGTH_LONG).show();
	}

	public void onBindAccountError(ObterexError error) {
		Toast.makeText(ContextUtils.getCurrentActivity(), error.getErrorMsg(), Toast.LENGTH_SHORT).show();
	}

	public void onChangePasswordPending(String fpid) {
		ChangePasswordWindow.onChangePasswordPending(fpid);
	}

	public void onChangePasswordError(ObterexError error) {
		ChangePasswordWindow.onChangePasswordError(error);
	}
	
	public void onResetPasswordPending(String fpid) {
		ResetPasswordWindow.onResetPasswordPending(fpid);
	}

	public void onResetPasswordError(ObterexError error) {
		ResetPasswordWindow.onResetPasswordError(error);
	}


	public void onLoginEnd(){
		EmailLoginWindow.dismissLoadingDialog();
		MobileLoginWindow.loginend();
		// This also clears the whole window stack.
		VerifyCodeWindow.loginend();
		SetMobilePasswordWindow.loginend();
	}
	
	public void onLogout() {
		clearWindows();
	}

	/**
	 * Handles the pause state. The windows are kept as they are.
	 * 
	 */
	public void onPause() {
		Log.i(LOG_TAG, "onPause()");

		if (windowStack.size() != 0) {
		}
	}

	/**
	 * Handles the resume state. Once the parent view is shown, the top window
	 * is shown again.
	 * 
	 */
	public void onResume() {
	    // Reshows the top window once the content view is shown. Otherwise it retries every 50 ms,
	    // with no limit, while the stack is non-empty.
	    Log.i(LOG_TAG, "onResume()");
        final Activity activity = ContextUtils.getCurrentActivity();
        final View parentView = (activity.getWindow().getDecorView().findViewById(android.R.id.content));

        if (windowStack.size() != 0) {
            if(parentView.isShown()){
                new Handler(Looper.getMainLooper()).postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || parentView == null){
                            throw new android.view.WindowManager.BadTokenException("launcher activity 没有启动");
                        }

                        windowStack.peek().showAtLocation(parentView, Gravity.CENTER,0, 0);
                    }
                }, 200);
            }else {
                // Parent view not shown yet, retry shortly.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        onResume();
                    }
                }, 50);
            }
        }

    }
}
