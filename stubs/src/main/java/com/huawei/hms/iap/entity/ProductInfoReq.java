package com.huawei.hms.iap.entity;

import java.util.List;

/** Stands in for the IAP product query. */
public class ProductInfoReq {
    private int priceType;
    private List<String> productIds;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setProductIds(List<String> ids) {
        productIds = ids;
    }

    public List<String> getProductIds() {
        return productIds;
    }
}
