package com.wellaza.sdk.ddvolley;

/**
 * Timeout and retry schedule of one request.
 */
public interface RetryPolicy {
	int getCurrentTimeout();

	int getCurrentRetryCount();

	/**
	 * Prepares the next attempt, or rethrows the error when no attempt is left.
	 */
	void retry(VolleyError error) throws VolleyError;
}
