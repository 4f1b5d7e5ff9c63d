/*
 * Immutable holder of seven store fields for one product, turned into a JSON object under fixed
 * keys. toString prints that JSON, so logging an instance shows every field at once.
 */
package com.netease.ntunisdk.base;

import org.json.JSONObject;

/**
 * One product as the store describes it; handed to the game by querySkuDetailsDone.
 */
public class SkuDetailsInfo {
    private final String productId;
    private final String priceType;
    private final String price;
    private final String microsPrice;
    private final String currency;
    private final String name;
    private final String desc;

    public SkuDetailsInfo(String productId, String priceType, String price, String microsPrice,
                          String currency, String name, String desc) {
        this.productId = productId;
        this.priceType = priceType;
        this.price = price;
        this.microsPrice = microsPrice;
        this.currency = currency;
        this.name = name;
        this.desc = desc;
    }

    /**
     * Package-private, and it builds a fresh JSONObject on every call. With org.json, put with a
     * null value removes the key, so a null field leaves its key out of the JSON instead of
     * writing null.
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
            json.put("priceType", priceType);
            json.put("price", price);
            json.put("microsPrice", microsPrice);
            json.put("currency", currency);
            json.put("name", name);
            json.put("desc", desc);
        } catch (Exception e) {
            // keys are plain strings: put does not fail
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
