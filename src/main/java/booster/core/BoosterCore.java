/*
 * Static helpers that work with a separately installed booster app identified by
 * BOOSTER_PACKAGE_NAME. isInstalled gates boost and the synchronous checkBoosting. boost opens the
 * booster through a VIEW intent whose URI carries a gid, looking the gid up from the booster's
 * content provider when none is given. checkBoosting queries that provider for a row in the
 * boosting state and reports an int code, either directly or through a callback. navigateDownload
 * opens a store or site page chosen by a platform number. Most string constants come from
 * StringConstants.getString when the class is initialized.
 */
package booster.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import booster.api.CheckCallback;

public class BoosterCore {

    private static final String BOOSTER_LAUNCH_HASH = "";
    private static final String BOOSTER_PACKAGE_NAME = "";
    private static final String BOOSTER_PROVIDER_URI = "content://com.netease.uu.sdk.provider/games";
    private static final String OFFICIAL_SITE = "";
    private static final String URL_PREFIX = "uu-mobile://";

    /**
     * Computed once during class initialization, so every later call reuses the same strings.
     */
    private static final String GP_URL = StringConstants.getString(StringConstants.HTTPS___PLAY_GOOGLE_COM_STORE_APPS_DETAILS_ID_);
    private static final String MARKET_SCHEME = StringConstants.getString(StringConstants.MARKET___DETAILS_ID_);
    private static final String VENDING_PACKAGE_NAME = StringConstants.getString(StringConstants.COM_ANDROID_VENDING);

    private static final String TABLE_COLUMN_NAME = StringConstants.getString(StringConstants.NAME);
    private static final String TABLE_COLUMN_PKG = StringConstants.getString(StringConstants.PKG);
    private static final String TABLE_COLUMN_GID = StringConstants.getString(StringConstants.GID);
    private static final String TABLE_COLUMN_STATE = StringConstants.getString(StringConstants.STATE);
    private static final String STATE_BOOSTING = StringConstants.getString(StringConstants.BOOSTING);
    private static final String SCHEME_HOST = StringConstants.getString(StringConstants.ACCELERATE_GAME);
    private static final String PKG_PATH = StringConstants.getString(StringConstants._PKG_);
    private static final String GID_PATH = StringConstants.getString(StringConstants._GID_);

    private static final String LAUNCH_PACKAGE = StringConstants.getString(StringConstants.LAUNCH_PACKAGE);

    /**
     * Returns false when the booster is missing; returns true only when an activity resolves for
     * the intent and is started.
     */
    public static boolean boost(Activity activity, String gid) {
        if (isInstalled(activity)) {
            boolean success = false;

            if (TextUtils.isEmpty(gid)) {
                gid = gidFromPackageName(activity);
            }

            if (!TextUtils.isEmpty(gid)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The URI is prefix plus host, with gid added as an encoded query parameter.
                intent.setData(Uri.parse(URL_PREFIX + SCHEME_HOST).buildUpon()
                        .appendQueryParameter(TABLE_COLUMN_GID, gid)
                        .build());
                // Restricting the intent to the booster package keeps other apps from answering
                // the same scheme.
                intent.setPackage(BOOSTER_PACKAGE_NAME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Checking resolution first avoids the ActivityNotFoundException that
                // startActivity would throw.
                ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);

                if (resolveInfo != null) {
                    activity.startActivity(intent);
                    success = true;
                }
            } else {
                // Reached only after the provider lookup by this app's package also gave nothing.
                throw new IllegalArgumentException("gid is empty and lookup failed, make sure you provide a valid gid");
            }

            return success;
        } else {
            return false;
        }
    }

    /**
     * Codes: 0 when a matching row is in the boosting state, 1 when no row matches, 2 when the
     * booster or its provider is missing, 99 when the query fails.
     */
    public static int checkBoosting(Context context, String gid) {
        if (isInstalled(context)) {
            PackageManager pm = context.getPackageManager();
            // With no PackageManager the provider check is skipped and the query is tried anyway.
            if (pm != null) {
                ProviderInfo providerInfo = pm.resolveContentProvider(
                        Uri.parse(BOOSTER_PROVIDER_URI).getAuthority(),
                        0
                );

                if (providerInfo == null) {
                    return 2;
                }
            }

            String uri;
            // An empty gid queries by this app's package path; otherwise by the gid path.
            if (TextUtils.isEmpty(gid)) {
                uri = BOOSTER_PROVIDER_URI + PKG_PATH + context.getPackageName();
            } else {
                uri = BOOSTER_PROVIDER_URI + GID_PATH + gid;
            }

            try {
                ContentResolver contentResolver = context.getContentResolver();
                // try-with-resources closes the cursor; a null cursor is allowed and simply not
                // closed.
                try (Cursor cursor = contentResolver.query(Uri.parse(uri), new String[]{TABLE_COLUMN_NAME, TABLE_COLUMN_GID, TABLE_COLUMN_PKG, TABLE_COLUMN_STATE}, null, null, null)) {
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        do {
                            String name = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMN_NAME));
                            String nowGid = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMN_GID));
                            String nowPkgName = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMN_PKG));
                            String state = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMN_STATE));

                            // A row matches if gid is empty and the row's package is ours and
                            // boosting, or if gid equals the row's gid and it is boosting; e.g.
                            // gid "42" against a row with gid "42" and the boosting state returns
                            // 0.
                            if ((!TextUtils.isEmpty(gid) || !context.getPackageName().equals(nowPkgName) || !STATE_BOOSTING.equals(state))
                                    && (gid == null || !gid.equals(nowGid) || !STATE_BOOSTING.equals(state)))
                                continue;
                            return 0;
                        } while (cursor.moveToNext());
                        // Every row was checked without a match.
                        return 1;
                    } else {
                        return 1;
                    }
                }
            } catch (Throwable e) {
                return 99;
            }
        } else {
            return 2;
        }
    }

    /**
     * Starts a new thread per call; the result goes through the handler when one is given,
     * otherwise the callback runs on that worker thread.
     */
    public static void checkBoosting(Context context, String gid, CheckCallback callback, Handler handler) {
        Thread thread = new Thread(() -> {
            int result = checkBoosting(context, gid);
            if (callback != null) {
                if (handler != null) {
                    handler.post(() -> callback.onCheckBoosting(result));
                } else {
                    callback.onCheckBoosting(result);
                }
            }
        }, "uu_check_boosting");
        thread.start();
    }

    /**
     * Returns the gid of the first row for this app's package, or null for a null context, an
     * empty result or any error.
     */
    private static String gidFromPackageName(Context context) {
        if (context != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                try (Cursor cursor = contentResolver.query(Uri.parse(BOOSTER_PROVIDER_URI + PKG_PATH + context.getPackageName()), new String[]{TABLE_COLUMN_GID, TABLE_COLUMN_PKG}, null, null, null)) {
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMN_GID));
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which means false here;
     * other exceptions are not caught.
     */
    public static boolean isInstalled(Context context) {
        if (context != null) {
            try {
                context.getPackageManager().getPackageInfo(BOOSTER_PACKAGE_NAME, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isLaunchedFrom(Intent intent) {
        // A null intent counts as not launched from the booster.
        return intent != null && intent.hasExtra(BOOSTER_LAUNCH_HASH);
    }

    /**
     * Platform 2 opens the store URL in the store app, 1 the market scheme, 0 the official site;
     * any other value leaves the intent without data.
     */
    public static boolean navigateDownload(Activity activity, int platform) {
        boolean success = false;

        if (activity != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (platform == 2) {
                intent.setData(Uri.parse(GP_URL + ""));
                intent.setPackage(VENDING_PACKAGE_NAME);
            } else if (platform == 1) {
                intent.setData(Uri.parse(MARKET_SCHEME + ""));
            } else if (platform == 0) {
                intent.setData(Uri.parse(OFFICIAL_SITE));
            }

            // Returns true only if something resolves the intent and it was started.
            ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null) {
                activity.startActivity(intent);
                success = true;
            }
        }

        return success;
    }
}
