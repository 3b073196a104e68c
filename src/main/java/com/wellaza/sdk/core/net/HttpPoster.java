/*
 * Sends form-encoded POST requests through HttpURLConnection using one shared instance. post
 * builds the body from the params map, sets default headers and then the caller's headers, and
 * writes the body. On HTTP 200 it reads the reply through readStream, which passes the text
 * through CipherUtil.getRealString, and parses the result as a JSONObject for the callback.
 */
package com.wellaza.sdk.core.net;

import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class HttpPoster {

	private static HttpPoster instance;
	private static String logTag = HttpPoster.class.getSimpleName();
	private static String charset = "UTF-8";

	private static int defaultTimeout = 15 * 1000;
	/**
	 * A value of 0 means the read timeout falls back to defaultTimeout (15 000 ms). Only the read
	 * timeout is set, so the connect timeout keeps the connection's default.
	 */
	private int timeout = 0;

	private HttpPoster() {

	}

	/**
	 * The second null check inside the lock stops two threads that both passed the first check
	 * from each constructing an instance.
	 */
	public static HttpPoster getInstance() {
		if (instance == null) {
			synchronized (HttpPoster.class) {
				if (instance == null) {
					instance = new HttpPoster();
				}
			}
		}
		return instance;
	}

	/**
	 * Reads the whole stream in 1 KB chunks and decodes it as UTF-8. The text is then re-encoded
	 * with the platform default charset before getRealString, so the JSON parser sees
	 * getRealString's output, not the raw reply.
	 */
	private static String readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inputStream.close();
		String result = outStream.toString("UTF-8");
		LogUtil.e(logTag, result);
		outStream.close();
		return CipherUtil.getRealString(result.getBytes());
	}

	public void post(String commUrl, HashMap<String, Object> params, HashMap<String, String> header, JsonCallback callback) {

		byte[] data = null;
		if (params != null && !params.isEmpty()) {
			Set<String> keys = params.keySet();
			StringBuffer sb = new StringBuffer();
			for (String key : keys) {
				try {
					// Builds one "key=value&" pair per entry, URL-encoding only the value, and
					// String.valueOf turns a null value into "null". For example {a=1, b="x y"}
					// gives "a=1&b=x+y&", in HashMap iteration order.
					sb.append(key + "=" + URLEncoder.encode(String.valueOf(((params.get(key)))), "UTF-8") + "&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Drops the trailing '&', so "a=1&b=x+y&" becomes "a=1&b=x+y".
			String requestParam = sb.toString().substring(0, sb.toString().length() - 1);
			LogUtil.d(logTag, "POST params:" + requestParam);
			if (requestParam != null) {
				try {
					data = requestParam.getBytes(charset);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		HttpURLConnection conn = null;
		try {
			URL url = new URL(commUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", charset);
			conn.setRequestProperty("Keep-Alive", "true");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);

			// Caller headers are applied after the defaults, so a caller key such as Content-Type
			// replaces the default value.
			if (null != header && header.size() > 0) {
				for (String key : header.keySet()) {
					conn.setRequestProperty(key, header.get(key));
				}
			}

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setReadTimeout(timeout == 0 ? defaultTimeout : timeout);
			conn.setUseCaches(false);

			// No body is written when params is null or empty. Content-Length must be set before
			// getOutputStream opens the request.
			if (data != null && data.length > 0) {
				conn.setRequestProperty("Content-Length", String.valueOf(data.length));
				OutputStream outputStream = conn.getOutputStream();
				outputStream.write(data);
				outputStream.flush();
				outputStream.close();
			}

			// The callback gets the parsed body for HTTP 200 with a JSON body, and null for other
			// statuses and on any exception.
			if (conn.getResponseCode() == RespCode.REQUEST_SUCC) {
				String responseMsg = readStream(conn.getInputStream());
				// If the callback itself throws here, the catch below calls it a second time with
				// null.
				callback.onResponse(new JSONObject(responseMsg));
			} else {
				callback.onResponse(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onResponse(null);
		} finally {
			if (null != conn)
				conn.disconnect();
		}
	}
}
