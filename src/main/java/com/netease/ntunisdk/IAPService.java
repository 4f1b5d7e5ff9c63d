/*
 * Runs Huawei in-app payment for an order and recovers purchases that were paid but not yet
 * consumed. A payment starts at isEnvReady, which remembers the order in mOrder and creates a
 * purchase intent. It may first open the account login screen; the payment or login screen reports
 * back through sdkOnActivityResult, which must be forwarded from the host activity. Pending orders
 * live in orderInfoList, which is serialised whole to a private file after each change and loaded
 * back by init; purchase data and signatures are also cached in memory by order id, and currencies
 * by product id. Owned purchases are matched to orders by developer payload, which is always set
 * to the order id, then reported through the owner's checkOrderDone and finally consumed by
 * consumeOwnedPurchase.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAPService {

    private final static String TAG = "UniSDK huawei";

    /**
     * Several calls cast this to Activity (startResolutionForResult, some getIapClient calls), so
     * the payment, login and consume paths need an Activity here or they throw ClassCastException.
     */
    private Context myCtx;
    private Sdkhuawei sdk;
    /**
     * Set just before the login or payment screen opens and read back in sdkOnActivityResult,
     * because the activity result carries no order. Only one order is tracked, so a second payment
     * started before the first returns replaces it.
     */
    private OrderInfo mOrder; // 当前支付中的订单

    /**
     * sdkOnActivityResult acts only on these two request codes and ignores any other.
     */
    private static final int PAY_REQUESTCODE = 935;//支付requestcode
    private static final int PAY_LOGIN_REQUESTCODE = 936;//登陆requestcode

    /**
     * Orders that have started payment or were rebuilt from owned purchases and are not yet
     * consumed or cancelled; the whole list is rewritten to disk after each add or remove.
     */
    private List<OrderInfo> orderInfoList = new ArrayList<>();

    //key 是 orderid
    private Map<String, String> appPurchaseDataMap = new HashMap<>();
    /**
     * Paired with appPurchaseDataMap under the same order id; both are filled from a successful
     * payment result or from unmatched owned purchases. They are memory only and emptied by exit,
     * so readers fall back to the JSON signature stored on the order.
     */
    private Map<String, String> appDataSignatureMap = new HashMap<>();
    //key 是 Sku
    private Map<String, String> currencyMap = new HashMap<>();

    /**
     * Does not load saved orders; init must be called for that.
     */
    public IAPService(Context ctx, Sdkhuawei sdkhuawei) {
        myCtx = ctx;
        sdk = sdkhuawei;
    }

    /**
     * 获取订单对应的 inAppPurchaseData 和 inAppDataSignature
     */
    public Map<String, String> getJfQueryOrderlMap(OrderInfo orderInfo) {
        // Stays null only when the try block throws, so callers must handle a null map.
        Map<String, String> jfQueryOrderMap = null;
        String orderId = orderInfo.getOrderId();
        try {
            String inAppPurchaseData = appPurchaseDataMap.get(orderId);
            String inAppDataSignature = appDataSignatureMap.get(orderId);
            // If either cached value is missing, both are read from the order's signature JSON
            // with keys inAppPurchaseData and inAppDataSignature, the same layout written by
            // makeOrderInfo, obtainOwnedPurchases and sdkOnActivityResult. optString gives "" for
            // an absent key; malformed JSON throws and ends in the catch below.
            if (TextUtils.isEmpty(inAppPurchaseData) || TextUtils.isEmpty(inAppDataSignature)) {
                String inAppJson = orderInfo.getSignature();
                JSONObject rootJson = new JSONObject(inAppJson);
                inAppPurchaseData = rootJson.optString("inAppPurchaseData");
                inAppDataSignature = rootJson.optString("inAppDataSignature");
            }
            jfQueryOrderMap = new HashMap<>();
            jfQueryOrderMap.put("inAppPurchaseData", inAppPurchaseData);
            jfQueryOrderMap.put("inAppDataSignature", inAppDataSignature);
        } catch (Exception e) {
            savePayClientLog(null, "getJfQueryOrderlMap", null, null, 0, orderInfo);
        }
        return jfQueryOrderMap;
    }

    /**
     * Reached from isEnvReady on success and from sdkOnActivityResult after a successful login; a
     * null order does nothing.
     */
    private void createPurchaseIntent(final OrderInfo order) {
        if (order == null) {
            return;
        }

        // The order is stored and persisted before the request, so a purchase that later shows up
        // in obtainOwnedPurchases can be matched back to it by developer payload.
        orderInfoList.add(order);
        saveOrderInfoListAsync();

        int priceType = getPriceType(order);

        PurchaseIntentReq req = new PurchaseIntentReq();
        // The channel-specific product id wins; the generic product id is used only when that is
        // empty. getclientCnyByOrder uses the same rule.
        String pid = order.getSdkPids().get(sdk.getChannel());
        if (TextUtils.isEmpty(pid))
            pid = order.getProductId();
        UniSdkUtils.d(TAG, "createPurchaseIntent,pid = " + pid + ",priceType = " + priceType);
        req.setProductId(pid);//商品ID，必填
        req.setPriceType(priceType);//商品类型，必填，0:消耗型商品；1:非消耗型商品；2:订阅型商品
        // The order id comes back as the developer payload; findOrderByPurchase, makeOrderInfo and
        // the id check in sdkOnActivityResult all depend on it.
        req.setDeveloperPayload(order.getOrderId());//开发者商户号，选填，该字段会在支付成功后原样返回

        savePayClientLog("hw_createPurchaseIntent", null, "start", null, 0, order);
        Iap.getIapClient(myCtx).createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                UniSdkUtils.d(TAG, "createPurchaseIntent onSuccess");
                savePayClientLog("hw_createPurchaseIntent", null, "onSuccess", null, 0, order);
                handlePurchaseIntentOnSuccess(result, order);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HuaweiSDKUtil.printException("createPurchaseIntent", e);
                savePayClientLog(null, "createPurchaseIntent", "onFailure", HuaweiSDKUtil.getApiMsg(e), HuaweiSDKUtil.getApiStatusCode(e), order);
                handlePurchaseIntentOnFailure(e, order);
            }
        });
    }

    /**
     * Linear search by developer payload; returns the first order with that id, or null for an
     * empty list or no match.
     */
    private OrderInfo findOrderByPurchase(InAppPurchaseData purdata) {
        String orderid = purdata.getDeveloperPayload();
        if (orderInfoList != null && orderInfoList.size() > 0) {
            for (OrderInfo orderInfo : orderInfoList) {
                if (orderid.equals(orderInfo.getOrderId())) {
                    return orderInfo;
                }
            }
        }
        return null;
    }

    private void handlePurchaseIntentOnFailure(Exception e, OrderInfo order) {
        if (e instanceof IapApiException) {
            int returninfo = ((IapApiException) e).getStatusCode();
            // These three codes are not treated as failures: owned purchases of the same price
            // type are queried so that a purchase already paid is still delivered, and the order
            // is left unmarked here. sdkOnActivityResult handles the same codes the same way.
            if (returninfo == -1 || returninfo == 60005 || returninfo == 60051) {
                obtainOwnedPurchases(getPriceType(order));
                return;
            }
        }
        // Any other error, including a non-API exception, fails the order with status 3.
        order.setOrderStatus(3);
        sdk.checkOrderDone(order);
    }

    private void handlePurchaseIntentOnSuccess(PurchaseIntentResult purchaseIntentResult, OrderInfo orderInfo) {
        Status status = purchaseIntentResult.getStatus();
        // The payment screen can only be opened through the status resolution; its result arrives
        // in sdkOnActivityResult under PAY_REQUESTCODE. Both failure branches set status 3 and
        // differ only in log step, hwpaye_31 or hwpaye_32.
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult((Activity) myCtx, PAY_REQUESTCODE);
            } catch (IntentSender.SendIntentException exp) {
                orderInfo.setOrderStatus(3);
                sdk.checkOrderDone(orderInfo);
                savePayClientLog(null, "startIAP", "hwpaye_31", status.getStatusMessage(), status.getStatusCode(), orderInfo);
            }
        } else {
            orderInfo.setOrderStatus(3);
            sdk.checkOrderDone(orderInfo);
            savePayClientLog(null, "startIAP", "hwpaye_32", status.getStatusMessage(), status.getStatusCode(), orderInfo);
        }
    }

    /**
     * Builds an order for an owned purchase that has no local match; only the product id and the
     * payload order id are known. It is added to orderInfoList so consumeOwnedPurchase can later
     * find its signature and remove it.
     */
    private void makeOrderInfo(InAppPurchaseData purchase, String inAppPurchase, String inAppDataSignature) {
        String productID = purchase.getProductId();
        String orderID = purchase.getDeveloperPayload();
        OrderInfo orderInfo = new OrderInfo(productID);
        orderInfo.setOrderId(orderID);
        orderInfo.setOrderStatus(10); // 预处理

        // 将原始回调信息保存下来
        try {
            JSONObject rootJson = new JSONObject();
            rootJson.put("inAppPurchaseData", inAppPurchase);
            rootJson.put("inAppDataSignature", inAppDataSignature);
            orderInfo.setSignature(rootJson.toString());
        } catch (Exception e) {
        }

        orderInfoList.add(orderInfo);
        saveOrderInfoListAsync();

        sdk.checkOrderDone(orderInfo);
    }

    /**
     * Sends {"methodId":"querySkuDetails","result":...} to the owner; result holds the JSON array
     * as text, not as a nested array, and is "" after a failed query.
     */
    private void querySkuDetailsCallback(String productInfoListJson) {
        JSONObject rootJson = new JSONObject();
        try {
            rootJson.put("methodId", "querySkuDetails");
            rootJson.put("result", productInfoListJson);
            sdk.extendFuncCall(rootJson.toString());
        } catch (Exception e) {
        }
    }

    private List<OrderInfo> readObjectOrderInfo() {
        // Locks on the class, the same lock writeObjectOrderInfo uses, so a read never sees a
        // half-written file.
        synchronized (IAPService.class) {
            List<OrderInfo> orderInfoList = new ArrayList<>();

            try {
                File file = new File(myCtx.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "SdkHuaweiOrderInfo");
                // A missing file or any read error yields an empty list rather than null.
                if (!file.exists()) {
                    UniSdkUtils.d(TAG, file.getAbsolutePath() + " not exists");
                } else {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                    Object object = objectInputStream.readObject();
                    if (object != null) {
                        // If the file holds some other object, the cast throws; the catch then
                        // leaves the empty list in place.
                        orderInfoList = (ArrayList<OrderInfo>) object;
                        UniSdkUtils.d(TAG, "OrderInfo read success");
                    }
                    objectInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            UniSdkUtils.d(TAG, "history OrderInfo:");
            UniSdkUtils.d(TAG, "OrderInfo Count: " + orderInfoList.size());
            for (OrderInfo orderInfo : orderInfoList) {
                UniSdkUtils.d(TAG, "OrderInfo:" + orderInfo.toString());
            }

            return orderInfoList;
        }
    }

    /**
     * Each change starts its own thread. Writes are serialised by the class lock, and each one
     * writes the list as it stands when it takes the lock, so the file ends with whichever thread
     * ran last.
     */
    private void saveOrderInfoListAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeObjectOrderInfo();
            }
        }).start();
    }

    /**
     * Overwrites the file with the whole list. getFD().sync() forces the bytes to disk before
     * close. Every OrderInfo must be Serializable or writeObject throws, which is only printed.
     */
    private void writeObjectOrderInfo() {
        synchronized (IAPService.class) {
            UniSdkUtils.d(TAG, "writeObject, OrderInfo count:" + orderInfoList.size());
            ObjectOutputStream objectOutputStream = null;
            try {
                String appRootDir = myCtx.getApplicationContext().getFilesDir().getAbsolutePath();
                File file = new File(appRootDir);
                if (!file.exists()) {
                    UniSdkUtils.d(TAG, file.getAbsolutePath() + " not exists");
                    file.mkdirs();
                }
                String filePath = appRootDir + File.separator + "SdkHuaweiOrderInfo";
                FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(orderInfoList);
                fileOutputStream.getFD().sync();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (objectOutputStream != null) {
                    try {
                        objectOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Finds the purchase data in this order: the in-memory map, then the passed order's signature,
     * then the signature of the stored order with the same id. It returns early with a log step if
     * no signature or no purchase data is found.
     */
    public void consumeOwnedPurchase(OrderInfo orderInfo) {
        //消耗之前优先去查询对应的 InAppPurchaseData
        String InAppPurchaseData = appPurchaseDataMap.get(orderInfo.getOrderId());
        if (TextUtils.isEmpty(InAppPurchaseData)) {
            String json = orderInfo.getSignature();
            if (TextUtils.isEmpty(json)) {
                if (orderInfoList != null && orderInfoList.size() > 0) {
                    for (OrderInfo info : orderInfoList) {
                        if (orderInfo.getOrderId().equals(info.getOrderId())) {
                            json = info.getSignature();
                            break;
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(json)) {
                savePayClientLog(null, "consume", "signatureNull", null, 0, orderInfo);
                return;
            }
            try {
                JSONObject rootJson = new JSONObject(json);
                InAppPurchaseData = rootJson.optString("inAppPurchaseData");
            } catch (Exception e) {
            }
        }

        if (TextUtils.isEmpty(InAppPurchaseData)) {
            savePayClientLog(null, "consume", "inAppPurchaseDataNull", null, 0, orderInfo);
            return;
        }

        // If the purchase data cannot be parsed, the token stays "" and the consume request is
        // still sent.
        String purchaseToken = "";
        try {
            InAppPurchaseData purchaseData = new InAppPurchaseData(InAppPurchaseData);
            purchaseToken = purchaseData.getPurchaseToken();
        } catch (Exception e) {
        }
        UniSdkUtils.d(TAG, "consumeOwnedPurchase purchaseToken : " + purchaseToken);
        ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
        consumeOwnedPurchaseReq.setPurchaseToken(purchaseToken);

        // On success the stored copy of the order is removed and the file rewritten. On failure it
        // is only logged, so the entry and its signature stay available for another attempt.
        Iap.getIapClient((Activity) myCtx).consumeOwnedPurchase(consumeOwnedPurchaseReq).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                UniSdkUtils.d(TAG, "consumeOwnedPurchase onSuccess");
                //消耗成功，删除保存的orderInfo
                if (orderInfoList.size() > 0) {
                    OrderInfo consumeOrderInfo = null;
                    for (OrderInfo info : orderInfoList) {
                        // Matches on order id, not object identity, because the passed order may
                        // be a different instance from the stored one.
                        if (!TextUtils.isEmpty(info.getOrderId()) && info.getOrderId().equals(orderInfo.getOrderId())) {
                            consumeOrderInfo = info;
                            break;
                        }
                    }
                    if (consumeOrderInfo != null) {
                        orderInfoList.remove(consumeOrderInfo);
                        saveOrderInfoListAsync();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HuaweiSDKUtil.printException("consumeOwnedPurchase", e);
                savePayClientLog(null, "consumeOwnedPurchase", "onFailure", HuaweiSDKUtil.getApiMsg(e), HuaweiSDKUtil.getApiStatusCode(e), null);
            }
        });
    }

    /**
     * Clears memory only: the saved file is untouched, so the next init restores the pending
     * orders. mOrder is not cleared.
     */
    public void exit() {
        appPurchaseDataMap.clear();
        appDataSignatureMap.clear();
        orderInfoList.clear();
        currencyMap.clear();
    }

    /**
     * Maps the order's "huawei" channel goods type to an IAP price type: 5 gives 1 and 8 gives 2.
     * Any other value, a missing entry, a null map or a null order gives 0. For example,
     * {"huawei":8} returns 2.
     */
    public int getPriceType(OrderInfo orderInfo) {
        if (orderInfo != null) {
            Map<String, Integer> map = orderInfo.getChannelGoodsTypes();
            if (map != null) {
                if ((map.get("huawei") != null) && (5 == map.get("huawei"))) {
                    return 1;
                }
                if (map.get("huawei") != null && 8 == map.get("huawei")) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the currency cached by ntCheckOrder, or null when that product id was never cached.
     * The key must be the same pid that ntCheckOrder was given.
     */
    public String getclientCnyByOrder(OrderInfo orderInfo) {
        String sku = orderInfo.getSdkPids().get(sdk.getChannel());
        if (TextUtils.isEmpty(sku)) {
            sku = orderInfo.getProductId();
        }
        return currencyMap.get(sku);
    }

    /**
     * The field is replaced once the file has been read on a background thread. Orders added to
     * the list before then are not in the loaded list, so init has to run before payments start.
     */
    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                orderInfoList = readObjectOrderInfo();
            }
        }).start();
    }

    /**
     * Entry point of a payment. On success the order becomes mOrder and a purchase intent is
     * created. On failure with code 60050 (not logged in) and a resolution, the login screen
     * opens, and a return code of 0 in sdkOnActivityResult resumes with
     * createPurchaseIntent(mOrder). Every other failure sets status 3 and logs a distinct step,
     * hwpaye_21 to hwpaye_25.
     */
    public void isEnvReady(OrderInfo orderInfo) {
        Iap.getIapClient((Activity) myCtx).isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                UniSdkUtils.d(TAG, "isEnvReady onSuccess");
                mOrder = orderInfo;
                savePayClientLog("hw_envSuccess", "isEnvReady", "onSuccess", null, 0, orderInfo);
                createPurchaseIntent(orderInfo);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    // 60050: 未登录华为帐号
                    if (status.getStatusCode() == 60050) {
                        if (status.hasResolution()) {
                            try {
                                mOrder = orderInfo;
                                savePayClientLog(null, "isEnvReady", "onFailure", status.getStatusMessage(), 60050, orderInfo);
                                status.startResolutionForResult((Activity) myCtx, PAY_LOGIN_REQUESTCODE);
                            } catch (IntentSender.SendIntentException exp) {
                                orderInfo.setOrderStatus(3);
                                sdk.checkOrderDone(orderInfo);
                                savePayClientLog(null, "isEnvReady", "hwpaye_21", status.getStatusMessage(), status.getStatusCode(), orderInfo);
                            }
                        } else {
                            orderInfo.setOrderStatus(3);
                            sdk.checkOrderDone(orderInfo);
                            savePayClientLog(null, "isEnvReady", "hwpaye_22", status.getStatusMessage(), status.getStatusCode(), orderInfo);
                        }
                    } else if (status.getStatusCode() == 60054) {
                        UniSdkUtils.e(TAG, "The current region does not support HUAWEI IAP.");
                        orderInfo.setOrderStatus(3);
                        sdk.checkOrderDone(orderInfo);
                        savePayClientLog(null, "isEnvReady", "hwpaye_23", status.getStatusMessage(), status.getStatusCode(), orderInfo);
                    } else {
                        orderInfo.setOrderStatus(3);
                        sdk.checkOrderDone(orderInfo);
                        savePayClientLog(null, "isEnvReady", "hwpaye_24", status.getStatusMessage(), status.getStatusCode(), orderInfo);
                    }
                } else {
                    orderInfo.setOrderStatus(3);
                    sdk.checkOrderDone(orderInfo);
                    savePayClientLog(null, "isEnvReady", "hwpaye_25", null, 0, orderInfo);
                }
            }
        });
    }

    /**
     * 先查询商品币种并缓存，再调用 superCheckOrder
     */
    public void ntCheckOrder(final OrderInfo orderInfo, final String pid) {
        UniSdkUtils.d(TAG, "begin ntCheckOrder ... ");
        if (currencyMap.containsKey(pid)) {
            sdk.superCheckOrder(orderInfo);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(pid);
                    ProductInfoReq req = new ProductInfoReq();
                    int priceType = getPriceType(orderInfo);
                    req.setPriceType(priceType);
                    req.setProductIds(skuList);
                    UniSdkUtils.d(TAG, "obtainProductInfo,skus = " + pid + ", price = " + priceType);
                    Iap.getIapClient(myCtx).obtainProductInfo(req).addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                        @Override
                        public void onSuccess(ProductInfoResult result) {
                            if (result != null) {
                                List<ProductInfo> list = result.getProductInfoList();
                                if (list != null && list.size() > 0) {
                                    ProductInfo productInfo = result.getProductInfoList().get(0);
                                    currencyMap.put(pid, productInfo.getCurrency());
                                    UniSdkUtils.d(TAG, String.format("obtainProductInfo onSuccess <%s : %s>", pid, productInfo.getCurrency()));
                                }
                            }
                            sdk.superCheckOrder(orderInfo);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            HuaweiSDKUtil.printException("obtainProductInfo", e);
                            sdk.superCheckOrder(orderInfo);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * The two result lists are read in parallel by index. Only items in purchase state 0 are
     * handled. A matched local order gets its signature set, status 10 and checkOrderDone. An
     * unmatched one is cached by payload order id and rebuilt through makeOrderInfo.
     */
    public void obtainOwnedPurchases(int priceType) {
        UniSdkUtils.d(TAG, "obtainOwnedPurchases,priceType = " + priceType);
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(priceType);
        //type -- 0：消耗品；1：非消耗品；2：订阅。
        Iap.getIapClient(myCtx).obtainOwnedPurchases(ownedPurchasesReq).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                UniSdkUtils.d(TAG, "obtainOwnedPurchases onSuccess");
                // A null result or a null list ends the callback without a log.
                if (result == null || result.getInAppPurchaseDataList() == null || result.getInAppSignature() == null) {
                    return;
                }
                int size = result.getInAppPurchaseDataList().size();

                UniSdkUtils.d(TAG, "InAppPurchaseDataList size = " + size);

                if (size > 0) {
                    // The item count goes in raw_code; with zero items nothing is logged, and
                    // savePayClientLog would drop a 0 anyway.
                    savePayClientLog("hw_obtainOwnedPurchases", "onSuccess", "hwpaye_32", null, size, null);
                }

                for (int i = 0; i < size; i++) {
                    String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                    // Any exception for one item, such as unparseable data, a null payload or a
                    // missing signature at this index, is swallowed and only that item is skipped.
                    String inAppDataSignature = result.getInAppSignature().get(i); // 签名

                    try {
                        InAppPurchaseData purchaseData = new InAppPurchaseData(inAppPurchaseData);

                        String orderID = purchaseData.getDeveloperPayload(); // 获取厂商侧订单号（CP订单号）

                        // 0: 已购买
                        if (purchaseData.getPurchaseState() == 0) {
                            OrderInfo orderInfo = findOrderByPurchase(purchaseData);
                            if (orderInfo != null) {
                                JSONObject rootJson = new JSONObject();
                                rootJson.put("inAppPurchaseData", inAppPurchaseData);
                                rootJson.put("inAppDataSignature", inAppDataSignature);
                                orderInfo.setSignature(rootJson.toString());
                                orderInfo.setOrderStatus(10);
                                sdk.checkOrderDone(orderInfo);
                            } else {
                                appPurchaseDataMap.put(orderID, inAppPurchaseData);
                                appDataSignatureMap.put(orderID, inAppDataSignature);
                                makeOrderInfo(purchaseData, inAppPurchaseData, inAppDataSignature);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HuaweiSDKUtil.printException("obtainOwnedPurchases", e);
                savePayClientLog(null, "obtainOwnedPurchases", "onFailure", HuaweiSDKUtil.getApiMsg(e), HuaweiSDKUtil.getApiStatusCode(e), null);
            }
        });
    }

    /**
     * Has two output modes. With isExtendFunc, a JSON array of product objects goes to
     * querySkuDetailsCallback; otherwise a SkuDetailsInfo list goes to querySkuDetailsDone. On
     * failure each mode reports an empty result: "" or an empty list.
     */
    public void obtainProductInfo(int priceType, List<String> productInfoList, final boolean isExtendFunc) {
        final List<SkuDetailsInfo> skuDetailsInfoList = new ArrayList<>();
        ProductInfoReq req = new ProductInfoReq();
        // priceType: 0：消耗型；1：非消耗型；2：订阅型
        req.setPriceType(priceType);
        // 要查询的商品ID
        req.setProductIds(productInfoList);
        Iap.getIapClient(myCtx).obtainProductInfo(req).addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                List<ProductInfo> productList = result.getProductInfoList(); // 获取商品信息列表
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < productList.size(); i++) {
                    ProductInfo productInfo = productList.get(i);

                    if (isExtendFunc) {
                        String productNo = productInfo.getProductId(); // 商品ID
                        // Micro units are millionths of the currency unit, so a price of 6.00
                        // arrives as 6000000.
                        long microsPrice = productInfo.getMicrosPrice(); // 商品价格，单位为微
                        String price = productInfo.getPrice(); // 商品价格，包含币种字符的格式化价格
                        String currency = productInfo.getCurrency(); // 商品币种代码
                        String productName = productInfo.getProductName(); // 商品名称
                        String productDesc = productInfo.getProductDesc(); // 商品描述

                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("productNo", productNo);
                            jsonObj.put("microsPrice", microsPrice);
                            jsonObj.put("price", price);
                            jsonObj.put("currency", currency);
                            jsonObj.put("productName", productName);
                            jsonObj.put("productDesc", productDesc);
                            // Writing by index keeps each array position equal to its position in
                            // the product list.
                            jsonArray.put(i, jsonObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Price type and micro price are turned into strings for SkuDetailsInfo.
                        SkuDetailsInfo skuDetailsInfo = new SkuDetailsInfo(productInfo.getProductId(), String.valueOf(productInfo.getPriceType()),
                                productInfo.getPrice(), String.valueOf(productInfo.getMicrosPrice()), productInfo.getCurrency(),
                                productInfo.getProductName(), productInfo.getProductDesc());
                        skuDetailsInfoList.add(skuDetailsInfo);
                    }
                }
                if (isExtendFunc) {
                    querySkuDetailsCallback(jsonArray.toString());
                } else {
                    sdk.querySkuDetailsDone(skuDetailsInfoList);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HuaweiSDKUtil.printException("obtainProductInfo", e);
                savePayClientLog(null, "obtainProductInfo", "onFailure", HuaweiSDKUtil.getApiMsg(e), HuaweiSDKUtil.getApiStatusCode(e), null);
                if (isExtendFunc) {
                    querySkuDetailsCallback("");
                } else {
                    sdk.querySkuDetailsDone(skuDetailsInfoList);
                }
            }
        });
    }

    /**
     * opt defaults to hw_pay_error when empty. Every other field is added only when non-empty, or
     * non-zero for raw_code, so a code of 0 cannot be told apart from no code. For example (null,
     * "consume", "signatureNull", null, 0, order) yields opt hw_pay_error, func consume and
     * hw_step signatureNull.
     */
    public void savePayClientLog(String opt, String func, String hw_step, String raw_msg, int raw_code, OrderInfo orderInfo) {
        JSONObject notice = new JSONObject();
        try {
            notice.putOpt("opt", TextUtils.isEmpty(opt) ? "hw_pay_error" : opt);
            if (!TextUtils.isEmpty(func)) {
                notice.putOpt("func", func);
            }

            if (!TextUtils.isEmpty(hw_step)) {
                notice.putOpt("hw_step", hw_step);
            }

            if (!TextUtils.isEmpty(raw_msg)) {
                notice.putOpt("raw_msg", raw_msg);
            }

            if (raw_code != 0) {
                notice.putOpt("raw_code", raw_code);
            }
        } catch (Exception ex) {
        }

        sdk.saveClientLog(orderInfo, notice.toString());
    }

    /**
     * Must be called from the host activity's onActivityResult. After the login screen, return
     * code 0 retries purchase creation for mOrder, which does nothing if mOrder is null. Any other
     * code fails mOrder with step hwpaye_09.
     */
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PAY_LOGIN_REQUESTCODE) {
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            String returnDesc = IapClientHelper.parseRespMessageFromIntent(data);
            UniSdkUtils.d(TAG, "onActivityResult, returnCode: " + returnCode);
            switch (returnCode) {
                case 0: {
                    createPurchaseIntent(mOrder);
                    break;
                }
                default: {
                    if (mOrder != null) {
                        mOrder.setOrderStatus(3);
                        sdk.checkOrderDone(mOrder);
                        savePayClientLog(null, "onActivityResult", "hwpaye_09", returnDesc, returnCode, mOrder);
                    }
                    break;
                }
            }
        } else if (requestCode == PAY_REQUESTCODE) {
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            String returnDesc = IapClientHelper.parseRespMessageFromIntent(data);

            // Every payment result is logged first, before any checks.
            savePayClientLog("hwpaycallback", "onActivityResult", "hwpaycallback", returnDesc, returnCode, mOrder);
            if (data == null) {
                UniSdkUtils.d(TAG, "data is null");
                savePayClientLog(null, "onActivityResult", "hwpaye_11", returnDesc, returnCode, mOrder);
                if (mOrder != null) {
                    mOrder.setOrderStatus(3);
                    sdk.checkOrderDone(mOrder);
                }
                return;
            }
            // A parse failure is only logged here; the branch is chosen by the return code below,
            // and purchaseData matters only when that code is 0.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(myCtx).parsePurchaseResultInfoFromIntent(data);
            String InAppPurchaseDataStr = purchaseResultInfo.getInAppPurchaseData();
            InAppPurchaseData purchaseData = null;

            try {
                purchaseData = new InAppPurchaseData(InAppPurchaseDataStr);
            } catch (Exception e) {
                savePayClientLog(null, "onActivityResult", "hwpaye_12", returnDesc, returnCode, mOrder);
            }
            if (purchaseData == null) {
                UniSdkUtils.d(TAG, "purchase is null");
                savePayClientLog(null, "onActivityResult", "hwpaye_13", returnDesc, returnCode, mOrder);
            }

            // This code chooses the branch; returnCode, parsed from the intent, is only used in
            // logs.
            int returnInt = purchaseResultInfo.getReturnCode();
            UniSdkUtils.d(TAG, "code:" + returnInt);
            switch (returnInt) {
                case 0: {
                    if (mOrder == null) {
                        savePayClientLog(null, "onActivityResult", "hwpaye_15", returnDesc, returnCode, null);
                        return;
                    }
                    if (purchaseData == null) {
                        savePayClientLog(null, "onActivityResult", "hwpaye_14", returnDesc, returnCode, mOrder);
                        mOrder.setOrderStatus(3);
                        sdk.checkOrderDone(mOrder);
                        return;
                    }

                    String orderId = purchaseData.getDeveloperPayload();
                    // The payload must equal the current order's id. A result for any other order
                    // fails the current one with step hwpaye_16.
                    if (!mOrder.getOrderId().equals(orderId)) {
                        savePayClientLog(null, "onActivityResult", "hwpaye_16", returnDesc, returnCode, mOrder);
                        if (mOrder != null) {
                            mOrder.setOrderStatus(3);
                            sdk.checkOrderDone(mOrder);
                        }
                        return;
                    }

                    String inAppDataSignature = purchaseResultInfo.getInAppDataSignature();
                    // 这里不做验签，收单时一起发送
                    if (!TextUtils.isEmpty(InAppPurchaseDataStr) && !TextUtils.isEmpty(inAppDataSignature)) {
                        // Data and signature are cached and also stored in the order's signature
                        // JSON, so later lookups work after exit or a restart. Status 2 is the
                        // only success status this class sets.
                        appPurchaseDataMap.put(mOrder.getOrderId(), InAppPurchaseDataStr);
                        appDataSignatureMap.put(mOrder.getOrderId(), inAppDataSignature);

                        try {
                            // 保存购买结果，以备后续使用
                            JSONObject rootJson = new JSONObject();
                            rootJson.put("inAppPurchaseData", InAppPurchaseDataStr);
                            rootJson.put("inAppDataSignature", inAppDataSignature);
                            mOrder.setSignature(rootJson.toString());
                        } catch (Exception e) {
                        }

                        mOrder.setOrderStatus(2);
                        sdk.checkOrderDone(mOrder);
                    } else {
                        savePayClientLog(null, "onActivityResult", "hwpaye_17", returnDesc, returnCode, mOrder);
                        if (mOrder != null) {
                            mOrder.setOrderStatus(3);
                            sdk.checkOrderDone(mOrder);
                        }
                    }
                    break;
                }
                // Same recovery as handlePurchaseIntentOnFailure: query owned purchases of
                // mOrder's price type. mOrder is not marked and stays set.
                case -1:
                case 60051:
                case 60005: {
                    obtainOwnedPurchases(getPriceType(mOrder));
                    break;
                }
                // Code 60000 sets status 11 and logs hwpay_cancel. The order is also removed from
                // the saved list, and mOrder is cleared only when it was in that list.
                case 60000: {
                    if (mOrder != null) {
                        mOrder.setOrderStatus(11);
                        sdk.checkOrderDone(mOrder);
                        savePayClientLog(null, "onActivityResult", "hwpay_cancel", returnDesc, returnCode, mOrder);
                        if (orderInfoList != null && orderInfoList.contains(mOrder)) {
                            orderInfoList.remove(mOrder);
                            saveOrderInfoListAsync();
                            mOrder = null;
                        }
                    }
                }
                break;
                // Any other code fails mOrder with status 3 without logging a step, and leaves
                // mOrder set.
                default: {
                    if (mOrder != null) {
                        mOrder.setOrderStatus(3);
                        sdk.checkOrderDone(mOrder);
                    }
                    break;
                }
            }
        }
    }
}
