package com.wellaza.sdk.ddvolley.toolbox;

import com.wellaza.sdk.ddvolley.Cache;
import com.wellaza.sdk.ddvolley.NetworkResponse;

import java.util.Map;

/**
 * Reads response headers.
 */
public class HttpHeaderParser {

	/**
	 * The response's data and headers as a cache entry.
	 */
	public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
		Cache.Entry entry = new Cache.Entry();
		entry.data = response.data;
		entry.responseHeaders = response.headers;
		return entry;
	}

	/**
	 * The charset of the Content-Type header, or defaultCharset when it names none.
	 */
	public static String parseCharset(Map<String, String> headers, String defaultCharset) {
		String contentType = headers == null ? null : headers.get("Content-Type");
		if (contentType != null) {
			String[] params = contentType.split(";");
			for (int i = 1; i < params.length; i++) {
				String[] pair = params[i].trim().split("=");
				if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
					return pair[1];
				}
			}
		}
		return defaultCharset;
	}

	/**
	 * The charset of the Content-Type header, or ISO-8859-1 (the HTTP default) when it names none.
	 */
	public static String parseCharset(Map<String, String> headers) {
		return parseCharset(headers, "ISO-8859-1");
	}
}
