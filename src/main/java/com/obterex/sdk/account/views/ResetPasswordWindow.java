/*
 * Takes an email, checks its form, shows a loading dialog and asks ObterexAccount to send a
 * password reset. The request gets no callback. The two static methods are what close that loading
 * dialog in this class, either showing a confirmation dialog or toasting the error.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

public class ResetPasswordWindow extends BaseWindow {
	@ViewBindId(id = "com_obterex_sdk_account_title_tv")
	private TextView mTitle;
	@ViewBindId(id = "com_obterex_sdk_account_back_button")
	private ImageButton mBackBt;
	@ViewBindId(id = "com_obterex_sdk_account_close_button")
	private ImageButton mCloseBt;
	@ViewBindId(id = "fp__account_reset_button")
	private Button resetBtn;
	@ViewBindId(id = "fp__account_reset_email_field")
	private EditText emailField;

	/**
	 * Inflated for each new window from the activity current then.
	 */
	private static View inflateView() {
		Activity curActivity = ContextUtils.getCurrentActivity();
		LayoutInflater inflater = (LayoutInflater) curActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(ResourceUtils.getLayoutId(curActivity, "fp__account_reset_password"), null);
	}

	public ResetPasswordWindow() {
		super(inflateView(), WindowId.ResetPassword);
		ViewBindUtils.BindAnalyz(this,view);
		final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();

		// Shows the back button and a fixed title; it must run after binding, since it uses
		// mBackBt and mTitle.
		initedTitleBar();

		resetBtn.setTransformationMethod(null);
		emailField.setText("");
		// Focus starts in the email field, the only input.
		emailField.requestFocus();
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String email = emailField.getText().toString();

				// Early validation
				if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(applicationContext, ResourceUtils.getStringId(applicationContext, "fp__account_error_invalid_email"), Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}

				// Request a password reset for the given email
				BaseWindow.showLoadingDialog(applicationContext);
				// No success or failure hook is passed; the loading dialog shown above stays until
				// onResetPasswordPending or onResetPasswordError dismisses it.
				ObterexAccount.getInstance().resetPassword(email);
			};
		});
	}

	@Override
	public String getWindowType() {
		return ResetPasswordWindow.class.getSimpleName();
	}

	private void initedTitleBar() {
		mBackBt.setVisibility(View.VISIBLE);
		mTitle.setText("重置密码");
		mTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * Static, so it works without a window instance and builds its views from whichever activity
	 * is current at the time.
	 */
	public static void onResetPasswordPending(final String fpid) {
		Activity curActivity = ContextUtils.getCurrentActivity();
		BaseWindow.dismissLoadingDialog();

		View view = LayoutInflater.from(ContextUtils.getCurrentActivity()).inflate(ResourceUtils.getLayoutId(curActivity, "dd_reset_password_success_dialog"), null);
		Button enter = (Button) view.findViewById(ResourceUtils.getId(curActivity, "enter"));
		final AlertDialog dialog = new AlertDialog.Builder(ContextUtils.getCurrentActivity()).setView(view).create();
		// Touching outside can't close it, so the enter button is the only exit, and it also
		// clears every window except MainLogin so the user lands back at login.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WindowManager.getInstance().clearExceptedWindow(WindowId.MainLogin);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Dismisses the loading dialog and shows the error's message in a long toast on the current
	 * activity.
	 */
	public static void onResetPasswordError(ObterexError error) {
		BaseWindow.dismissLoadingDialog();
		Toast.makeText(ContextUtils.getCurrentActivity(), error.getErrorMsg(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void windowFinish() {
	}
}
