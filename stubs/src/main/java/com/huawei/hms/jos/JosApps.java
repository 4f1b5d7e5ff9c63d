package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.core.HmsCore;

/** Stands in for the JOS entry point. */
public class JosApps {
    public static JosAppsClient getJosAppsClient(Activity activity) {
        HmsCore.context(activity);
        return new JosAppsClient();
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient();
    }
}
