/*
 * Checks that a path names an existing regular file, and makes a directory with its parents unless
 * one is already there.
 */
package com.netease.cc.videoedit.ffmpeg;

import java.io.File;

public class FileUtil {
    public static boolean checkFileExist(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    public static boolean ensureDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
