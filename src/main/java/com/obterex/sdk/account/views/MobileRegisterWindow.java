/*
 * Drives a phone-number screen whose single layout serves registration, password reset and number
 * linking. It picks the SMS purpose from the WindowManager type, which is read once in the
 * constructor. The send-code button validates the number, requests an SMS and, on success, starts
 * a Handler countdown that keeps the button disabled until it runs out; hide() cancels that
 * countdown and restores the button. The register button validates number and code, records them
 * in WindowManager and asks the SMS library to check the code. On success it routes by type to the
 * set-password window or to account linking.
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

public class MobileRegisterWindow extends BaseWindow {

    private static final int MIN_PASSWORD_LEN=6;
    /**
     * The what code for every countdown message posted to and removed from mhandler; hide()
     * removes pending ones by this code.
     */
    private static int VERIFY_CODE=0;
    /**
     * Countdown length in one-second ticks, and the value mCountdown is reset to.
     */
    private static int TIMEOUT=60;

    @ViewBindId(id="com_obterex_sdk_account_title_tv")
    private TextView mTitle;
    @ViewBindId(id="com_obterex_sdk_account_back_button")
    private ImageButton mBackBt;
    @ViewBindId(id="com_obterex_sdk_account_close_button")
    private ImageButton mCloseBt;
    @ViewBindId(id="fp__account_register_button")
    private Button registerBtn;
    @ViewBindId(id="dd_enter_phone_et")
    private EditText phoneField;
	@ViewBindId(id="dd_get_verify")
    private Button verCodeBtn;
    @ViewBindId(id="dd_ly")
    private VerifyCodeEditerView verifyCodeEditerView;


    /**
     * Seconds left on the send-code button; only the handler decrements it, and both the handler's
     * final tick and hide() put it back to TIMEOUT.
     */
    private int mCountdown=TIMEOUT;
    /**
     * Starts as REGISTER and is overwritten on each click from type; a type the switches don't
     * list, such as QUICK_BINDING, keeps whatever value it last had.
     */
    private DDLoginLib.SmsType smsType;

    /**
     * Static because it runs as the super() argument, before the instance exists; inflating with a
     * null root keeps the layout detached until the window attaches it.
     */
    private static View inflateView() {
        Activity curActivity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) curActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(curActivity, "dd_phone_verify_code"), null);
    }

    public MobileRegisterWindow() {
        super(inflateView(), WindowId.MobileRegister);
        smsType=DDLoginLib.SmsType.REGISTER;
        final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();
        // The annotated widget fields are dereferenced right after this, so the binding against
        // view must come first.
        ViewBindUtils.BindAnalyz(this,view);
        // Captured once here: every later click uses this value, so a type set on WindowManager
        // after the window is built is not seen.
        final WindowManager.ModifySecreteType type =WindowManager.getInstance().getModifySecreteType();
        mBackBt.setVisibility(View.VISIBLE);
        // Clearing the transformation drops the Button's default all-caps display so the label
        // shows as written.
        registerBtn.setTransformationMethod(null);
        phoneField.setText("");
        verCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneField.getText().toString();
            	// Here the legality check gets a null pattern, whereas the register click passes
            	// the account's mobile pattern, so the two checks are not identical.
            	if(TextUtils.isEmpty(phone)||!com.wellaza.sdk.core.util.DeviceUtils.isChinaPhoneLegal(null,phone)){
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(2200), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // Both paths of the SMS callback below dismiss this dialog.
                BaseWindow.showLoadingDialog(applicationContext);
                switch (type){
                    case PHONE_REGISTER://手机注册
                        smsType=DDLoginLib.SmsType.REGISTER;
                        break;
                    case PHONE_MODIFY://手机修改密码
                        smsType=DDLoginLib.SmsType.RESET_PASSWORD;
                        break;
                    case LINKING://手机绑定
                        smsType=DDLoginLib.SmsType.LINK_MOBILE;
                        break;
                    default:
                        break;
                }
                //发送验证码
                com.wellaza.sdk.ddphoneloginlib.DDLoginLib.DDSendSignCode(phone, smsType, new com.wellaza.sdk.ddphoneloginlib.DDLoginLib.DDPhoneSmsCallback() {
					@Override
					public void onSuccess() {
						BaseWindow.dismissLoadingDialog();
						verCodeBtn.setEnabled(false);
						verifyCodeEditerView.setForcuse();
						// The first tick comes one second later; from then on the handler
						// reschedules itself.
						mhandler.sendEmptyMessageDelayed(VERIFY_CODE, 1000);
                        Toast.makeText(applicationContext, "发送成功", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onFail(final String message) {
						BaseWindow.dismissLoadingDialog();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();
                            }
                        });
					}
				});
            };
        });
        
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Read into a final local before the asynchronous check, because the code UI is
            	// cleared at the end of this handler while the request is still in flight.
            	final String ver = verifyCodeEditerView.getVerifyCode();
	            Log.e("suiyi","ver entered");
            	final String phone = phoneField.getText().toString();
            	if (TextUtils.isEmpty(phone)) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(2200), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
	            if(TextUtils.isEmpty(ver)){
	            	ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
				            Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(-101), Toast.LENGTH_SHORT).show();
                        }
                    });
	            	return;
	            }
            	
                if (!com.wellaza.sdk.core.util.DeviceUtils.isChinaPhoneLegal(ObterexAccount.getInstance().getMobilePartten(),phone)) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(-100), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                //账号保存
                WindowManager.getInstance().saveRegisterInfo(phone, ver);

                BaseWindow.dismissLoadingDialog();
                BaseWindow.showLoadingDialog(applicationContext);

                switch (type){
                    case PHONE_REGISTER://手机注册
                        smsType=DDLoginLib.SmsType.REGISTER;
                        break;
                    case PHONE_MODIFY://手机修改密码
                        smsType=DDLoginLib.SmsType.RESET_PASSWORD;
                        break;
                    case LINKING://手机绑定
                        smsType=DDLoginLib.SmsType.LINK_MOBILE;
                        break;
                    default:
                        break;
                }
                //校验验证码
                com.wellaza.sdk.ddphoneloginlib.DDLoginLib.DDMobileCheckVerifyCodeApi(phone, ver, smsType, ObterexAccount.getInstance().getSession().getFpid(), new DDLoginLib.DDPhoneCheckCodeCallback() {
					@Override
					public void onSuccess(String token) {
						BaseWindow.dismissLoadingDialog();
                        //账号保存
                        WindowManager.getInstance().saveRegisterInfo(phone,ver,token);
                        // PHONE_MODIFY, QUICK_BINDING and PHONE_REGISTER all lead to
                        // MobileSetPassword, and LINKING calls linkMobile with the token. Any
                        // other type only dismisses the dialog and saves the info.
                        if(type.equals(WindowManager.ModifySecreteType.PHONE_MODIFY)){//如果为修改密码跳转到电话修改密码页面
							WindowManager.getInstance().showWindow(WindowId.MobileSetPassword);
						}else if(type.equals(WindowManager.ModifySecreteType.QUICK_BINDING)
                                ||type.equals(WindowManager.ModifySecreteType.PHONE_REGISTER)){//如果为快速注册跳转到电话修改密码页
							WindowManager.getInstance().showWindow(WindowId.MobileSetPassword);
						}else if(type.equals(WindowManager.ModifySecreteType.LINKING)){//如果为绑定账号调绑定接口
                            BaseWindow.showLoadingDialog(applicationContext);
                            // On success every window except UserCenter is closed; on failure only
                            // the dialog goes away and this window stays open.
                            ObterexAccount.getInstance().linkMobile(token, new Runnable() {
                                @Override
                                public void run() {
                                    BaseWindow.dismissLoadingDialog();
                                    WindowManager.getInstance().clearExceptedWindow(WindowId.UserCenter);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    BaseWindow.dismissLoadingDialog();
                                }
                            });
                        }
					}
					
					@Override
					public void onFail(final String message) {
						ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BaseWindow.dismissLoadingDialog();
                                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();

                            }
                        });
					}
				});
                // Runs right after the request is sent, not after its result, so the entered code
                // is cleared whether verification later succeeds or fails.
                if(verifyCodeEditerView!=null){
                    verifyCodeEditerView.clearUi();
                }

            }
        });

    }

    @Override
    public String getWindowType() {
        return MobileRegisterWindow.class.getSimpleName();
    }

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    @Override
    public void windowFinish() {
        if(verifyCodeEditerView!=null){
            verifyCodeEditerView.clearUi();
        }
    }

    /**
     * Leaving the window stops the countdown and resets mCountdown and the button, so coming back
     * shows a fresh, enabled send-code button.
     */
    @Override
    protected void hide() {
        super.hide();
        Log.e("suiyi","hide");
        if(mhandler.hasMessages(VERIFY_CODE))
            mhandler.removeMessages(VERIFY_CODE);
        mCountdown=TIMEOUT;
        verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(),"dd_obtain_ver_code"));
        verCodeBtn.setEnabled(true);
    }

    /**
     * Created in a field initializer, which runs after super() and before the constructor body, so
     * it exists before any listener can post to it. Trace: on the first tick mCountdown goes from
     * 60 to 59 and the label shows 59. After the tick that shows 0, the next tick takes the else
     * branch, resets to 60 and re-enables the button, about 61 seconds after a successful send.
     */
    private Handler mhandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
			if(mCountdown>0){
				mCountdown--;
				verCodeBtn.setText(String.format(ResourceLoader.getResString(ContextUtils.getCurrentActivity(),"dd_count_down"), mCountdown));
				verCodeBtn.setEnabled(false);
				mhandler.sendEmptyMessageDelayed(VERIFY_CODE, 1000);
			}else{
				mCountdown=TIMEOUT;
				verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(),"dd_obtain_ver_code"));
				verCodeBtn.setEnabled(true);
			}
            return false;
        }
    });

}
