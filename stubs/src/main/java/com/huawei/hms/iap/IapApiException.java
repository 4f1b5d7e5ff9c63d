package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

/** Stands in for the IAP failure (an ApiException with its Status). */
public class IapApiException extends ApiException {
    public IapApiException(Status status) {
        super(status);
    }
}
