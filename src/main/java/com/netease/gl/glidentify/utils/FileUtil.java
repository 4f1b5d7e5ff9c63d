/*
 * Static helpers for files under the app cache directory and external storage: building cache and
 * video paths, copying streams, bitmaps, bytes and strings into files, reading files back into
 * bytes or text, deleting files and directory trees, and summing folder sizes. The video helpers
 * build on getCachePath with the context held by GLIdentifyProfile, so GLIdentifyProfile.init must
 * run first. Tree deletion walks an explicit stack through deleteDictionaryInternal instead of
 * recursing, while the size helpers recurse. Write helpers report failure by returning false and
 * logging, not by throwing; fileToByte is the exception and throws IOException.
 */
package com.netease.gl.glidentify.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.netease.gl.glidentify.video.utils.DLog;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;

public class FileUtil {

    public static final String TAG      = "FileUtil";

    /**
     * Subdirectory name under the app cache directory that holds recorded videos.
     */
    private static String VIDEO_PATH = "idSDkVideo";

    /**
     * Gives video file names one-second resolution, so two getVideoPath calls within the same
     * second return the same path.
     */
    private static final DateFormat FORMAT_FILENAME = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());

    public static String cache(Context context, String path) {
        // A null or empty name falls back to the "temp" subdirectory.
        if (TextUtils.isEmpty(path)) {
            path = "temp";
        }
        File file = new File(context.getCacheDir().getPath() + "/" + path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Unlike getCachePath, the returned path ends with "/", so callers can append a file name
        // directly.
        return file.getAbsolutePath() + "/";
    }

    public static void cleanVideo(){
        try{
            // Deletes every entry inside the video directory but keeps the directory itself; any
            // exception is printed and stops the rest of the loop.
            File dir = new File(getVideoDir());
            File[] files = dir.listFiles();
            if(files != null && files.length > 0){
                for(int i=0;i<files.length;i++){
                    deleteFileOrDictionary(files[i]);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static boolean copyFile(File src, File dest) {
        boolean rst = false;

        try {
            // A missing source raises FileNotFoundException, which is an IOException, so the
            // method returns false; the input stream is closed here because
            // copyToFile(InputStream, File) leaves closing to its caller.
            InputStream is = new FileInputStream(src);
            try {
                rst = copyToFile(is, dest);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rst;
    }

    public static boolean copyToFile(Bitmap bitmap, File destFile) {
        // Defaults to quality 75 and, through the next overload, to PNG.
        int quality = 75;
        return copyToFile(bitmap, destFile, quality);
    }

    public static boolean copyToFile(Bitmap bitmap, File destFile, int quality) {
        return copyToFile(bitmap, destFile, Bitmap.CompressFormat.PNG, quality);
    }

    public static boolean copyToFile(Bitmap bitmap, File destFile, final Bitmap.CompressFormat format, int quality) {
        boolean result = false;
        // A null or recycled bitmap is skipped and the method returns false without touching
        // destFile.
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                if (destFile.exists()) {
                    destFile.delete();
                }
                // Missing parent directories are created so that opening the output stream does
                // not fail with FileNotFoundException.
                File parentFile = new File(destFile.getParent());
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                final FileOutputStream fo = new FileOutputStream(destFile);
                try {
                    bitmap.compress(format, quality, fo);
                } finally {
                    // The flush and fsync run in finally, so the bytes reach the disk before
                    // close; a failed sync is ignored and does not change the result.
                    fo.flush();
                    try {
                        fo.getFD().sync();
                    } catch (IOException ignored) {
                    }
                    fo.close();
                }
                result = true;
            } catch (IOException e) {
                DLog.e(TAG, "Bitmap", e);
            }
        }
        return result;
    }

    /**
     * Reads until read returns -1 and does not close is, so the caller owns the input stream;
     * unlike the bitmap overload, it does not create parent directories.
     */
    public static boolean copyToFile(InputStream is, File destFile) {
        boolean result = false;
        try {
            // Deleting first means the copy replaces the old contents rather than leaving a longer
            // old tail behind.
            if (destFile.exists()) {
                destFile.delete();
            }
            FileOutputStream os = new FileOutputStream(destFile);
            try {
                byte[] buf = new byte[4096];
                int len;
                while ((len = is.read(buf)) >= 0) {
                    os.write(buf, 0, len);
                }
            } finally {
                os.flush();
                try {
                    os.getFD().sync();
                } catch (IOException ignored) {
                }
                os.close();
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean copyToFile(String data, File destFile) {
        boolean result = false;
        // A null or empty string writes nothing and returns false.
        if (!TextUtils.isEmpty(data)) {
            File parentFile = destFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            try {
                // FileWriter is opened in append mode, so repeated calls add to the end of the
                // file; writeStringToFile is the overwriting counterpart.
                BufferedWriter writer = new BufferedWriter(new FileWriter(destFile.getPath(), true));
                writer.write(data);
                writer.flush();
                writer.close();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean copyToFile(byte[] data, File destFile) {
        boolean result = false;
        // A zero-length array still recreates destFile as an empty file and returns true.
        if (data != null) {
            try {
                if (destFile.exists()) {
                    destFile.delete();
                }
                destFile.createNewFile();
                FileOutputStream fo = new FileOutputStream(destFile);
                try {
                    fo.write(data);
                } finally {
                    fo.flush();
                    try {
                        fo.getFD().sync();
                    } catch (IOException ignored) {
                    }
                    fo.close();
                }
                result = true;
            } catch (IOException e) {
                DLog.e(TAG, "byte[]", e);
            }
        }
        return result;
    }

    /**
     * With flag false, path is deleted only when it is already empty, because File.delete refuses
     * non-empty directories. With flag true, the tree is removed depth-first, and every child
     * whose absolute path is in list is neither deleted nor entered; its ancestors then stay
     * because they are not empty.
     */
    public static void deleteDictionary(File path, boolean flag, HashSet<String> list) {
        if (path.isDirectory()) {
            if (flag) {
                LinkedList<File> lstFiles = new LinkedList<File>();
                HashSet<String> setBackup = new HashSet<String>();
                // lstFiles is a stack of directories, and setBackup marks those whose children
                // were already processed. Example for root/a/f.txt: root is marked and a is
                // pushed; a is marked and f.txt deleted; a is seen again, popped and deleted; then
                // root is popped and deleted.
                lstFiles.push(path);
                boolean result = true;
                do {
                    File file = lstFiles.peek();
                    String key = file.getAbsolutePath();
                    if (setBackup.contains(key)) {
                        // 该节点已经搜索完成
                        lstFiles.pop();
                        setBackup.remove(key);
                        file.delete();
                    } else {
                        setBackup.add(key);
                        result = deleteDictionaryInternal(lstFiles, file, list);
                    }
                } while (result && !lstFiles.isEmpty());
            } else {
                try {
                    path.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same traversal as the overload above, with no exclusion list, but returns whether the
     * directory is gone. A non-directory argument returns false.
     */
    public static boolean deleteDictionary(File path, boolean flag) {
        boolean result = false;
        if (path.isDirectory()) {
            if (!flag) {
                try {
                    result = path.delete();
                } catch (Exception e) {
                    result = false;
                }
            } else {
                LinkedList<File> lstFiles = new LinkedList<File>();
                HashSet<String> setBackup = new HashSet<String>();
                lstFiles.push(path);
                do {
                    File file = lstFiles.peek();
                    String key = file.getAbsolutePath();
                    if (setBackup.contains(key)) {
                        // 该节点已经搜索完成
                        lstFiles.pop();
                        setBackup.remove(key);
                        file.delete();
                    } else {
                        setBackup.add(key);
                        result = deleteDictionaryInternal(lstFiles, file, null);
                    }
                } while (result && !lstFiles.isEmpty());
                // Individual deletes are not checked, so success is decided by whether path still
                // exists after the walk.
                if (result && path.exists()) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Handles one directory for the stack walk: it pushes each subdirectory for a later visit and
     * deletes each plain file at once. It returns false only when a delete throws. A false return
     * value from delete is ignored, and an unreadable directory whose listFiles gives null counts
     * as done.
     */
    private final static boolean deleteDictionaryInternal(LinkedList<File> lstFiles, File file, HashSet<String> list) {
        boolean result = false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (list != null && list.contains(child.getAbsolutePath())) {
                    continue;
                }
                if (child.isDirectory()) {
                    lstFiles.push(child);
                } else {
                    try {
                        child.delete();
                    } catch (Exception e) {
                        return result;
                    }
                }
            }
        }
        result = true;
        return result;
    }

    public static void deleteFile(String path) {
        try {
            // The existence check means a missing or empty path does nothing rather than reaching
            // deleteFile(File).
            if (!TextUtils.isEmpty(path) && isFileExists(path)) {
                File file = new File(path);
                deleteFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean deleteFile(File file) {
        // Only regular files are deleted; a directory or a missing path returns false.
        if (file.isFile()) {
            try {
                boolean result = file.delete();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean deleteFileOrDictionary(File path) {
        if (path != null) {
            // Directories go through the recursive deleteDictionary, plain files through
            // deleteFile, and null is ignored.
            if (path.isDirectory()) {
                deleteDictionary(path, true);
            } else if (path.isFile()) {
                deleteFile(path);
            }
        }
        return false;
    }

    /**
     * 判断SD卡是否被挂载
     */
    private static boolean ensure() {
        // Counts external storage as usable when it is mounted or when the primary external
        // storage is built in (not removable), whatever its current state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable();
    }

    public static boolean externalStorageAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static byte[] fileToByte(String filenamestring) throws IOException {
        File file = new File(filenamestring);
        long length = file.length();
        // Files longer than Integer.MAX_VALUE bytes cannot fit in a Java array, so null is
        // returned instead.
        if (length > Integer.MAX_VALUE) {
            System.out.println("file too big...");
            return null;
        }
        FileInputStream fi = new FileInputStream(file);
        byte[] buffer = new byte[(int) length];
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than asked. For example, a 10-byte file may arrive as 6 and
        // then 4 bytes, with offset moving 0, 6, 10. The loop also ends at end of stream.
        while (offset < buffer.length
                && (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
            offset += numRead;
        }
        // 确保所有数据均被读取
        if (offset != buffer.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }
        fi.close();
        return buffer;
    }

    public static long getAvailableExternalStorageSize() {
        long l = -1;
        // Returns -1 when external storage is not mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize;
            long blockCount;
            // API 18 added the long-returning StatFs methods; older versions widen the int values
            // before multiplying to avoid int overflow. Example: 4096-byte blocks times 1,000,000
            // available blocks gives 4,096,000,000 bytes.
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = sf.getBlockSizeLong();
                blockCount = sf.getAvailableBlocksLong();
            } else {
                blockSize = (long) sf.getBlockSize();
                blockCount = (long) sf.getAvailableBlocks();
            }
            l = blockSize * blockCount;
        }
        return l;
    }

    public static String getCachePath(Context context, String name) {
        String path = "";
        if (context == null) {
            // A null context yields "", so getTestPath then returns just "/" and getVideoDir
            // returns "".
            return path;
        }
        path = context.getCacheDir().getAbsolutePath() + File.separator + name;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static String getExtensionName(String fileName) {
        // Returns the text after the last dot. For example, "a.tar.gz" gives "gz", while "name."
        // or a name with no dot gives "".
        if ((fileName != null) && (fileName.length() > 0)) {
            int dot = fileName.lastIndexOf('.');
            if ((dot > -1) && (dot < (fileName.length() - 1))) {
                return fileName.substring(dot + 1);
            }
        }
        return "";
    }

    public static String getFileContent(File file) {
        String result = null;
        // Only regular files of at most 5 MB (5,242,880 bytes) are read; larger, missing or
        // non-file inputs return null, and the bytes are decoded with the platform default
        // charset.
        if (file != null && file.isFile() && file.length() <= 1024 * 1024 * 5l) {
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                InputStream is = new FileInputStream(file);
                try {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = is.read(buf)) >= 0) {
                        bo.write(buf, 0, len);
                    }
                    result = new String(bo.toByteArray());
                } finally {
                    is.close();
                    bo.close();
                }
            } catch (Exception e) {
                DLog.e(TAG, "", e);
                result = null;
            }
        }

        return result;
    }

    public static String getFileContentFromRaw(Context context, int resId) {
        String result = null;
        // Non-positive resource ids return null without any resource lookup; any read failure is
        // logged and also yields null.
        if (resId > 0) {
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                InputStream is = context.getResources().openRawResource(resId);
                try {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = is.read(buf)) >= 0) {
                        bo.write(buf, 0, len);
                    }
                    result = new String(bo.toByteArray());
                } finally {
                    is.close();
                    bo.close();
                }
            } catch (Exception e) {
                DLog.e(TAG, "", e);
                result = null;
            }
        }

        return result;
    }

    public static String getFileNameFromPath(String path) {
        String fileName = path;
        // Returns the part after the last "/". "/a/b.txt" gives "b.txt", while "/a/" (trailing
        // slash) and null are returned unchanged.
        if ((path != null) && (path.length() > 0)) {
            int sep = path.lastIndexOf('/');
            if ((sep > -1) && (sep < (path.length() - 1))) {
                fileName = path.substring(sep + 1);
            }
        }
        return fileName;
    }

    public static String getFileNameNoEx(String filename) {
        // Cuts at the last dot. "a.b.c" gives "a.b", ".hidden" gives "", and a name with no dot is
        // returned unchanged.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    public static long getFileSize(String path) {
        // An empty path or a missing file both report size 0.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.length();
        }
        return 0;
    }

    /**
     * Recursively sums file lengths in bytes. Any exception is printed, and the sum gathered so
     * far is returned.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        size = size + getFolderSize(fileList[i]);
                    } else {
                        size = size + fileList[i].length();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Same byte sum as getFolderSize, but accepts null by returning 0 and lets exceptions
     * propagate.
     */
    public static long getFolderSizeBit(File file) {
        long size = 0;
        if (file != null) {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (File file1 : fileList) {
                    if (file1.isDirectory()) {
                        size = size + getFolderSizeBit(file1);
                    } else {
                        size = size + file1.length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * 获取文件夹大小 单位：M
     */
    public static double getFolderSizeMB(File file) {
        // Converts bytes to MB and rounds to one decimal place. For example, 1,572,864 bytes gives
        // 1.5, and 1,100,000 bytes gives 1.049, which rounds as 10.49 to 10 and returns 1.0.
        double fileSize = getFolderSizeBit(file) / (1024d * 1024d);
        long round = Math.round(fileSize * 10);
        return round / 10d;
    }

    public static String getTestPath() {
        // Depends on GLIdentifyProfile.init having set the context; the path ends with "/".
        return getCachePath(GLIdentifyProfile.getContext(), "test") + "/";
    }

    public static String getVideoDir() {
        return getCachePath(GLIdentifyProfile.getContext(), VIDEO_PATH);
    }

    public static String getVideoPath() {
        // Builds <videoDir>/<yyyy-MM-dd_HH-mm-ss>.mp4; the directory is created by getCachePath,
        // but the file itself is not.
        return getVideoDir() + File.separator + FORMAT_FILENAME.format(new Date()) + ".mp4";
    }

    /**
     * Applies the same rule as getExtensionName (a dot that is not the last character), but has no
     * null check, so a null name throws NullPointerException.
     */
    public static boolean hasExtentsion(String fileName) {
        boolean hasExtentsion = false;
        int dot = fileName.lastIndexOf('.');
        if ((dot > -1) && (dot < (fileName.length() - 1))) {
            hasExtentsion = true;
        }
        return hasExtentsion;
    }

    public static boolean isFileExists(String fileName) {
        boolean result = false;
        try {
            // A null name makes the File constructor throw NullPointerException, which is
            // swallowed and reported as false.
            File file = new File(fileName);
            if (file.exists()) {
                result = true;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void mkdirs(String filename) {
        File file = new File(filename);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Accepts null and only prints close errors, so it can be used in finally blocks without
     * further handling.
     */
    public static void saveClose(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveClose(OutputStream os) {
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String webView(Context context) {
        return cache(context, "webview");
    }

    public static boolean writeStringToFile(String str, File destFile) {
        boolean result = false;

        if (!TextUtils.isEmpty(str)) {
            File parentFile = destFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            try {
                // Opened without append, so existing contents are replaced; a null or empty str
                // leaves the file untouched and returns false.
                BufferedWriter writer = new BufferedWriter(new FileWriter(destFile.getPath()));
                writer.write(str);
                writer.flush();
                writer.close();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
