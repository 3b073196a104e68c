/*
 * Holds the outcome of one request, either a parsed result with its cache entry or a VolleyError,
 * built only through the success and error factories. The listener interfaces deliver each outcome
 * to callers, and intermediate marks a result that may be followed by another response.
 */
package com.wellaza.sdk.ddvolley;

/**
 * 从{@link Network}异步处理程序携带解析后的请求的应答对象。
 * 
 * @param <T>
 *            此应答所携带的数据类型
 */
public class Response<T> {
	/** 传递解析后应答的回调接口 */
	public interface Listener<T> {
		/** 返回一个给定的类型成功从服务器返回的响应 */
		public void onResponse(T response);
	}

	/** 传递错误的回调接口 */
	public interface ErrorListener {
		/**
		 * 回调方法当发生错误条件
		 * 
		 * @param error
		 *            在处理请求时的异常
		 */
		public void onErrorResponse(VolleyError error);
	}

	/** 是否为中间结果，之后可能还会有另一次应答 */
	public boolean intermediate = false;

	/** 解析后的应答结果，出错时为null */
	public final T result;

	/** 此应答的缓存元数据，出错时为null */
	public final Cache.Entry cacheEntry;

	/** 返回错误详细信息，如果请求失败。 */
	public final VolleyError error;

	/**
	 * 应答是否成功（没有错误）。
	 */
	public boolean isSuccess() {
		// Success depends only on error being null, so a success carrying a null result still
		// counts as success.
		return error == null;
	}

	public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
		return new Response<T>(result, cacheEntry);
	}

	public static <T> Response<T> error(VolleyError error) {
		return new Response<T>(error);
	}

	/** 构造一个成功的应答 */
	private Response(T result, Cache.Entry cacheEntry) {
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = null;
	}

	/** 构造一个失败的应答 */
	private Response(VolleyError error) {
		this.result = null;
		this.cacheEntry = null;
		this.error = error;
	}

}
