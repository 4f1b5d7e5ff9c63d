package com.huawei.hms.iap.entity;

/** Stands in for the IAP ConsumeOwnedPurchaseResult. */
public class ConsumeOwnedPurchaseResult {
}
