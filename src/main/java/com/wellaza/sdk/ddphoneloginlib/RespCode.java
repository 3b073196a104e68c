/*
 * Integer result codes and one message string. DDLoginLib.onActivityResult acts on CODE_SUCC and
 * CODE_CANCEL as "status" values.
 */
package com.wellaza.sdk.ddphoneloginlib;

public class RespCode {
  /**
   * Equal to the HTTP 200 status code.
   */
  public static final int REQUEST_SUCC = 200;
  public static final int CODE_ERROR = -1;
    /** 失败*/
    public static final int CODE_FAIL = 0;
    /** 成功 */
    public static final int CODE_SUCC = 1;
    /** 取消 */
    public static final int CODE_CANCEL = 2;
    /** 等待订单确认 */
    public static final int CODE_ORDERED = 20;
    /** 网络不可用 */
    public static final int CODE_NET_NOT_AVAILABLE = -10;
    /**网络请求异常 */
    public static final int CODE_NET_ERROR = -11;
    /** 登录失败 */
    public static final int CODE_LOGIN_ERROR = -20;
    /** 第三方登录失败 */
    public static final int CODE_CHANNEL_LOGIN_ERROR = -40;
    /** 第三方支付失败 */
    public static final int CODE_CHANNEL_PAY_ERROR = -50;
    /** 定单不可用*/
    public static final int CODE_ORDER_ERROR = -30;
    public static final String MSG_ERROR = "异常信息";
}
