package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/** Stands in for the update SDK's upgrade description. */
public class ApkUpgradeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
