/*
 * Sends a JSON body and parses a JSON reply. The constructor converts the JSONObject to a string
 * once and chooses POST or GET by whether that object exists. getBody encodes the string as utf-8
 * on each attempt. parseJson decodes the body with the header's charset, or utf-8 when it names
 * none. A bad charset or bad JSON becomes a ParseError, which RequestQueue delivers to the error
 * listener.
 */
package com.wellaza.sdk.ddvolley.toolbox;

import com.wellaza.sdk.ddvolley.NetworkResponse;
import com.wellaza.sdk.ddvolley.ParseError;
import com.wellaza.sdk.ddvolley.Request;
import com.wellaza.sdk.ddvolley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Sends a JSONObject as the body (POST; GET when it is null) and parses the response to a
 * JSONObject.
 */
public class JsonObjectRequest extends Request<JSONObject> {
	private static final String PROTOCOL_CHARSET = "utf-8";

	private final Response.Listener<JSONObject> mListener;
	private final String mRequestBody;

	public JsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(jsonRequest == null ? Method.GET : Method.POST, url, errorListener);
		mListener = listener;
		mRequestBody = jsonRequest == null ? null : jsonRequest.toString();
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=" + PROTOCOL_CHARSET;
	}

	@Override
	public byte[] getBody() {
		try {
			return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException e) {
			// utf-8 is a charset every Java platform must support, so this branch is not reached
			// in practice.
			return null;
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		return parseJson(response);
	}

	/**
	 * The response body as a JSONObject, decoded with the charset of its Content-Type (UTF-8 when it
	 * names none).
	 */
	public static Response<JSONObject> parseJson(NetworkResponse response) {
		try {
			// For example, "application/json; charset=ISO-8859-1" decodes as ISO-8859-1, while
			// "application/json" alone decodes as utf-8.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// This is reached when the header names a charset the platform does not know.
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			// This covers a body that is not JSON, and also a JSON array, which JSONObject
			// rejects.
			return Response.error(new ParseError(e));
		}
	}
}
