/*
 * A request that sends the params as the same form body as ObterexJsonRequest and delivers the
 * response body as text to one listener. parseNetworkResponse decodes the bytes with the charset
 * that HttpHeaderParser reads from the headers, and it attaches cache data built from them. A
 * charset name the platform doesn't support becomes a ParseError, not a delivered string.
 */
package com.obterex.sdk.internal;

import com.wellaza.sdk.ddvolley.AuthFailureError;
import com.wellaza.sdk.ddvolley.NetworkResponse;
import com.wellaza.sdk.ddvolley.ParseError;
import com.wellaza.sdk.ddvolley.Request;
import com.wellaza.sdk.ddvolley.Response;
import com.wellaza.sdk.ddvolley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends the params (if any) as a form and hands on the answer as text, decoded with the charset of
 * its Content-Type (ISO-8859-1 when it names none).
 */
public class ObterexStringRequest extends Request<String> {

  private final Map<String, String> params;
  private final Response.Listener<String> listener;

  public ObterexStringRequest(int method, String url, Map<String, String> params,
      Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    this.params = params;
    this.listener = listener;
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    return ObterexJsonRequest.formBody(params);
  }

  @Override
  protected Response<String> parseNetworkResponse(NetworkResponse response) {
    try {
      // An unsupported charset name throws UnsupportedEncodingException here, and the catch below
      // turns it into the error result.
      String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      return Response.error(new ParseError(e));
    }
  }

  @Override
  protected void deliverResponse(String response) {
    listener.onResponse(response);
  }
}
