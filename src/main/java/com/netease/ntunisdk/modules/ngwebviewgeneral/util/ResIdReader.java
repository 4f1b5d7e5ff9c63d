/*
 * Resolves a view id at run time through Resources.getIdentifier, searching the id type in the
 * context's own package.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;

/**
 * Looks a view id up by its name in the app's resources (0 when there is none).
 */
public class ResIdReader {
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
