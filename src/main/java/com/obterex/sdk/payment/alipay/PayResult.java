/*
 * Holds the two values read from Alipay's payV2 map. A null map leaves both null, and so does a
 * map without the keys; the getters return them unchanged.
 */
package com.obterex.sdk.payment.alipay;

import java.util.Map;

/**
 * Reads the map that Alipay's PayTask.payV2 returns: "resultStatus" ("9000" = paid) and "result".
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
