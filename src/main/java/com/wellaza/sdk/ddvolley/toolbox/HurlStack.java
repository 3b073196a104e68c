/*
 * Makes one HTTP attempt per call. It opens a connection to the request's URL and applies the
 * request's current timeout, method, headers and optional body. It then reads the status, the
 * first value of each header and the body into a NetworkResponse. The finally block disconnects
 * the connection whether the attempt returns or throws. readFully drains whichever stream the
 * status selects.
 */
package com.wellaza.sdk.ddvolley.toolbox;

import com.wellaza.sdk.ddvolley.AuthFailureError;
import com.wellaza.sdk.ddvolley.NetworkResponse;
import com.wellaza.sdk.ddvolley.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An {@link HttpStack} over {@link HttpURLConnection}.
 */
public class HurlStack implements HttpStack {

	public HurlStack() {
	}

	@Override
	public NetworkResponse executeRequest(Request<?> request) throws IOException, AuthFailureError {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			// The timeout comes from the retry policy, so a retry after a timeout uses the grown
			// value: with DefaultRetryPolicy(2500, 1, 1f) the first attempt gets 2500 ms and the
			// retry gets 2500 + 2500 = 5000 ms.
			int timeoutMs = request.getTimeoutMs();
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			// Any method other than POST is sent as GET.
			connection.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
			Map<String, String> headers = request.getHeaders();
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			byte[] body = request.getBody();
			if (body != null) {
				connection.setDoOutput(true);
				// This is set after the request's own headers, so it replaces any Content-Type
				// they gave.
				connection.setRequestProperty("Content-Type", request.getBodyContentType());
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int statusCode = connection.getResponseCode();
			// getResponseCode gives -1 when the reply is not valid HTTP. Throwing IOException
			// makes BasicNetwork report it as a NoConnectionError.
			if (statusCode == -1) {
				throw new IOException("Could not retrieve response code from HttpUrlConnection.");
			}
			// The map is case-insensitive, so a lookup of "Content-Type" in HttpHeaderParser
			// matches whatever case the server used.
			Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				// The status line comes back under a null key and is skipped.
				if (header.getKey() != null && !header.getValue().isEmpty()) {
					responseHeaders.put(header.getKey(), header.getValue().get(0));
				}
			}
			// For 4xx and 5xx, getInputStream throws, so the body is read from the error stream,
			// which may be null.
			InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			return new NetworkResponse(statusCode, readFully(in), responseHeaders);
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readFully(InputStream in) throws IOException {
		if (in == null) {
			return new byte[0];
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
