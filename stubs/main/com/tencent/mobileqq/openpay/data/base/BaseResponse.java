// Stand-in for the QQ wallet open API (not the real one): mobile QQ's answer, retCode 0 = done.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {

    public int retCode;
}
