/*
 * Common request fields that subclasses such as LoginReq extend: a fixed "android" platform tag,
 * app id, channel id and a map of extra string parameters.
 */
package com.wellaza.sdk.core.bean;

import java.util.HashMap;

public class CommReq {
	protected String platform = "android";// 平台标识
	protected int appId;// 游戏id
	protected int channelId; // 渠道号
	protected HashMap<String, String> extraJson = new HashMap<String, String>();// 请求参数

	public int getAppId() {
		return this.appId;
	}

	public int getChannelId() {
		return this.channelId;
	}

	public HashMap<String, String> getExtraJson() {
		return this.extraJson;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	/**
	 * Replaces the map by reference, and getExtraJson hands back that same live map, so changes
	 * made through either reach this request.
	 */
	public void setExtraMap(HashMap<String, String> extraMap) {
		this.extraJson = extraMap;
	}

}
