package com.wellaza.sdk.ddvolley.toolbox;

import com.wellaza.sdk.ddvolley.Network;
import com.wellaza.sdk.ddvolley.NetworkError;
import com.wellaza.sdk.ddvolley.NetworkResponse;
import com.wellaza.sdk.ddvolley.NoConnectionError;
import com.wellaza.sdk.ddvolley.RedirectError;
import com.wellaza.sdk.ddvolley.Request;
import com.wellaza.sdk.ddvolley.ServerError;
import com.wellaza.sdk.ddvolley.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * A {@link Network} over an {@link HttpStack}: a 2xx response is returned, any other status
 * fails with the response attached, a timeout is retried as the request's RetryPolicy allows and
 * any other I/O failure is a {@link NoConnectionError}.
 */
public class BasicNetwork implements Network {
	private final HttpStack mHttpStack;

	public BasicNetwork(HttpStack httpStack) {
		mHttpStack = httpStack;
	}

	@Override
	public NetworkResponse performRequest(Request<?> request) throws VolleyError {
		while (true) {
			NetworkResponse response;
			try {
				response = mHttpStack.executeRequest(request);
			} catch (SocketTimeoutException e) {
				request.getRetryPolicy().retry(new NetworkError(e));
				continue;
			} catch (IOException e) {
				throw new NoConnectionError(e);
			}
			int statusCode = response.statusCode;
			if (statusCode >= 200 && statusCode <= 299) {
				return response;
			}
			if (statusCode == 301 || statusCode == 302) {
				throw new RedirectError(response);
			}
			throw new ServerError(response);
		}
	}
}
