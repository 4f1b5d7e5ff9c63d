/*
 * Thin wrappers that log and then start an activity or run a content query, so these calls all go
 * through one logged path.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.netease.ntunisdk.modules.base.utils.LogModule;

/**
 * The one way the SDK starts activities and queries other apps' data, so each such access is logged
 * as a personal-info event.
 */
public class HookManager {
    private static final String TAG = "UniSDK HookManager";

    public static void init(Context context) {
        // Only logs the package name; the class keeps no state, so the other methods do not depend
        // on this call.
        LogModule.d(TAG, "init " + context.getPackageName());
    }

    public static void startActivity(Context context, Intent intent) {
        LogModule.d(TAG, "startActivity " + intent);
        // A non-Activity context cannot start an activity without NEW_TASK; the flag is added to
        // the caller's own intent object, which keeps it afterwards.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        LogModule.d(TAG, "startActivityForResult " + requestCode + " " + intent);
        // The result comes back to this activity's onActivityResult with the same requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static Cursor queryContentResolver(ContentResolver resolver, Uri uri, String[] projection,
                                              String selection, String[] selectionArgs, String sortOrder) {
        LogModule.d(TAG, "query " + uri);
        // The resolver's cursor is returned unchanged; the caller owns it and must close it.
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
