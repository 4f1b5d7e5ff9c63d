package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.core.HmsCore;

/** Stands in for the JOS client: init needs the app id from the AGConnect config and a network. */
public class JosAppsClient {
    public Task<Void> init(AppParams params) {
        ApiException failure = HmsCore.initGame();
        return failure == null ? Task.<Void>fromResult(null) : Task.<Void>fromException(failure);
    }
}
