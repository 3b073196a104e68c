package com.wellaza.sdk.core.net;

import org.json.JSONObject;

public interface JsonCallback {
	/**
	 * Receives the parsed JSON response body, or null when the post failed.
	 */
	public void onResponse(JSONObject json);
}
