package com.wellaza.sdk.ddvolley;

import java.util.Collections;
import java.util.Map;

/**
 * Base of all requests: method, URL, headers, body and retry policy of one HTTP call. Subclasses
 * parse the raw response and deliver the parsed result.
 *
 * @param <T>
 *            the type of the parsed response
 */
public abstract class Request<T> {

	/** The supported request methods. */
	public interface Method {
		int GET = 0;
		int POST = 1;
	}

	private final int mMethod;
	private final String mUrl;
	private final Response.ErrorListener mErrorListener;
	private RetryPolicy mRetryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
	private Object mTag;

	public Request(int method, String url, Response.ErrorListener listener) {
		mMethod = method;
		mUrl = url;
		mErrorListener = listener;
	}

	public int getMethod() {
		return mMethod;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	public void setRetryPolicy(RetryPolicy retryPolicy) {
		mRetryPolicy = retryPolicy;
	}

	public RetryPolicy getRetryPolicy() {
		return mRetryPolicy;
	}

	/** The timeout of the current attempt in milliseconds. */
	public final int getTimeoutMs() {
		return mRetryPolicy.getCurrentTimeout();
	}

	/** Extra HTTP headers; none by default. */
	public Map<String, String> getHeaders() throws AuthFailureError {
		return Collections.emptyMap();
	}

	/** The raw body to send, or null for none. */
	public byte[] getBody() throws AuthFailureError {
		return null;
	}

	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** Parses the raw response on a worker thread. */
	protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	/** Delivers the parsed result on the main thread. */
	protected abstract void deliverResponse(T response);

	/** Delivers an error to the error listener, if there is one, on the main thread. */
	public void deliverError(VolleyError error) {
		if (mErrorListener != null) {
			mErrorListener.onErrorResponse(error);
		}
	}
}
