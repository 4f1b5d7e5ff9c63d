/*
 * The external folder is accepted only if it is non-null, FileUtil.createDir returns non-null for
 * it, and it has at least minFree usable bytes. Otherwise the result of createDir on the internal
 * folder is returned.
 */
package com.netease.unisdk.ngvoice2.utils;

import android.content.Context;

import java.io.File;

/**
 * Picks the folder for voice files: the app's external files folder when it has minFree bytes
 * free, else the internal one.
 */
public class StorageUtil {
    public static File getFileDir(Context context, long minFree) {
        File external = context.getExternalFilesDir("ngvoice");
        // The checks short-circuit in order: a missing external folder is never created or
        // measured. For example, minFree 0 accepts any external folder that createDir accepts.
        if (external != null && FileUtil.createDir(external) != null && external.getUsableSpace() >= minFree) {
            return external;
        }
        return FileUtil.createDir(new File(context.getFilesDir(), "ngvoice"));
    }
}
