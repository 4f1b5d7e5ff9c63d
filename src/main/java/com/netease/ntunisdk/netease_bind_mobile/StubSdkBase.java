/*
 * Fills SdkBase's login, account and order hooks with no-ops and empty strings, so a subclass
 * implements only what it adds.
 */
package com.netease.ntunisdk.netease_bind_mobile;

import android.content.Context;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

/**
 * The base of a second-channel module that has no login, pay or account of its own.
 */
public abstract class StubSdkBase extends SdkBase {
    public StubSdkBase(Context context) {
        super(context);
    }

    /**
     * Does nothing and reports no result to any listener.
     */
    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    /**
     * Empty rather than null, so callers can compare or concatenate without a null check.
     */
    @Override
    public String getLoginUid() {
        return "";
    }

    @Override
    public String getLoginSession() {
        return "";
    }
}
