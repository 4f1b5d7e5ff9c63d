package com.huawei.hms.api;

import android.app.Application;

/** Stands in for the HMS set-up call: HMS keeps the application it is handed. */
public class HuaweiMobileServicesUtil {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
        com.huawei.hms.core.HmsCore.context(app);
    }

    public static Application getApplication() {
        return application;
    }
}
