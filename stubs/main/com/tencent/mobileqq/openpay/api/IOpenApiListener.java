// Stand-in for the QQ wallet open API (not the real one): receives mobile QQ's answer to a pay.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {

    void onOpenResponse(BaseResponse response);
}
