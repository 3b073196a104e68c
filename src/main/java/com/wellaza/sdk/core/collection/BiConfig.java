package com.wellaza.sdk.core.collection;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BiConfig implements Serializable {
	private String appKey;
	private String appTag;
	private String logServerUrl;
	private String dataVersion;
	private String debug;

	/**
	 * data_version and debug are optional. getString throws on the first missing required key,
	 * so the fields after it stay null.
	 */
	public BiConfig(JSONObject config) {

		try {
			this.appKey = config.getString("bi_app_key");
			this.appTag = config.getString("bi_app_tag");
			this.dataVersion = config.optString("data_version", null);
			this.debug = config.optString("debug", null);
			this.logServerUrl = config.getString("log_server_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppTag() {
		return appTag;
	}

	public String getLogServerUrl() {
		return logServerUrl;
	}

	public String getDataVersion() {
		return dataVersion;
	}



}
