/*
 * A mutable, serializable record of one purchase, passed between the game, the channel and
 * SdkBase's pay flow. Only productId is fixed at construction; orderId, signature and status are
 * filled in as the order moves on. The two maps hold per-channel product ids and goods types.
 * serialVersionUID is pinned, so a saved order stays readable as long as the fields are unchanged.
 */
package com.netease.ntunisdk.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One purchase: the game's product id, the order id, the channel's signature and the status the
 * channel reports (2 paid, 3 failed, 10 pending, 11 cancelled). Saved with ObjectOutputStream.
 */
public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String productId;
    private String orderId;
    private String signature;
    private int orderStatus;
    /**
     * Both maps are final and created with the object, so they are never null. The getters hand
     * out these live maps, so callers change the order by writing into them.
     */
    private final HashMap<String, String> sdkPids = new HashMap<String, String>();
    private final HashMap<String, Integer> channelGoodsTypes = new HashMap<String, Integer>();

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * SdkBase.checkOrderDone consumes the purchase when this is 2 or 10.
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /** Channel name to the channel's own product id. */
    public Map<String, String> getSdkPids() {
        return sdkPids;
    }

    /** Channel name to the channel's goods type. */
    public Map<String, Integer> getChannelGoodsTypes() {
        return channelGoodsTypes;
    }

    @Override
    public String toString() {
        // signature is left out of this text, so logs that print an order, such as
        // SdkBase.checkOrder's, do not carry it.
        return "OrderInfo{productId=" + productId + ", orderId=" + orderId + ", orderStatus=" + orderStatus
                + ", sdkPids=" + sdkPids + ", channelGoodsTypes=" + channelGoodsTypes + "}";
    }
}
