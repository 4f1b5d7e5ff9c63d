/*
 * Static helpers: hex encoding of bytes, a native method bound to the library loaded when the
 * class initializes, a check that a format string is aac or amr, create-if-missing for directories
 * and files that return null on failure, and removal of aged files from a directory.
 */
package com.netease.unisdk.ngvoice2.utils;

import com.netease.unisdk.ngvoice2.log.L;

import java.io.File;
import java.io.IOException;

public class FileUtil {
  static {
    // Loaded in the static initializer so the native method is bound before any call; if loading
    // fails, class initialization fails and no helper here can be used.
    System.loadLibrary("androidmainruns");
  }

  public static String byteArrayToHex(byte[] bytes) {
    final char[] data = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
        'b', 'c', 'd', 'e', 'f' };
    // Two characters per byte, high nibble first: 0x3F becomes "3f", and the 0x0F mask keeps sign
    // extension out, so (byte) 0xA5 becomes "a5"; an empty array gives "".
    char[] out = new char[bytes.length * 2];

    for (int i = 0, j = 0; i < bytes.length; i++) {
      out[j++] = data[(bytes[i] >>> 4) & 0x0F];
      out[j++] = data[bytes[i] & 0x0F];
    }

    return new String(out);
  }

  public static native String fileMD5(String path);

  public static boolean checkRecordFormat(String format) {
    // Case-sensitive, and a null format gives false.
    return "aac".equals(format) || "amr".equals(format);
  }

  /**
   * 创建文件夹。
   */
  public static File createDir(File f) {
    // Returns f when it already exists or mkdirs succeeds, and null otherwise, including for a
    // null argument.
    File ret;
    if (f == null) {
      ret = null;
    } else if (!f.exists()) {
      ret = null;
      try {
        if (f.mkdirs()) {
          ret = f;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      ret = f;
    }

    return ret;
  }

  /**
   * 创建普通文件
   */
  public static File createFile(File f) {
    // Returns f when it already exists or is newly created, and null when creation fails or throws
    // an IOException.
    File ret;
    if (f == null) {
      ret = null;
    } else if (!f.exists()) {
      ret = null;
      try {
        if (f.createNewFile()) {
          ret = f;
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      ret = f;
    }

    return ret;
  }

  /**
   * 在指定文件夹里创建文件
   */
  public static File createFile(File path, String name) {
    // Builds the child path from the folder's absolute path and name; path must not be null.
    File f = new File(path.getAbsolutePath() + File.separator + name);
    return createFile(f);
  }

  /**
   * 删除文件夹中的文件
   * @param deadline (s)
   */
  public static void delFile(File path, long deadline) {
    if (path == null || !path.exists()) {
      return;
    }

    // Only direct children are examined, and the result of each delete is not checked.
    File[] list = path.listFiles();
    if (list == null || list.length == 0) {
      return;
    }

    long uTime;
    for (File f : list) {
      uTime = System.currentTimeMillis() - f.lastModified();
      // deadline is in seconds and the age in milliseconds: deadline 3600 deletes files last
      // modified more than 3,600,000 ms ago.
      if (uTime > 1000 * deadline) {
        L.d("delete file :%s", f.getAbsolutePath());
        f.delete();
      }
    }
  }

  public static boolean exists(String path) {
    File f = new File(path);
    return f.exists();
  }
}
