/*
 * Holds the shared result constants. REQUEST_SUCC is the HTTP status HttpPoster checks, and the
 * rest are SDK result codes: negatives for error kinds, 0, 1 and 2 for no result, success and
 * cancel, and 20 for an item already bought.
 */
package com.wellaza.sdk.core.net;

import com.wellaza.sdk.core.proguardkeep.Proguard;

/**
 * Only REQUEST_SUCC is an HTTP status. The other int codes are SDK-level values.
 */
public class RespCode implements Proguard {

	/**
	 * 网络请求成功
	 */
	public static final int REQUEST_SUCC = 200;

	/**
	 * 异常信息描述
	 */
	public static final String MSG_ERROR = "异常信息";

	/**
	 * 请求结果:失败
	 */
	public static final int CODE_ERROR = -1;

	/**
	 * 网络未连接
	 */
	public static final int CODE_NET_NOT_AVAILABLE = -10;

	/**
	 * 网络连接错误
	 */
	public static final int CODE_NET_ERROR = -11;

	/**
	 * 登录错误
	 */
	public static final int CODE_LOGIN_ERROR = -20;

	/**
	 * 获取订单错误
	 */
	public static final int CODE_ORDER_ERROR = -30;
	
	/**
	 * 渠道支付错误
	 */
	public static final int CODE_CHANNEL_PAY_ERROR = -50;
	
	/**
	 * 渠道登录错误
	 */
	public static final int CODE_CHANNEL_LOGIN_ERROR = -40;

	/**
	 * 请求结果:无结果
	 */
	public static final int CODE_FAIL = 0;

	/**
	 * 请求结果:成功
	 */
	public static final int CODE_SUCC = 1;

	/**
	 * 用户取消了请求
	 */
	public static final int CODE_CANCEL = 2;

	/**
	 * 商品已经被购买过
	 */
	public static final int CODE_ORDERED = 20;
}
