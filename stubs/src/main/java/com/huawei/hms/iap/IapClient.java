package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.core.HmsCore;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Stands in for the HUAWEI IAP client: the store's catalogue, its cashier and the user's owned purchases. */
public class IapClient {
    public static final String ACTION_CASHIER = "com.huawei.hms.iap.cashier";

    public static SharedPreferences prefs() {
        return HmsCore.context(null).getSharedPreferences("hms_iap_store", Context.MODE_PRIVATE);
    }

    static JSONArray read(String key) {
        try {
            return new JSONArray(prefs().getString(key, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    static void write(String key, JSONArray value) {
        prefs().edit().putString(key, value.toString()).commit();
    }

    private static IapApiException error(int code, String msg, Intent resolution) {
        return new IapApiException(new Status(code, msg, resolution));
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        if (HmsCore.uid() == null) {
            return Task.fromException(error(60050, "account not signed in", HmsCore.signInIntent()));
        }
        return Task.fromResult(new IsEnvReadyResult());
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> list = new ArrayList<>();
        JSONArray catalogue = read("catalogue");
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject p = catalogue.optJSONObject(i);
            if (p.optInt("priceType") == req.getPriceType() && req.getProductIds().contains(p.optString("productId"))) {
                list.add(new ProductInfo(p));
            }
        }
        return Task.fromResult(new ProductInfoResult(list));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (HmsCore.uid() == null) {
            return Task.fromException(error(60050, "account not signed in", null));
        }
        Intent cashier = new Intent(ACTION_CASHIER).setPackage("com.huawei.hwid")
                .putExtra("productId", req.getProductId()).putExtra("priceType", req.getPriceType())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.fromResult(new PurchaseIntentResult(new Status(0, "success", cashier)));
    }

    /** The cashier's answer: paid only where setPaid(true) was called; otherwise the user left it (60000). */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null || !ACTION_CASHIER.equals(data.getAction()) || !prefs().getBoolean("paid", false)) {
            return new PurchaseResultInfo(60000, null, null);
        }
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("productId", data.getStringExtra("productId"));
            purchase.put("kind", data.getIntExtra("priceType", 0));
            purchase.put("developerPayload", data.getStringExtra("developerPayload"));
            purchase.put("purchaseToken", UUID.randomUUID().toString());
            purchase.put("purchaseState", 0);
            purchase.put("purchaseTime", System.currentTimeMillis());
            String text = purchase.toString();
            String signature = HmsCore.sign(text, "");
            JSONArray owned = read("owned");
            owned.put(new JSONObject().put("data", text).put("signature", signature));
            write("owned", owned);
            return new PurchaseResultInfo(0, text, signature);
        } catch (Exception e) {
            return new PurchaseResultInfo(1, null, null);
        }
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        JSONArray owned = read("owned");
        for (int i = 0; i < owned.length(); i++) {
            JSONObject entry = owned.optJSONObject(i);
            try {
                if (new JSONObject(entry.optString("data")).optInt("kind") == req.getPriceType()) {
                    data.add(entry.optString("data"));
                    signatures.add(entry.optString("signature"));
                }
            } catch (Exception e) {
                // skip unreadable records
            }
        }
        return Task.fromResult(new OwnedPurchasesResult(data, signatures));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        JSONArray owned = read("owned");
        JSONArray rest = new JSONArray();
        boolean found = false;
        for (int i = 0; i < owned.length(); i++) {
            JSONObject entry = owned.optJSONObject(i);
            try {
                if (new JSONObject(entry.optString("data")).optString("purchaseToken").equals(req.getPurchaseToken())) {
                    found = true;
                    continue;
                }
            } catch (Exception e) {
                // keep unreadable records
            }
            rest.put(entry);
        }
        if (!found) {
            return Task.fromException(error(60052, "product not owned", null));
        }
        write("owned", rest);
        return Task.fromResult(new ConsumeOwnedPurchaseResult());
    }
}
