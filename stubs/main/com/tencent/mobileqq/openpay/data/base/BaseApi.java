// Stand-in for the QQ wallet open API (not the real one): a request to mobile QQ.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseApi {

    public String appId;

    public abstract boolean checkParams();
}
