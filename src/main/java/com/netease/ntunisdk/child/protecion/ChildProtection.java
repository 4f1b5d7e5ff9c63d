/*
 * Entry point for the child-protection check: check logs its inputs and starts a CheckTask thread
 * that queries the server and reports back through the CheckCallback, while getVersion returns a
 * fixed version string.
 */
package com.netease.ntunisdk.child.protecion;

import com.netease.ntunisdk.child.protecion.core.Logger;
import com.netease.ntunisdk.child.protecion.query.CheckTask;

public class ChildProtection {
    private static final String TAG = "ChildProtection";
    public static final String VERSION = "1.0.0";

    /**
     * 获取SDK版本
     *
     * @return SDK版本号
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * 未成年人保护功能检查
     *
     * @param gameId           二级渠道渠道沙盒id
     * @param userId           用户id
     * @param chlSdkJson       json格式的参数
     * @param childProtectionCallback CheckCallback
     */
    public void check(String gameId, String userId, String chlSdkJson, CheckCallback childProtectionCallback) {
        Logger.d(TAG, "start check");
        Logger.d(TAG, "start check:" + chlSdkJson+",jfGameId："+gameId);
        // Returns right away; the callback is called later from the CheckTask thread, not from the
        // caller's thread.
        new CheckTask(gameId,userId,chlSdkJson, childProtectionCallback).start();
    }
}
