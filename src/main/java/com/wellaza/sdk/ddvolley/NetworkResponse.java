package com.wellaza.sdk.ddvolley;

import java.util.Map;

/**
 * The raw HTTP response: status code, body bytes and headers (header names are case-insensitive).
 */
public class NetworkResponse {
	public final int statusCode;

	public final byte[] data;

	public final Map<String, String> headers;

	public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
		this.statusCode = statusCode;
		this.data = data;
		this.headers = headers;
	}
}
