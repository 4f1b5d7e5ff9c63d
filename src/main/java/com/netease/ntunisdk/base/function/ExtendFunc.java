/*
 * Lets a module claim a methodId by passing the id and itself straight to
 * SdkMgr.registerExtendFunc; the class keeps no state of its own.
 */
package com.netease.ntunisdk.base.function;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

/**
 * The methodId registry: ntExtendFunc hands a registered methodId only to the module that claimed it.
 */
public class ExtendFunc {
    public static void register(String methodId, SdkBase module) {
        SdkMgr.registerExtendFunc(methodId, module);
    }
}
