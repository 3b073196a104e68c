/*
 * Sends signed account requests to one of two endpoints and turns each JSON reply into a success
 * or error callback. request first adds locale, device and game fields to the caller's map through
 * buildBaseParameters, which changes that map in place. It then picks the server or client
 * endpoint and builds an ObterexJsonRequest whose two listeners map the reply to an error code and
 * record timing through DDRumManager. The signature from makeSignatureV3 is computed after the
 * base fields are added, so it covers them, and the request is then queued through NetworkUtils.
 */
package com.obterex.sdk.account;

import android.content.Context;
import android.util.Log;

import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.ddvolley.DefaultRetryPolicy;
import com.wellaza.sdk.ddvolley.Response;
import com.wellaza.sdk.ddvolley.VolleyError;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {

    private static final String LOG_TAG = RequestHelper.class.getSimpleName();

    /**
     * On success, onSuccess receives the reply's "data" object, or null when the reply has no
     * "data" key.
     */
    public interface OnRequestListener {
        void onSuccess(JSONObject data);
        void onError(ObterexError error);
    }

    public static void request(final Map<String, String> parameters, final OnRequestListener listener) {

        // Defaults to the client endpoint.
        request(parameters, false, listener);
    }

    public static void request(final Map<String, String> parameters, boolean serverApi, final OnRequestListener listener) {
        buildBaseParameters(parameters);

        String url = null;
        if (serverApi) {
            url = RuntimeConstantsUtils.getPassportServerEndpoint();
        } else {
            url = RuntimeConstantsUtils.getPassportClientEndpoint();
        }

        Log.i(LOG_TAG, "Request URL: " + url);
        Log.i(LOG_TAG, "Request parameters: " + parameters.keySet());
        // The monitoring service name is "passport-request" unless the caller passed a "method"
        // parameter, such as "express_signin".
        String method = "passport-request";
        if(parameters.containsKey("method")){
            method=parameters.get("method");
        }

        final String rumServiceUrl = url;
        final String rumService = method;
        // Only the key set is recorded as the monitoring target, never the values, so a map
        // holding method and game_id gives a string like "[method, game_id]" in the map's
        // iteration order.
        final String rumTargetUserId = parameters.keySet().toString();
        final String rumRequestId = UUID.randomUUID().toString();
        final long rumRequestTs = System.currentTimeMillis();
        // One error object is fetched before the request and filled in only when the reply is not
        // a success.
        final ObterexError error =ObterexError.getInstance();
        ObterexJsonRequest request = new ObterexJsonRequest(url, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only status 1 counts as success. For example,
                    // {"status":0,"error":1001,"data":{"msg":"x"}} reaches onError with code 1001
                    // and message "x".
                    if (response.getInt("status") == 1) {
                        Log.i(LOG_TAG, "json request callback response = " + response.toString());
                        if (response.has("data"))
                            listener.onSuccess(response.getJSONObject("data"));
                        else
                            listener.onSuccess(null);
                    } else {
                        if(response.has("data")){
                        JSONObject ermsg=response.getJSONObject("data");
                        if(ermsg.has("msg")){
                            Log.d(LOG_TAG,"reuqest api error msg:"+ermsg.getString("msg"));
                            // The code comes from the top-level "error" key and the text from
                            // data.msg; if "error" is missing, getInt throws and the catch below
                            // reports 1208 instead.
                            int errorCode=response.getInt("error");
                            error.setErrorInfo(errorCode, ermsg.getString("msg"));
                            listener.onError(error);
                        }else{
                            // A failed status whose "data" has no "msg" is reported as 9999 too.
                            error.setErrorInfo(9999, ObterexError.ErrorUnspecific);
                            listener.onError(error);
                        }
                    }else{
                            // A failed status with no "data" at all is reported as 9999.
                            error.setErrorInfo(9999, ObterexError.ErrorUnspecific);
                            listener.onError(error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON read failure, including a missing "status" key, ends here with code
                    // 1208.
                    error.setErrorInfo(1208, ObterexError.FailedToParseAccountResponse);
                    listener.onError(error);
                } finally{
                    // The finally block runs after every branch above, so each reply that reaches
                    // this listener is logged as "success" at the transport level, even when its
                    // status is a failure. The latency is wall-clock milliseconds cast to int, and
                    // length() counts top-level keys, not bytes.
                    long rumResponseTs = System.currentTimeMillis();
                    int rumRequestLatency = (int)(rumResponseTs - rumRequestTs);
                    int rumResponseSize =   response.length();
                    DDRumManager.getInstance().traceServiceMonitoring(rumService, rumServiceUrl, "success", rumRequestLatency, 0, rumResponseSize, rumTargetUserId, rumRequestId, "sdk", rumRequestTs, rumResponseTs);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ObterexError obterexError = ObterexError.getInstance();
                // Transport failures are reported as 1207, and the listener is called before the
                // failure is logged with "failure:" plus the error text and a size of 0.
                obterexError.setErrorInfo(1207, ObterexError.FailedToConnectToAccountServer);

                listener.onError(obterexError);
                long rumResponseTs = System.currentTimeMillis();
                int rumRequestLatency = (int)(rumResponseTs - rumRequestTs);
                int rumResponseSize =   0;
                DDRumManager.getInstance().traceServiceMonitoring(rumService, rumServiceUrl, "failure:"+error.getLocalizedMessage(), rumRequestLatency, 0, rumResponseSize, rumTargetUserId, rumRequestId, "sdk", rumRequestTs, rumResponseTs);
            }
        });
        // The signature is computed here, after buildBaseParameters has run, so the added fields
        // are part of the signed string.
        request.setAuth(makeSignatureV3(parameters));
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        NetworkUtils.add(request);
    }

    /**
     * The "l" field is added only if the caller did not supply one: "tw" when the default locale's
     * country is TW, otherwise the value from DeviceUtils.getLanguage. The imei field is added
     * only when it is non-null, and game_id is always set, replacing any caller value.
     */
    private static void buildBaseParameters(Map<String, String> parameters) {
        Context context = ContextUtils.getCurrentActivity();

        if (!parameters.containsKey("l")) {
            if (Locale.getDefault().getCountry().equals("TW")) {
                parameters.put("l", "tw");
            } else {
                parameters.put("l", DeviceUtils.getLanguage(Locale.getDefault()));
            }
        }

        String imei = DeviceUtils.getDeviceId(context);
        if (imei != null) {
            parameters.put("imei", imei);
        }

        String androidId = DeviceUtils.getAndroidId(context);
        String macAddr = DeviceUtils.getMacAddress(context);
        String deviceId = null;
        // Without an Android ID, neither android_id, origin_guid nor guid is sent. With one, the
        // device id is the Android ID followed by the MAC address when that is non-null, and
        // origin_guid is the MD5 of that combined string.
        if (androidId != null) {
            deviceId = androidId;

            if (macAddr != null) {
                deviceId += macAddr;
            }
            parameters.put("android_id", androidId);

            if (deviceId != null) {
                parameters.put("origin_guid",DeviceUtils.md5(deviceId));
            }

            // Only the express_signin method receives a guid, taken from or created in local
            // storage for the combined device id.
            if ("express_signin".equals(parameters.get("method"))){
                parameters.put("guid", LocalStorageUtils.retrieveOrCreateGuid(deviceId));
            }
        }

        parameters.put("game_id", ContextUtils.getGameId());
    }

    /**
     * Joins the entries as key=value pairs separated by "&", in the map's iteration order, with no
     * sorting or encoding. It signs that string with HMAC-SHA256 using the game key and returns
     * "FP <gameId>:<signature>". If the algorithm or the key is rejected, the exception is printed
     * and null is returned.
     */
    private static String makeSignatureV3(Map<String, String> parameters) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> element : parameters.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(element.getKey()).append("=").append(element.getValue());
        }

        String result = null;
        try {
            String signature = DeviceUtils.encryptHmacSha256(builder.toString(), ContextUtils.getGameKey());
            result = String.format("%s%s:%s", "FP ", ContextUtils.getGameId(), signature);
        } catch (NoSuchAlgorithmException|InvalidKeyException e) {
            e.printStackTrace();
        }
        return result;
    }
}
