package com.huawei.hms.iap;

import android.content.Context;

import com.huawei.hms.core.HmsCore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the HUAWEI IAP entry point and the store behind it. The catalogue is empty and no
 * payment goes through: the cashier ends unpaid unless a test's own call (setPaid) says the user paid.
 */
public class Iap {
    public static IapClient getIapClient(Context context) {
        HmsCore.context(context);
        return new IapClient();
    }

    /** A product the app has configured in the store (JSON with productId, priceType, price, microsPrice, currency, productName, productDesc). */
    public static void addProduct(Context context, JSONObject product) {
        HmsCore.context(context);
        JSONArray catalogue = IapClient.read("catalogue");
        catalogue.put(product);
        IapClient.write("catalogue", catalogue);
    }

    /** Whether the user completes payment in the cashier. */
    public static void setPaid(Context context, boolean paid) {
        HmsCore.context(context);
        IapClient.prefs().edit().putBoolean("paid", paid).commit();
    }
}
