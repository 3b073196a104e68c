package com.wellaza.sdk.ddvolley;

/**
 * Performs a request over the network.
 */
public interface Network {
	/**
	 * Returns the 2xx response, or throws the error the request ends with.
	 */
	NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
