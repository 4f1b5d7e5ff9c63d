package com.huawei.hms.iap.entity;

/** Stands in for the IAP consume request. */
public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public void setPurchaseToken(String token) {
        purchaseToken = token;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
