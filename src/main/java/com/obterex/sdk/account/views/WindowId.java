/*
 * Window kinds that WindowManager creates through BaseWindow.createWindowById and looks up in its
 * stack.
 */
package com.obterex.sdk.account.views;

public enum WindowId {
	MainLogin,
	MobileLogin,
	MobileRegister,
	MobileSetPassword,
	EmailLogin,
	EmailRegister,
	ResetPassword,
	ChangePassword,
	UserCenter,
	PhoneVerifyCode,
	BindIdCard
}
