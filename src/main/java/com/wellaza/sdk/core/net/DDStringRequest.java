/*
 * Sends a POST carrying a fixed string body and caller-supplied headers, then decodes the reply
 * bytes as text. The decoded text is passed to a BiTagListener together with this request's tag,
 * and failures go to the error listener given to the superclass.
 */
package com.wellaza.sdk.core.net;

import com.wellaza.sdk.core.collection.BiTagListener;
import com.wellaza.sdk.ddvolley.AuthFailureError;
import com.wellaza.sdk.ddvolley.DefaultRetryPolicy;
import com.wellaza.sdk.ddvolley.NetworkResponse;
import com.wellaza.sdk.ddvolley.ParseError;
import com.wellaza.sdk.ddvolley.Request;
import com.wellaza.sdk.ddvolley.Response;
import com.wellaza.sdk.ddvolley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class DDStringRequest extends Request<String> {
	private BiTagListener<String> listener;
	private String body;
	private Map<String, String> headers;

	public DDStringRequest(String url, String body, Map<String, String> headers, BiTagListener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.body = body;
		this.headers = headers;
		// 10 s timeout, no retries
		setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));

	}

	@Override
	protected void deliverResponse(String response) {
		// The listener gets whatever tag was set on this request before it was queued, or null if
		// none was set.
		listener.onTagResponse(response, getTag());
	}

	@Override
	public byte[] getBody() {
		// Uses the platform default charset, and a null body throws NullPointerException here.
		return body.getBytes();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		Response<String> result;
		try {
			// The charset comes from the response headers. An unsupported charset name lands in
			// the catch and becomes a ParseError rather than a success.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}

}
