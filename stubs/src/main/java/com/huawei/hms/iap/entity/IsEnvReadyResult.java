package com.huawei.hms.iap.entity;

/** Stands in for the IAP IsEnvReadyResult. */
public class IsEnvReadyResult {
}
