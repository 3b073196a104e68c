/*
 * Carries the full order the game builds. The order number, price, server id, product id and game
 * extra come from BaseOrderParams, and this class adds the role, product and display fields.
 * toHashMap flattens everything into Param values under the pay JSON's keys, skipping fields that
 * were never set.
 */
package com.wellaza.sdk.core.param;

import java.util.HashMap;

/**
 * The order the game passes to ddOpenPay.
 */
public class OrderParams extends PayOrderParams {

    private String orderId;
    /**
     * Sent as "appserverid", while the inherited appServerId goes out as "fpAppserverid"; the two
     * are separate values.
     */
    private int serverId;
    private int exchangeRate;
    private int productCount;
    private String productName;
    /**
     * productDesc, balance, vip, lv, partyName, company and the other setter-only fields can only
     * be read back through toHashMap.
     */
    private String productDesc;
    private String balance;
    private String vip;
    private String lv;
    private String partyName;
    private String roleName;
    private String roleId;
    private String serverName;
    private String company;
    private String currencyName;

    public OrderParams() {
    }

    public String getOrderId() {
        return orderId;
    }

    public int getServerId() {
        return serverId;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public int getProductCount() {
        return productCount;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    /**
     * Every field that is set, under the key the game's pay JSON uses for it; the game extra is
     * "through_cargo".
     */
    public HashMap<String, Param> toHashMap() {
        // The int fields are autoboxed and never null, so they are always put, as 0 when unset;
        // only unset strings are left out. For example, a new OrderParams with only
        // setProductId("p1") gives five entries: productId plus appserverid, fpAppserverid,
        // exchangeRate and productCount, each 0.
        HashMap<String, Param> map = new HashMap<String, Param>();
        put(map, "orderId", orderId);
        put(map, "orderNum", orderNum);
        // The inherited price goes out under "amount", not "price".
        put(map, "amount", price);
        put(map, "appserverid", serverId);
        put(map, "fpAppserverid", appServerId);
        put(map, "exchangeRate", exchangeRate);
        put(map, "productId", productId);
        put(map, "productCount", productCount);
        put(map, "productName", productName);
        put(map, "productDesc", productDesc);
        put(map, "through_cargo", gameExtra);
        put(map, "balance", balance);
        put(map, "vip", vip);
        put(map, "lv", lv);
        put(map, "partyName", partyName);
        put(map, "roleName", roleName);
        put(map, "roleId", roleId);
        put(map, "serverName", serverName);
        put(map, "company", company);
        put(map, "currencyName", currencyName);
        return map;
    }

    /**
     * Param keeps the boxed value, so getStringValue turns an unset int into "0".
     */
    private static void put(HashMap<String, Param> map, String key, Object value) {
        if (value != null) {
            map.put(key, new Param(value));
        }
    }
}
