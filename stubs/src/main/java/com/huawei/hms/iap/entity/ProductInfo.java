package com.huawei.hms.iap.entity;

import org.json.JSONObject;

/** Stands in for an IAP product of the store's catalogue. */
public class ProductInfo {
    private final JSONObject json;

    public ProductInfo(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public int getPriceType() {
        return json.optInt("priceType");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getMicrosPrice() {
        return json.optLong("microsPrice");
    }

    public String getCurrency() {
        return json.optString("currency");
    }

    public String getProductName() {
        return json.optString("productName");
    }

    public String getProductDesc() {
        return json.optString("productDesc");
    }
}
