package com.obterex.sdk.internal;

import com.wellaza.sdk.ddvolley.AuthFailureError;
import com.wellaza.sdk.ddvolley.NetworkResponse;
import com.wellaza.sdk.ddvolley.Request;
import com.wellaza.sdk.ddvolley.Response;
import com.wellaza.sdk.ddvolley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
    return headers;
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    return formBody(params);
  }

  /**
   * k=v&k=v with keys and values URL-encoded as UTF-8, or null without params.
   */
  static byte[] formBody(Map<String, String> params) throws AuthFailureError {
    if (params == null) {
      return null;
    }
    StringBuilder body = new StringBuilder();
    try {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        if (body.length() > 0) {
          body.append('&');
        }
        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
      }
      return body.toString().getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    return JsonObjectRequest.parseJson(response);
  }

  @Override
  protected void deliverResponse(JSONObject response) {
    listener.onResponse(response);
  }
}
