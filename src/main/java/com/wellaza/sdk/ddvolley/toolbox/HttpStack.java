package com.wellaza.sdk.ddvolley.toolbox;

import com.wellaza.sdk.ddvolley.AuthFailureError;
import com.wellaza.sdk.ddvolley.NetworkResponse;
import com.wellaza.sdk.ddvolley.Request;

import java.io.IOException;

/**
 * Performs one HTTP attempt of a request.
 */
public interface HttpStack {
	/**
	 * Returns the response whatever its status code; throws IOException when none was received.
	 */
	NetworkResponse executeRequest(Request<?> request) throws IOException, AuthFailureError;
}
