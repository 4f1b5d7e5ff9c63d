/*
 * Builds folder and file paths for stored data. The secure choice uses the app's external cache
 * directory, or its internal files directory when that is absent or not writable; the other uses
 * noah/game/preference under shared external storage. Folder names are appended each with a
 * trailing separator, so a parent path always ends in a separator and a file name is simply
 * appended.
 */
package com.netease.ntunisdk.core.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class ExtraFilePath {

    public static boolean createPath(Context context, String[] folders, boolean isSecure) {
        String path = getParent(context, folders, isSecure);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // True when the folder already exists or was just created.
            return file.exists() || file.mkdirs();
        } else {
            return false;
        }
    }

    public static String getFilename(Context context, String filename, boolean isSecure) {
        return getFilename(context, null, filename, isSecure);
    }

    public static String getFilename(Context context, String[] folders, String filename, boolean isSecure) {
        return getParent(context, folders, isSecure) + filename;
    }

    /**
     * Null context gives null. Example: non-secure with folders {"ab"} gives <external
     * storage>/noah/game/preference/ab/.
     */
    public static String getParent(Context context, String[] folders, boolean isSecure) {
        if (context == null) {
            return null;
        }

        StringBuilder sb;
        if (isSecure) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir == null || !externalCacheDir.canWrite()) {
                externalCacheDir = context.getFilesDir();
            }
            sb = new StringBuilder(externalCacheDir.getAbsolutePath());
        } else {
            //The path to save game preference(External)
            String storagePath = Environment.getExternalStorageDirectory().getPath();
            // An empty storage path is replaced by /sdcard.
            if (storagePath.equals("")) {
                //fallback value
                storagePath = "/sdcard";
            }
            sb = new StringBuilder(storagePath);
            sb.append(File.separator).append("noah").append(File.separator)
                    .append("game").append(File.separator)
                    .append("preference");
        }

        sb.append(File.separator);
        if (folders != null) {
            for (String s : folders) {
                sb.append(s).append(File.separator);
            }
        }

        return sb.toString();
    }
}
