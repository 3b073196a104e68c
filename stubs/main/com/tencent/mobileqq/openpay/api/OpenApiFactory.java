// Stand-in for the QQ wallet open API (not the real one): pays through the mobile QQ app when it is installed
// (not here: then nothing pays), and reads QQ's answer from the callback intent qwallet<appid>://...?retCode=<n>.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.base.BaseApi;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static IOpenApi getInstance(final Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                Uri data = intent == null ? null : intent.getData();
                if (data == null || !("qwallet" + appId).equals(data.getScheme())) {
                    return false;
                }
                String retCode = data.getQueryParameter("retCode");
                PayResponse response = null;
                if (retCode != null) {
                    response = new PayResponse();
                    response.retCode = Integer.parseInt(retCode);
                }
                listener.onOpenResponse(response);
                return true;
            }

            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                try {
                    context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                    return "pay".equals(apiName);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean execApi(BaseApi api) {
                if (!(api instanceof PayApi) || !api.checkParams() || !isMobileQQSupportApi("pay")) {
                    return false;
                }
                PayApi pay = (PayApi) api;
                Uri uri = new Uri.Builder().scheme("qqwallet").authority("pay")
                        .appendQueryParameter("appId", pay.appId)
                        .appendQueryParameter("serialNumber", pay.serialNumber)
                        .appendQueryParameter("callbackScheme", pay.callbackScheme)
                        .appendQueryParameter("tokenId", pay.tokenId)
                        .appendQueryParameter("nonce", pay.nonce)
                        .appendQueryParameter("timeStamp", String.valueOf(pay.timeStamp))
                        .appendQueryParameter("bargainorId", pay.bargainorId)
                        .appendQueryParameter("sig", pay.sig)
                        .appendQueryParameter("sigType", pay.sigType).build();
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(QQ_PACKAGE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        };
    }
}
