package com.obterex.sdk;

import org.json.JSONObject;

/**
 * Result listener: success delivers a JSON payload, failure a ObterexError.
 */
public interface ObterexCallback {
    void onSuccess(JSONObject data);
    void onError(ObterexError error);
}
