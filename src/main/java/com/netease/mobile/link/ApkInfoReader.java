/*
 * Reads the package metadata, including activities, of an archive file through PackageManager, and
 * exposes a native check on a file. The static block loads the native library when the class is
 * first initialized.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * 通过PackageManager获取应用信息。
 */
public final class ApkInfoReader {

    /**
     * Stays null when PackageManager can't parse the archive or the lookup throws, because the
     * exception is only logged.
     */
    public PackageInfo packageInfo;

    static {
        // If the library can't be loaded, class initialization fails and neither the constructor
        // nor the native method can be used.
        System.loadLibrary("androidmainruns");
    }

    public ApkInfoReader(Context context, String filePath) {
        final PackageManager pm = context.getPackageManager();

        // 获取安装包文件的信息
        try {
            packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        } catch (Throwable e) {
            Logger2.printException(e);
        }
    }

    /**
     * 由native层实现的文件检查。
     */
    public static native boolean a(File file);

    /**
     * Returns the native result for the file unchanged.
     */
    public static boolean verifySignature(File file) {
        return a(file);
    }
}
