/*
 * Holds the profile of the current user as plain mutable fields, with no validation and no
 * synchronization. The uid is set by the constructor or setUid, the game profile by the
 * six-argument update, and the account details by the three- or four-argument update. reset puts
 * the object back to its empty state.
 */
package com.obterex.sdk.internal;

public class UserInfo {
    private String uid;
    private String gameServerId;
    private String gameUserId;
    private String gameUserName;
    private String level;
    private String vipLevel;
    /**
     * Primitive, so it reads false both before any update and after reset.
     */
    private boolean isPaidUser;
    private String accountType;
    private String socialId;
    private String email;
    private String uidCreateTs;

    public UserInfo() {
    }

    public UserInfo(String uid) {
        this.uid = uid;
    }

    public void update(String gameServerId, String gameUserId, String gameUserName,
                       String level, String vipLevel, boolean isPaidUser) {
        this.gameServerId = gameServerId;
        this.gameUserId = gameUserId;
        this.gameUserName = gameUserName;
        this.level = level;
        this.vipLevel = vipLevel;
        this.isPaidUser = isPaidUser;
    }

    /**
     * Leaves uidCreateTs as it was, so an earlier value survives this call.
     */
    public void update(String accountType, String socialId, String email) {
        this.accountType = accountType;
        this.socialId = socialId;
        this.email = email;
    }

    public void update(String accountType, String socialId, String email, String uidCreateTs) {
        this.accountType = accountType;
        this.socialId = socialId;
        this.email = email;
        this.uidCreateTs = uidCreateTs;
    }

    /**
     * Also clears uid, unlike the update methods, which never touch it.
     */
    public void reset() {
        this.uid = null;
        this.gameServerId = null;
        this.gameUserId = null;
        this.gameUserName = null;
        this.level = null;
        this.vipLevel = null;
        this.isPaidUser = false;
        this.accountType = null;
        this.socialId = null;
        this.email = null;
        this.uidCreateTs = null;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getGameUserName() {
        return gameUserName;
    }

    public boolean isPaidUser() {
        return isPaidUser;
    }

    public String getLevel() {
        return level;
    }

    public String getUid() {
        return uid;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getEmail() {
        return email;
    }

    public String getUidCreateTs() { return uidCreateTs; }
}
