package com.ss.android.net.client.model;

/**
 * Stand-in for the com.ss.android network client's retry policy (not the real one): the type only,
 * which RequestConfig names and never builds.
 */
public interface RetryPolicy {
}
