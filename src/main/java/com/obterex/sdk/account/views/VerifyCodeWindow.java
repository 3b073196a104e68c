/*
 * Runs the phone verification step: the user enters a phone number, requests an SMS code through
 * DDLoginLib, then types the code and submits it. A successful send starts a one-second Handler
 * countdown that keeps the resend button disabled until it runs out, and hide() cancels and resets
 * that countdown. Submitting acts only when WindowManager's modify type was EMAIL_REGISTER when
 * the window was built. In that case a successful code check passes the register info stored in
 * the WindowManager singleton, with the returned data, to ObterexAccount.register.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.ResourceLoader;
import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.ddphoneloginlib.DDErrorCode;
import com.wellaza.sdk.ddphoneloginlib.DDLoginLib;
import com.wellaza.sdk.ddphoneloginlib.ui.viewSelf.VerifyCodeEditerView;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

public class VerifyCodeWindow extends BaseWindow {
	
	
	/**
	 * Countdown length in seconds. It is static, so all instances share it, and it is copied back
	 * into mCountdown when the countdown ends or the window hides.
	 */
	private  static int TIMEOUT = 60;
	/**
	 * Message code for countdown ticks; hide() removes pending ticks by this code.
	 */
	private  static int VERIFY_CODE = 0;
	private int mCountdown = TIMEOUT;

	@ViewBindId(id = "com_obterex_sdk_account_title_tv")
	private TextView mTitle;

	@ViewBindId(id = "com_obterex_sdk_account_back_button")
	private ImageButton mBackBt;

	@ViewBindId(id = "com_obterex_sdk_account_close_button")
	private ImageButton mCloseBt;

	@ViewBindId(id = "dd_ly")
	private VerifyCodeEditerView verifyCodeEditerView;
	
    @ViewBindId(id = "dd_enter_phone_et")
    private EditText phoneField;
	
	@ViewBindId(id = "fp__account_register_button")
	private Button registerBtn;
	
	@ViewBindId(id = "dd_get_verify")
	private Button verCodeBtn;

	/**
	 * The same SMS type is used to send the code and to check it, so both requests describe the
	 * same purpose.
	 */
	private DDLoginLib.SmsType smsType = DDLoginLib.SmsType.REGISTER_EMAIL;
	

	private static View inflateView() {
	    // A current activity must exist when a window is built; each window inflates its own view.
	    Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = ((LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "dd_phone_verify_code"), null);
	}
	
	/**
	 * Each tick lowers mCountdown by one, shows it, and posts the next tick one second later.
	 * Starting at 60, the ticks show 59 down to 0, and the tick after 0 resets the value and
	 * re-enables the button, about 61 seconds after the send succeeded.
	 */
	private Handler mhandler =  new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			if (mCountdown > 0){
				mCountdown--;
				verCodeBtn.setText(String.format(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_count_down"), mCountdown));
				verCodeBtn.setEnabled(false);
				mhandler.sendEmptyMessageDelayed(VERIFY_CODE, 1000);
			} else {
				mCountdown = TIMEOUT;
				verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_obtain_ver_code"));
				verCodeBtn.setEnabled(true);
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}});

	public VerifyCodeWindow() {
		super(inflateView(), WindowId.PhoneVerifyCode);
		final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();
        // Fields tagged with ViewBindId are first used only after this call.
        ViewBindUtils.BindAnalyz(this, view);
        // The type is read once here, so a later change in WindowManager does not change what this
        // window's register button does.
        final WindowManager.ModifySecreteType type = WindowManager.getInstance().getModifySecreteType();
		mBackBt.setVisibility(View.VISIBLE);


		// Clears any text transformation, such as all-caps, so the button label shows as written.
		registerBtn.setTransformationMethod(null);
		// The phone input starts empty for each new window.
		phoneField.setText("");
		verCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneField.getText().toString();
                // This check passes a null pattern. The register step checks with ObterexAccount's
                // mobile pattern instead.
                if (TextUtils.isEmpty(phone) || !DeviceUtils.isChinaPhoneLegal(null,phone)) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            // Show a popup.
                            Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(2200), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // Both send callbacks dismiss this dialog.
                BaseWindow.showLoadingDialog(applicationContext);

                DDLoginLib.DDSendSignCode(phone, smsType, new DDLoginLib.DDPhoneSmsCallback() {
                    @Override
                    public void onSuccess() {
                        BaseWindow.dismissLoadingDialog();
                        verCodeBtn.setEnabled(false);
                        verifyCodeEditerView.setForcuse();
                        // The first tick runs one second after a successful send, and the button
                        // stays disabled until the countdown finishes.
                        mhandler.sendEmptyMessageDelayed(VERIFY_CODE, 1000);
                        Toast.makeText(applicationContext, "发送成功", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFail(final String message) {
                        BaseWindow.dismissLoadingDialog();

                        // Show a popup.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            public void run() {
                                // Show a popup.
                                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });

		registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String ver = verifyCodeEditerView.getVerifyCode();
                Log.e("suiyi","ver:"+ver);


                // Only EMAIL_REGISTER does anything; any other type makes the button a no-op.
                switch (type){
                    case EMAIL_REGISTER:
                        Log.e("suiyi","ver:"+ver);
                        final String phone = phoneField.getText().toString();
                        // Checks run in order (empty phone, empty code, phone pattern), and only
                        // the first failure is shown before returning.
                        if (TextUtils.isEmpty(phone)){
                        ThreadUtils.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Show a popup.
                                    Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(2200), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        if (TextUtils.isEmpty(ver)){
                            ThreadUtils.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(-101), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        if (!DeviceUtils.isChinaPhoneLegal(ObterexAccount.getInstance().getMobilePartten(),phone)){//校验手机号
                            ThreadUtils.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(-100), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        BaseWindow.showLoadingDialog(applicationContext);
                        // Each callback dismisses the loading dialog: success does it directly,
                        // and failure does it on the UI thread.
                        DDLoginLib.DDMobileCheckVerifyCodeApi(phone,ver, smsType, "",  new DDLoginLib.DDPhoneCheckCodeCallback() {
                            @Override
                            public void onSuccess(String data) {
                                BaseWindow.dismissLoadingDialog();

                                // Empty data means the code was not accepted, so the user is told
                                // to go back and request a new code.
                                if (!TextUtils.isEmpty(data)){

                                    // Requires WindowManager.saveRegisterInfo to have stored at least
                                    // two values. Entries 0 and 1 are passed with the returned
                                    // data.
                                    String[] info =  WindowManager.getInstance().getRegisterInfo();
                                    ObterexAccount.getInstance().register(info[0],info[1],data);

                                }else {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        public void run() {
                                            BaseWindow.dismissLoadingDialog();
                                            Toast.makeText(applicationContext, "验证码无效，请返回上一操作获取新验证码", Toast.LENGTH_SHORT).show();
                                        } });
                                }
                          }

                            @Override
                            public void  onFail(final String message) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Show a popup.
                                        BaseWindow.dismissLoadingDialog();
                                        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });

                        // This runs right after the request is issued, before any callback, so the
                        // code input is emptied whatever the check returns.
                        if (verifyCodeEditerView != null){
                            verifyCodeEditerView.clearUi();
                        }



                        break;
                    default:
                        break;
                }
            }
        });
	}


	@Override
	protected boolean canBeClosedByUser() {
		return true;
	}
    @Override
    public void windowFinish() {
        Log.e("suiyi","windowFinish");
        // Empties the code input when the window finishes, so a later display starts with no
        // digits.
        if (verifyCodeEditerView != null){
            verifyCodeEditerView.clearUi();
        }
    }
	/**
	 * Dismisses the loading dialog, then hides every stacked window and empties WindowManager's
	 * stack.
	 */
	public static void loginend(){
		dismissLoadingDialog();
		WindowManager.getInstance().clearWindows();
	}

	@Override
	protected void hide() {
		super.hide();
        Log.e("suiyi","hide");
		// Pending ticks are removed so the countdown stops while hidden; the button is then reset,
		// so a redisplayed window can request a code at once.
		if (mhandler.hasMessages(VERIFY_CODE)){
			mhandler.removeMessages(VERIFY_CODE);
		}
		mCountdown = TIMEOUT;
		verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_obtain_ver_code"));
		verCodeBtn.setEnabled(true);
	}

	@Override
	public String getWindowType() {
		// Returns "VerifyCodeWindow".
		return VerifyCodeWindow.class.getSimpleName();
	}


}
