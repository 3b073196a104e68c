package com.wellaza.sdk.core.param;

/**
 * The order fields the pay server's order request needs (PayTask).
 */
public class BaseOrderParams {

    protected String orderNum;
    protected String price;
    protected int appServerId;
    protected String productId;
    protected String gameExtra;

    public String getOrderNum() {
        return orderNum;
    }

    /**
     * The amount in cents, as text.
     */
    public String getPrice() {
        return price;
    }

    public int getAppServerId() {
        return appServerId;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * The game's pass-through data, sent as through_cargo.
     */
    public String getGameExtra() {
        return gameExtra;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setAppServerId(int appServerId) {
        this.appServerId = appServerId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setGameExtra(String gameExtra) {
        this.gameExtra = gameExtra;
    }
}
