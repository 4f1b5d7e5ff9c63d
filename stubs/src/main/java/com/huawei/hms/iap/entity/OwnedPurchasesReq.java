package com.huawei.hms.iap.entity;

/** Stands in for the IAP owned purchases query. */
public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getPriceType() {
        return priceType;
    }
}
