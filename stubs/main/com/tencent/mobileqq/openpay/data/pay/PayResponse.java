// Stand-in for the QQ wallet open API (not the real one): mobile QQ's answer to a pay.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
}
