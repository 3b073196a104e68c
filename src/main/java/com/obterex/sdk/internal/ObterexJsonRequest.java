/*
 * A request that posts the params as a form body and delivers the answer, parsed as a JSON object,
 * to one listener. getBody encodes the params through the static formBody, which
 * ObterexStringRequest reuses. getHeaders returns the one map that setAuth writes into, so the
 * Authorization value should be set before the request is added to the queue.
 */
package com.obterex.sdk.internal;

import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.ddvolley.AuthFailureError;
import com.wellaza.sdk.ddvolley.NetworkResponse;
import com.wellaza.sdk.ddvolley.Request;
import com.wellaza.sdk.ddvolley.Response;
import com.wellaza.sdk.ddvolley.toolbox.JsonObjectRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the params as a form and parses the answer as a JSON object; setAuth sets the
 * Authorization header.
 */
public class ObterexJsonRequest extends Request<JSONObject> {

  private final Map<String, String> params;
  private final Response.Listener<JSONObject> listener;
  private final Map<String, String> headers = new HashMap<>();

  public ObterexJsonRequest(String url, Map<String, String> params,
      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    // The short constructor always uses POST, so the form body is sent.
    this(Method.POST, url, params, listener, errorListener);
  }

  public ObterexJsonRequest(int method, String url, Map<String, String> params,
      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    this.params = params;
    this.listener = listener;
  }

  public void setAuth(String auth) {
    headers.put("Authorization", auth);
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    // Returns the live map, not a copy, so it is empty until setAuth adds the single Authorization
    // entry.
    return headers;
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    return formBody(params);
  }

  /**
   * The params as the core's form body (CipherUtil.paramFormat) in UTF-8, or null without params.
   */
  static byte[] formBody(Map<String, String> params) {
    // Null params give a null body, so the request goes without one, for example a GET built with
    // null params.
    return params == null ? null : CipherUtil.paramFormat(params).getBytes(StandardCharsets.UTF_8);
  }

  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    // Decoding is delegated to the toolbox's JsonObjectRequest.parseJson, so the result and its
    // errors match that class.
    return JsonObjectRequest.parseJson(response);
  }

  @Override
  protected void deliverResponse(JSONObject response) {
    listener.onResponse(response);
  }
}
