// Stand-in for the QQ wallet open API (not the real one): the calls the game makes to pay through mobile QQ.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public interface IOpenApi {

    boolean handleIntent(Intent intent, IOpenApiListener listener);

    boolean isMobileQQSupportApi(String apiName);

    boolean execApi(BaseApi api);
}
