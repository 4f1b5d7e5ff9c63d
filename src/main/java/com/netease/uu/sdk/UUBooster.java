/*
 * Static facade over a booster app. Each public method first logs a named event through Analysis
 * with UUFCount.sLogEventCallback, then delegates to the matching BoosterCore call and returns its
 * result unchanged. The private string constants are resolved through StringConstants.getString
 * when the class initializes, so a failure there surfaces on the class's first use.
 */
package com.netease.uu.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Pair;

import booster.core.Analysis;
import booster.core.BoosterCore;

/**
 * UU加速器SDK
 */
public class UUBooster {

    /**
     * Resolved once, in declaration order, during class initialization.
     */
    private static final String UU_PACKAGE_NAME = StringConstants.getString(StringConstants.COM_NETEASE_UU);
    private static final String UU_PROVIDER_URI = StringConstants.getString(StringConstants.UU_PROVIDER_URI_KEY);
    private static final String GP_URL = StringConstants.getString(StringConstants.GP_URL_KEY);
    private static final String OFFICIAL_SITE = StringConstants.getString(StringConstants.OFFICIAL_SITE_KEY);
    private static final String MARKET_SCHEME = StringConstants.getString(StringConstants.MARKET_SCHEME_KEY);
    private static final String VENDING_PACKAGE_NAME = StringConstants.getString(StringConstants.COM_ANDROID_VENDING);

    private static final String TABLE_COLUMN_NAME = StringConstants.getString(StringConstants.NAME);
    private static final String TABLE_COLUMN_PKG = StringConstants.getString(StringConstants.PKG);
    private static final String TABLE_COLUMN_GID = StringConstants.getString(StringConstants.GID);
    private static final String TABLE_COLUMN_STATE = StringConstants.getString(StringConstants.STATE);

    private static final String STATE_BOOSTING = StringConstants.getString(StringConstants.BOOSTING);

    private static final String UU_LAUNCH_HASH = StringConstants.getString(StringConstants.UU_LAUNCH_HASH_KEY);

    private static final String URL_PREFIX = StringConstants.getString(StringConstants.URL_PREFIX_KEY);

    private static final String SCHEME_HOST = StringConstants.getString(StringConstants.ACCELERATE_GAME);

    private static final String PKG_PATH = StringConstants.getString(StringConstants.PKG_PATH_KEY);
    private static final String GID_PATH = StringConstants.getString(StringConstants.GID_PATH_KEY);

    private static final String LAUNCH_PACKAGE = StringConstants.getString(StringConstants.LAUNCH_PACKAGE);

    /**
     * 下载场景
     */
    public @interface DownloadScene {
        /**
         * 引导到UU加速器官网
         */
        int OFFICIAL_SITE = 0;
        /**
         * 引导到当前的渠道
         */
        int CURRENT_CHANNEL = 1;
        /**
         * 引导到Google Play
         */
        int GOOGLE_PLAY = 2;
    }

    /**
     * Receives the result of the asynchronous checkBoosting overload; values follow CheckResult.
     */
    public interface CheckCallback {
        void onCheckBoosting(@CheckResult int result);
    }

    public @interface CheckResult {
        /**
         * 游戏正在加速中
         */
        int CHECK_RESULT_BOOSTING = 0;
        /**
         * 游戏未在加速中
         */
        int CHECK_RESULT_NOT_BOOSTING = 1;
        /**
         * UU不支持加速SDK调用者
         */
        int CHECK_RESULT_NOT_SUPPORTED = 2;
        /**
         * 未知错误
         */
        int CHECK_RESULT_UNKNOWN_ERROR = 99;
    }

    /**
     * 导航下载UU加速器
     *
     * @param scene 传入{@link DownloadScene}中定义的值
     * @return 是否跳转成功
     */
    public static boolean navigateDownloadUU(Activity activity, @DownloadScene int scene) {
        // The scene is logged before delegating, so the event is recorded even when navigation
        // then fails.
        Analysis.getInstance(activity).logEvent(UUFCount.sLogEventCallback, "download_booster", new Pair<>("scene", scene));
        return BoosterCore.navigateDownload(activity, scene);
    }

    /**
     * 检测UU是否正在给游戏加速
     *
     * @param packageName 待检测的游戏Package Name
     * @return 检测结果，参考{@link CheckResult}
     */
    public static @CheckResult int checkBoosting(Context context, String packageName) {
        // Synchronous variant: the CheckResult value comes straight back from BoosterCore.
        Analysis.getInstance(context).logEvent(UUFCount.sLogEventCallback, "check_boosting", new Pair<>("", packageName));
        return BoosterCore.checkBoosting(context, packageName);
    }

    /**
     * 检测UU是否正在给游戏加速，结果通过回调返回
     *
     * @param packageName 待检测的游戏Package Name
     * @param callback 检测结果回调，{@link CheckResult} result，参考{@link CheckResult}
     * @param callbackHandler 检测结果的回调Handler的线程
     */
    public static void checkBoosting(final Context context, String packageName,
            final CheckCallback callback, Handler callbackHandler) {
        Analysis.getInstance(context).logEvent(UUFCount.sLogEventCallback, "check_boosting", new Pair<>("", packageName));
        // A null callback is tolerated, since the lambda checks it, and the check still runs.
        // callbackHandler is handed to BoosterCore to choose where the result is delivered.
        BoosterCore.checkBoosting(context, packageName, result -> {
            if (callback != null) {
                callback.onCheckBoosting(result);
            }
        }, callbackHandler);
    }

    /**
     * 启动游戏加速
     * @param packageName 游戏Package Name
     * @return 是否成功
     */
    public static boolean boost(Activity activity, String packageName) {
        // The package name is logged first, then BoosterCore's success flag is returned.
        Analysis.getInstance(activity).logEvent(UUFCount.sLogEventCallback, "boost", new Pair<>("", packageName));
        return BoosterCore.boost(activity, packageName);
    }

    /**
     * 判断进程是否从UU加速器启动
     *
     * @param intent 当前Activity的{@link Activity#getIntent()} 或 {@link Activity#onNewIntent(Intent)} 
     * @return 是否从UU加速器启动
     */
    public static boolean isLaunchedFromUU(Intent intent) {
        // Passes a null Context to Analysis.getInstance, because this method receives only an
        // Intent.
        Analysis.getInstance(null).logEvent(UUFCount.sLogEventCallback, "check_launch");
        return BoosterCore.isLaunchedFrom(intent);
    }

    /**
     * 判断UU加速器在设备中是否安装
     *
     * @param context SDK调用者Context
     * @return UU是否已安装
     */
    public static boolean isUUInstalled(Context context) {
        Analysis.getInstance(context).logEvent(UUFCount.sLogEventCallback, "check_install");
        // The install check itself is done by BoosterCore.isInstalled.
        return BoosterCore.isInstalled(context);
    }
}
