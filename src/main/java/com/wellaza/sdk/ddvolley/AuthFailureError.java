package com.wellaza.sdk.ddvolley;

/**
 * Thrown by {@link Request#getHeaders()} when the request's credentials can't be supplied.
 */
public class AuthFailureError extends VolleyError {
	public AuthFailureError() {
		super();
	}
}
