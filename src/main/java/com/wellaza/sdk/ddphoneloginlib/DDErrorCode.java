/*
 * Maps numeric error codes from phone login, registration, verification-code and password flows to
 * fixed Chinese user-facing messages. The codes come in a positive range (1105–1112, 2100–2304)
 * and as negatives (-10, -100 to -102, -1000). Any other code gets the unknown-code message. Every
 * result ends with the raw code, so two codes that share a message can still be told apart.
 */
package com.wellaza.sdk.ddphoneloginlib;

/**
 * 错误码对应的错误提示信息
 */
public class DDErrorCode {

    /**
     * Each message string is private and is read only by inquiryErrorMSG.
     */
    private static String PHONE_EMPTY = "手机号为空";

    private static String PASSWORD_EMPTY = "密码为空";

    private static String PHONE_EXIST = "该手机号已被注册或绑定";

    private static String PASSWORD_SHORT = "密码太短";

    private static String USER_CREATE_ERROR = "账号创建失败";

    private static String SIGN_CODE_ERROR = "验证码错误";

    private static String SIGN_CODE_INVALID = "验证码失效";

    private static String PHONE_UNUSER = "该手机号未注册";

    private static String LOGIN_FAIL = "账号或密码错误";

    private static String SEND_CODE_TIME_SHORT = "重复发送间隔时间太短";

    private static String SEND_VERIFY_CODE_LIMITED = "发短信验证码已达上限";

    private static String MOBILE_PHONE_IS_USED = "该账号已绑定过手机号";

    private static String SEND_VERIFY_CODE_FAIL = "发短信验证码失败";

    /**
     * Used by the default branch for any code that has no case.
     */
    private static String UNKNOW = "未知错误码";

    private static String PASSWORD_UNIDENTICAL = "密码和确认密码不一致";

    private static String PASSWORD_NOT_EMPTY = "密码不能为空";

    private static String TOKEN_INVALID = "token失效";

    private static String USER_ACCOUNT_NOT_EXIST = "该账号不存在";

    private static String RESPONSE_DATA_FORMAT = "返回数据格式错误";

    private static String MOBILE_NUMBER_INVALID = "电话格式不对";

    private static String VERIFY_CODE_EMPTY = "验证码为空";

    private static String PASSWORD_INVALID = "密码格式不正确";

    private static String NET_REQUEST_ERROR = "请求网络错误";

    /**
     * Picks a message by exact code match, then appends the code. Example: 2202 gives
     * SIGN_CODE_ERROR followed by "[L:2202]", and 9999 gives UNKNOW followed by "[L:9999]".
     */
    public static String inquiryErrorMSG(int errorCode) {

        String errMsg;

        switch (errorCode) {
            case 2200: {
                errMsg = PHONE_EMPTY;
            }
            break;
            case 1105: {
                errMsg = PASSWORD_EMPTY;
            }
            break;
            case 2201: {
                errMsg = PHONE_EXIST;
            }
            break;
            case 1112: {
                errMsg = PASSWORD_SHORT;
            }
            break;
            case 1108: {
                errMsg = USER_CREATE_ERROR;
            }
            break;
            case 2202: {
                errMsg = SIGN_CODE_ERROR;
            }
            break;
            case 2203: {
                errMsg = SIGN_CODE_INVALID;
            }
            break;
            case 2205: {
                errMsg = PHONE_UNUSER;
            }
            break;
            case 1111: {
                errMsg = LOGIN_FAIL;
            }
            break;
            case 2100: {
                errMsg = SEND_CODE_TIME_SHORT;
            }
            break;
            case 2101: {
                errMsg = SEND_VERIFY_CODE_LIMITED;
            }
            break;
            case 2204: {
                errMsg = MOBILE_PHONE_IS_USED;
            }
            break;
            // 2103 falls through to 2102, so both codes give the same send-failure message.
            case 2103:
            case 2102: {
                errMsg = SEND_VERIFY_CODE_FAIL;
            }
            break;
            case 2300: {
                errMsg = PASSWORD_UNIDENTICAL;
            }
            break;
            case 2302: {
                errMsg = TOKEN_INVALID;
            }
            break;
            case 2301: {
                errMsg = PASSWORD_NOT_EMPTY;
            }
            break;
            case 2304: {
                errMsg = USER_ACCOUNT_NOT_EXIST;
            }
            break;
            case -10: {
                errMsg = RESPONSE_DATA_FORMAT;
            }
            break;
            case -100: {
                errMsg = MOBILE_NUMBER_INVALID;
            }
            break;
            case -101: {
                errMsg = VERIFY_CODE_EMPTY;
            }
            break;
            case -102: {
                errMsg = PASSWORD_INVALID;
            }
            break;
            case -1000: {
                errMsg = NET_REQUEST_ERROR;
            }
            break;

            default:
                errMsg = UNKNOW;
                break;
        }

        // The suffix is added in every branch, the default included, so a caller always sees the
        // original code.
        errMsg += String.format("[L:%d]", errorCode);

        return errMsg;
    }
}
