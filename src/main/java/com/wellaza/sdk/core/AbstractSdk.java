package com.wellaza.sdk.core;

import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.param.OrderParams;

import java.util.HashMap;

/**
 * 定义渠道sdk需要实现的抽象方法。
 */
public abstract class AbstractSdk extends DefaultLifecycleHandler {

	/**
	 * Every channel subclass must implement this hook; there is no shared default behaviour here.
	 */
	protected abstract void ddDoAfterLogin();

	/**
	 * 初始化
	 * @param initCallBack
	 */
	protected abstract void ddInit(SDKInterface.InitCallBack initCallBack);

	/**
	 * 退出
	 * @param exitCallBack
	 */
    protected abstract void ddExit(SDKInterface.ExitCallBack exitCallBack);

	/**
	 * 登录
	 * @param loginCallBack
	 */
	protected abstract void ddLogin(SDKInternalCallBack.LoginCallBack loginCallBack);

	/**
	 * 支付
	 * @param payParams
	 * @param currentLanguageCode
	 * @param payCallBack
	 */
	protected abstract void ddPay(OrderParams payParams, String currentLanguageCode, SDKInterface.PayCallBack payCallBack);

	/**
	 * 登出
	 * @param loginOutCallBack
	 */
	protected abstract void ddLogOut(SDKInterface.LogoutCallBack loginOutCallBack);

	/**
	 * 初始化 HashMap<String, String>
	 * @return
	 */
	protected abstract HashMap<String, String> ddPayExtr();

	/**
	 * 初始化 当前渠道(包名)支持的方法
	 */
	protected abstract void ddInitSupportMethods();

	/**
	 * 调用其他国际API
	 * @return
	 */
	protected InternationlApi ddCallInterApi() {
		// Default null means channels without international features need not override; callers
		// must null-check the result before calling any InternationlApi method.
		return null;
	}

}
