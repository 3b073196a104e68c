/*
 * Builds the user-center popup, which shows the session's fpid and account details and offers
 * logout, phone binding, WeChat or QQ binding, and password change. The constructor binds the
 * annotated views, wires each button to ObterexAccount or WindowManager, sets the first visibility
 * and ends by calling reload(). reload() rewrites the fpid placeholder, then picks the bound-info
 * text and the visible bind and change-password buttons per session account type. The bind button
 * stores the modify type that SetMobilePasswordWindow later reads to pick its branch.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

import java.util.List;

public class UserCenterWindow extends BaseWindow {
	@ViewBindId(id = "dd_account_mobile_info")
	private TextView moblieInfoField;
	@ViewBindId(id="dd_account_logout_clickable")
	private RelativeLayout logoutClickable;
	
	@ViewBindId(id = "dd_account_fpid")
	private TextView fpidField;
	
	@ViewBindId(id = "dd_account_bind_account_button")
	private Button bindBtn;
	@ViewBindId(id = "dd_account_change_password_button")
	private Button changePasswordBtn;

	@ViewBindId(id = "dd_account_bind_qq_button")
	private Button bindQQBtn;
	@ViewBindId(id = "dd_account_bind_wechat_button")
	private Button bindWcBtn;


	@ViewBindId(id = "dd_account_bound_info")
	private TextView boundInfoField;
	/**
	 * Set to true when an Express account has no mobile and no platform ids, and to false for a QQ
	 * or WeChat account without a mobile.
	 */
	private boolean mIsBind = false;

	@ViewBindId(id = "com_obterex_sdk_account_back_button")
	public ImageButton mBackBt;

	@ViewBindId(id = "com_obterex_sdk_account_title_tv")
	public TextView mTitle;

	@ViewBindId(id = "com_obterex_sdk_account_close_button")
	public ImageButton mCloseBt;

	/**
	 * Inflated for each new window from the current activity.
	 */
	private static View inflateView() {
	    Activity activity = ContextUtils.getCurrentActivity();
		LayoutInflater inflator = (LayoutInflater) activity.getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		return  inflator.inflate(ResourceUtils.getLayoutId(activity, "dd_account_user_center"), null);
	}

	@Override
	public String getWindowType() {
		return UserCenterWindow.class.getSimpleName();
	}
	
	public UserCenterWindow() {
		super(inflateView(), WindowId.UserCenter);
		// Fills the @ViewBindId fields from the inflated view; every field access below depends on
		// this running first.
		ViewBindUtils.BindAnalyz(this, view);
		mTitle.setText("用户中心");
		mTitle.setVisibility(View.VISIBLE);
		mCloseBt.setVisibility(View.VISIBLE);
		// Clearing the transformation method shows both button labels exactly as they are set.
		this.bindBtn.setTransformationMethod(null);
		this.changePasswordBtn.setTransformationMethod(null);

		logoutClickable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The account is told the user center is closing before the logout runs.
				ObterexAccount.getInstance().onCloseUserCenter();
				ObterexAccount.getInstance().logout();
			}
		});
		
		bindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ObterexAccountType type = ObterexAccount.getInstance().getSession().getAccountType();
				// Express stores QUICK_BINDING, WeChat and QQ store LINKING, and any other type
				// leaves the previously stored modify type in place before the register window
				// opens.
				switch (type) {
				case Express:
					WindowManager.getInstance().setModifySecreteType(WindowManager.ModifySecreteType.QUICK_BINDING);
					break;
				case WeChat:
				case QQ:
					WindowManager.getInstance().setModifySecreteType(WindowManager.ModifySecreteType.LINKING);
					break;
					default:
						break;
				}
				WindowManager.getInstance().showWindow(WindowId.MobileRegister);
			}
		});

		bindWcBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ObterexAccount.getInstance().bind(ObterexAccountType.WeChat);
			}
		});

		bindQQBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ObterexAccount.getInstance().bind(ObterexAccountType.QQ);
			}
		});
		
		ObterexSession session = ObterexAccount.getInstance().getSession();
		
		// This hides the button for WeChat, Express or when password change is disabled. reload()
		// then sets visibility again per type, and Email makes it visible unless it is disabled.
		if(session.getAccountType().equals(ObterexAccountType.WeChat)
				|| session.getAccountType().equals(ObterexAccountType.Express)
				|| !ObterexAccount.getInstance().isEnableChangePassword()){
			changePasswordBtn.setVisibility(View.GONE);
		}

		changePasswordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowManager.getInstance().showChangePassword();
			}
		});

		mCloseBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Queued account jobs run before the close notification and the dismissal.
				ObterexAccount.getInstance().runJobsInQueue();
				ObterexAccount.getInstance().onCloseUserCenter();
				dismiss();
			}
		});
		
		// The logout row is only ever made visible here; when the option is off it keeps the
		// layout's own visibility.
		if(ObterexAccount.getInstance().isEnableLogoutInUserCenter()){
			logoutClickable.setVisibility(View.VISIBLE);
		}

		this.reload();
	}

	@Override
	public void reload() {
		ObterexAccount accountInstance = ObterexAccount.getInstance();
		ObterexSession session = accountInstance.getSession();
		CharSequence txt = fpidField.getText();
		// Replaces each brace pair of digits with the fpid in braces: "ID {}" becomes "ID {456}"
		// for fpid 456. While the fpid is all digits, the result still matches, so later reloads
		// keep updating it.
		fpidField.setText(txt.toString().replaceAll("\\{\\d*\\}", "{" + session.getFpid() + "}"));
		ObterexAccountType type = session.getAccountType();
		String bindMsg = "";

		String mobile = session.getMobile();

		// All three bind buttons start hidden on every reload, and only the branches below turn
		// them back on.
		bindBtn.setVisibility(View.GONE);
		bindWcBtn.setVisibility(View.GONE);
		bindQQBtn.setVisibility(View.GONE);
		Log.e("suiyi","accountType" + type.name());
		// There is no default case, so an account type not listed keeps its earlier bound-info and
		// change-password state.
		switch (type) {

		case Express:
			if(!TextUtils.isEmpty(mobile)){
				bindMsg = "您已经绑定过手机号:"+mobile;
			}else {

				// For Express with no mobile, the platform ids are scanned and the last id holding
				// "qq:" or "wx:" decides the message; ["qq:1","wx:2"] yields the WeChat text. Only
				// when there are no ids are the SDK's social types offered as buttons.
				List<String> plat = accountInstance.getPlatofrmIds();
				if(plat != null && plat.size()>0){
					// Linked to Qq;wechat
					for(String str:plat){
						if (str.contains("qq:")) {
							bindMsg = "您已经绑定过qq";
						} else if (str.contains("wx:")) {
							bindMsg = "您已经绑定过微信";
						}
					}
				}else{
					List<String> typelist = ObterexSdk.getSocialTypeList();
					if(typelist != null && typelist.size()>0) {
						for (String pt : typelist) {
							// Only the entries wechat, qq and mobile show a button; other strings
							// are ignored.
							switch (pt){
								case "wechat":
									bindWcBtn.setVisibility(View.VISIBLE);
									break;
								case "qq":
									bindQQBtn.setVisibility(View.VISIBLE);
									break;
								case "mobile":
									Log.e("suiyi","accountType mobile");
									bindBtn.setText("绑定手机号");
									bindBtn.setVisibility(View.VISIBLE);
									break;
							}
						}
					}
					mIsBind = true;
				}
			}
			if(!TextUtils.isEmpty(bindMsg)){
				boundInfoField.setVisibility(View.VISIBLE);
				boundInfoField.setText(bindMsg);
			}else{
				boundInfoField.setVisibility(View.GONE);
			}

			// Express hides password change in every case.
			changePasswordBtn.setVisibility(View.GONE);
			break;

		case Mobile:
			boundInfoField.setText(String.format("您的手机号:%s", session.getMobile()));
			boundInfoField.setVisibility(View.VISIBLE);
			changePasswordBtn.setVisibility(View.GONE);
			break;
		case Email:
			boundInfoField.setVisibility(View.VISIBLE);
			boundInfoField.setText(String.format("您的邮箱:%s", session.getEmail()));
			// Email is the only case that honors isEnableChangePassword here.
			changePasswordBtn.setVisibility(accountInstance.isEnableChangePassword() ? View.VISIBLE : View.GONE);
			break;

		case QQ:
			boundInfoField.setVisibility(View.VISIBLE);
			boundInfoField.setText("(" + type.getSocialPlatform() + ")");
			changePasswordBtn.setVisibility(View.GONE);
			if(TextUtils.isEmpty(mobile)){
				Log.e("suiyi","accountType mobile 2");
				bindBtn.setText("关联手机号");
				bindBtn.setVisibility(View.VISIBLE);
				mIsBind = false;
			}else{
				// Reads back the platform text just set and appends the linked mobile on a new
				// line.
				String phoneinfo = boundInfoField.getText().toString();
				boundInfoField.setText(String.format("%s\n关联手机号:%s", phoneinfo,mobile));
				bindBtn.setVisibility(View.GONE);
			}
			break;
			case WeChat:
				boundInfoField.setVisibility(View.VISIBLE);
				boundInfoField.setText(String.format("您的微信昵称:%s", session.getSnsName()));
				changePasswordBtn.setVisibility(View.GONE);
				if(TextUtils.isEmpty(mobile)){
					Log.e("suiyi","accountType mobile 1");
					bindBtn.setText("关联手机号");
					bindBtn.setVisibility(View.VISIBLE);
					mIsBind = false;
				}else{
					// Same append as the QQ case, but starting from the WeChat nickname line.
					String phoneinfo = boundInfoField.getText().toString();
					boundInfoField.setText(String.format("%s\n关联手机号:%s", phoneinfo,mobile));
					bindBtn.setVisibility(View.GONE);
				}
				break;
		}
	}

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

	@Override
	public void windowFinish() {
	}
}
