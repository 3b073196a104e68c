/*
 * Adds the login method, platform uid and platform token to the common request fields. All three
 * stay null until their setters run.
 */
package com.wellaza.sdk.core.bean;

public class LoginReq extends CommReq {
	private String method;// 登录方法
	private String platUid;// 平台Uid
	private String platToken;// 平台Token

	public String getMethod() {
		return method;
	}

	public String getPlatToken() {
		return platToken;
	}

	public String getPlatUid() {
		return platUid;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setPlatToken(String platToken) {
		this.platToken = platToken;
	}

	public void setPlatUid(String platUid) {
		this.platUid = platUid;
	}

}
