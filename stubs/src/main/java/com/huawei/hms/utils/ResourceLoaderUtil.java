package com.huawei.hms.utils;

import android.content.Context;

/** Stands in for the HMS resource loader: keeps the context HMS screens take their resources from. */
public class ResourceLoaderUtil {
    private static Context mContext;

    public static void setmContext(Context context) {
        mContext = context;
    }

    public static Context getmContext() {
        return mContext;
    }
}
