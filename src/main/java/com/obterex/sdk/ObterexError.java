/*
 * Holds one process-wide error record. getInstance lazily creates the single instance,
 * setErrorInfo overwrites its code and message and hands the same object back, and getErrorMsg or
 * toJsonString then render whatever was set last. Because every caller shares that one object, a
 * later setErrorInfo replaces the values an earlier caller set, even if those values have not been
 * read yet. The public static strings are the messages that callers pass in as errorMsg.
 */
package com.obterex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexError {
    private static ObterexError mInstance;
    /**
     * Until setErrorInfo runs, the record reads code 9999 with the ErrorUnspecific message. Static
     * fields are initialized before getInstance can build the instance, so that message is already
     * set when this initializer runs.
     */
    private int errorCode = 9999;
    private String errorMsg = ErrorUnspecific;
    private String extra;
    // 统一的错误码
    public static String ErrorNone = "未知错误";
    // 支付相关
    public static String PayCannel = "取消支付";
    public static String PayUnknow = "支付结果未知";
    // 登录相关
    public static String LoginCannel = "取消登录";
    public static String NetWorkUnuseed = "网络异常错误";
    // SDK 初始化报错
    public static String SdkNotInstall = "SDK 初始化失败";
    public static String FailedToConnectToConfigServer = "链接初始化参数服务器失败";
    public static String InvalidConfigRequestData = "获取初始化参数失败";
    public static String FailedToParseConfig = "Parse config failed";                        //解析配置失败
    public static String InvalidConfigData = "Invalid game config";
    public static String ReflectionError = "功能未开放，敬请期待";                               //反射错误
    // 账号服务器错误
    public static String WrongSignature = "验证错误";
    public static String WrongPassword = "密码错误";
    public static String EmailExisted = "邮箱已经是注册账号，请输入其它邮箱";
    public static String EmailNotFound = "邮箱未注册";
    public static String LoginFailed = "登录失败，账号或密码错误";
    public static String FailedChangePassword = "修改密码失败";
    public static String FailedToBindWithSocialID = "Bind with Social ID failed";
    public static String AccountBoundToOther = "已经绑定过账号";
    public static String FailedToConnectToAccountServer = "链接账号服务器失败";
    public static String FailedToParseAccountResponse = "获取账号信息失败";
    // WeChat 错误信息
    public static String WechatClientIssue = "微信登录不支持";
    public static String WechatUserCancel = "微信登录被取消";
    public static String WechatLoginFailed = "微信登录失败";
    public static String WechatDiffId = "WeChat: Inconsistent WeChat accounts";
    public static String WechatNotInWhiteList = "WeChat: Not in White List";
    public static String WechatAccountBoundToOther = "WeChat: 当前微信号已经绑定过其他账号，请更换微信重试";
    public static String WechatGetUserDataFailed = "获取用户信息失败";
    public static String WechatException = "未定义异常";
    public static String WechatGetFriendsDataFailed = "获取好友列表信息失败";
    public static String WechatPayFailed = "微信初始化失败，请清理微信应用缓存后再试";
    public static String WechatPayInitFailed = "微信初始化失败";
    public static String WechatCancel = "微信支付被取消";
    //QQ 相关
    public static String QQUserCancel = "QQ登录被取消";
    public static String QQLoginFailed = "QQ登录失败";
    public static String QQDiffId = "QQ支付请求服务器失败";
    public static String QQException = "QQ未定义异常";
    public static String QQPayFailed = "QQ支付失败";
    public static String QQPayCancel = "QQ支付被取消";
    public static String QQPayRequest = "QQ支付未请求到参数";
    public static String QQPayAccountUnuse = "QQ支付账号被冻结";
    public static String QQPayRequestUnLogin = "QQ支付账号失效，请重新qq登录";
    public static String QQAccountBoundToOther = "QQ: 当前QQ号已经绑定过其他账号，请更换其他QQ号";
    //支付宝 相关
    public static String AlipayPayFailed = "支付宝支付失败";
    public static String AlipayCancel = "支付宝支付取消";
    //服务器错误
    public static String UnsuccessfulPaymentResponsedata = "Payment server response invalid";
    // 未特指错误码
    public static String ErrorUnspecific = "Unspecific error";

    /**
     * Private, so getInstance is the only way an instance comes into existence.
     */
    private ObterexError(){
    }

    public static ObterexError getInstance() {
        // The outer check skips locking once the instance exists; the inner one, under the class
        // lock, keeps two threads that both saw null from creating two instances.
        if (mInstance == null) {
            synchronized(ObterexError.class) {
                if (mInstance == null) {
                    mInstance = new ObterexError();
                }
            }
        }
        return mInstance;
    }

    public ObterexError setErrorInfo(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        // mInstance is this same object, so calls chain, e.g.
        // getInstance().setErrorInfo(...).getErrorMsg().
        return mInstance;
    }

    public int getIntValue() {
        return errorCode;
    }

    public String getErrorMsg() {
        // Appends the code in brackets: code 1001 with message "Login failed" gives "Login
        // failed[1001]".
        return String.format("%s[%d]", this.errorMsg, this.errorCode);
    }

    /**
     * setErrorInfo does not clear extra, so a value set here stays in later JSON output until it
     * is replaced.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", this.errorCode);
            // errorMsg is written raw, without the bracketed code that getErrorMsg adds.
            json.put("errorMsg", this.errorMsg);
            if (this.extra != null) {
                json.put("extra", this.extra);
            }

            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when a put throws JSONException, after its stack trace is printed.
        return null;
    }
}
