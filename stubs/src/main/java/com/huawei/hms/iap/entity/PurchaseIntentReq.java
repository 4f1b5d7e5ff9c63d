package com.huawei.hms.iap.entity;

/** Stands in for the IAP purchase request. */
public class PurchaseIntentReq {
    private String productId;
    private int priceType;
    private String developerPayload;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setDeveloperPayload(String payload) {
        developerPayload = payload;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
