package com.wellaza.sdk.core.net;

import org.json.JSONObject;

public interface JsonCallback {
	/**
	 * Receives the parsed JSON response body.
	 */
	public void onResponse(JSONObject json);
}
