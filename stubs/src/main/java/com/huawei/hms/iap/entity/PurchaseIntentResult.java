package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

/** Stands in for the IAP purchase answer: a status whose resolution opens the cashier. */
public class PurchaseIntentResult {
    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
