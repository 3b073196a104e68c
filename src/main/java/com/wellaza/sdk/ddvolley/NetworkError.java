package com.wellaza.sdk.ddvolley;

/**
 * Indicates that there was a network error when performing the request.
 */
public class NetworkError extends VolleyError {
	public NetworkError() {
		super();
	}

	public NetworkError(Throwable cause) {
		super(cause);
	}
}
