/*
 * A plain holder of the role's fields, filled through setters. Only some fields have getters, so
 * balance, partyName and roleCreateTime can be set but not read back through this class.
 */
package com.wellaza.sdk.core.openApi;

/**
 * Role information the game submits through ddOpenSubmitUserInfo.
 */
public class UserInfo {

    /**
     * Write-only here: there is no getter for it.
     */
    private String balance;
    private String lv;
    private String partyName;
    private String roleCreateTime;
    private String roleId;
    private String roleName;
    private String vip;
    /**
     * An int, so it reads 0 when never set, while the string fields read null.
     */
    private int zoneId;
    private String zoneName;

    public UserInfo() {
    }

    public String getLv() {
        return lv;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getVip() {
        return vip;
    }

    public int getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
