package com.wellaza.sdk.ddvolley;

import java.util.Map;

/**
 * A response cache handed to the {@link RequestQueue}. Responses are not cached; an Entry only
 * carries a response's data and headers along with its parsed result.
 */
public interface Cache {

	class Entry {
		/** The response body. */
		public byte[] data;

		/** The response headers. */
		public Map<String, String> responseHeaders;
	}
}
