package com.wellaza.sdk.ddvolley;

/**
 * 表明服务器端发生了错误.
 */

public class ServerError extends VolleyError {
	/**
	 * 初始化ServerError
	 */
	public ServerError() {
		super();
	}

	/**
	 * 服务器响应初始化时的服务器错误
	 * @param response 服务器错误的原始响应
	 */
	public ServerError(NetworkResponse response) {
		// Keeps the raw NetworkResponse from the server on the error.
		super(response);
	}
}
