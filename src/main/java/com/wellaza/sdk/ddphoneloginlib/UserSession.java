/*
 * Holds one logged-in user. DDLoginLib.persistUserSession builds it and writes it to local
 * storage, and it is also read back from an Intent extra in onActivityResult. Every field is set
 * once in the constructor and exposed only through getters.
 */
package com.wellaza.sdk.ddphoneloginlib;

import java.io.Serializable;

public class UserSession implements Serializable {
	// The value the class had computed before the field was final, so sessions stored then still read.
	private static final long serialVersionUID = 3289633903018696057L;
	private String fpid;
	private String sessionKey;
	private String channelUid;
	private String channelToken;
	/**
	 * Stores the absolute expiry in epoch milliseconds, as persistUserSession computes it, not a
	 * duration.
	 */
	private long expireIn;
	private long fpidCreateTs;
	private boolean isNewUser;
	private String mobile;
	private boolean isIdCard;

	public UserSession(String fpid, String sessionKey, String uid,
			String token, long expire, long fpidTs,String mobile,boolean isnewUser,boolean isIdCard) {
		this.fpid = fpid;
		this.sessionKey = sessionKey;
		channelUid = uid;
		channelToken = token;
		this.expireIn = expire;
		this.fpidCreateTs = fpidTs;
		this.isNewUser = isnewUser;
		this.mobile=mobile;
		this.isIdCard = isIdCard;
	}

	public String getChannelUid() {
		return channelUid;
	}

	public String getChannelToken() {
		return channelToken;
	}

	public long getExpireIn() {
		return expireIn;
	}

	public String getFpid() {
		return fpid;
	}

	public long getFpidCreateTs() {
		return fpidCreateTs;
	}

	public String getSessionKey() {
		return sessionKey;
	}
	
	public boolean isNewUser() {
		return isNewUser;
	}
	
	public String getMobile() { return mobile; }
	
	public boolean isIdCard() { return isIdCard; }
}
