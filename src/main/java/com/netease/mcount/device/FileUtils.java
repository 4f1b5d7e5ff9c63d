/*
 * File helpers for reading a stream into a string and writing a string to a file, creating missing
 * paths first. Writes flow `writeToPath` → `writeToFile` → `ensureFile` → `ensureDirectory`.
 * Errors are printed and reported as false or null rather than thrown.
 */
package com.netease.mcount.device;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class FileUtils {
    /**
     * Public and mutable, so assigning it changes the charset used by every later `readStream`
     * call.
     */
    public static String defaultCharset = "UTF-8";

    public static boolean ensureDirectory(File directory) {
        // Missing directories are created with all their parents. An existing path that is a plain
        // file gives false.
        return directory != null && (directory.exists() ? directory.isDirectory() : directory.mkdirs());
    }

    public static String readStream(InputStream is) {
        return readStreamWithCharset(is, defaultCharset);
    }

    /**
     * `readLine` drops line terminators, so `"a\nb"` comes back as `"ab"`. A null stream, an
     * unknown charset or a read error returns null.
     */
    public static String readStreamWithCharset(InputStream is, String charset) {
        if (is != null) {
            try {
                StringBuilder total = new StringBuilder();
                InputStreamReader inputStreamReader = new InputStreamReader(is, charset);
                BufferedReader r = new BufferedReader(inputStreamReader);
                while (true) {
                    String line = r.readLine();
                    if (line == null) {
                        break;
                    }
                    total.append(line);
                }
                is.close();
                return total.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e2) {
                e2.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Returns false silently for a null file or null content; only a failed `ensureFile` is
     * logged. `FileWriter` encodes with the platform default charset, not `defaultCharset`.
     */
    public static boolean writeToFile(File file, String content, boolean append) {
        if (file != null && content != null) {
            if (ensureFile(file)) {
                BufferedWriter out = null;
                try {
                    out = new BufferedWriter(new FileWriter(file, append));
                    out.write(content);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
            Log.e("FileIOUtils", "create file <" + file + "> failed.");
            return false;
        }
        return false;
    }

    /**
     * An existing directory at the path gives false. A missing file is created only after its
     * parent directory is ensured.
     */
    public static boolean ensureFile(File file) {
        if (file != null) {
            try {
                if (file.exists()) {
                    return file.isFile();
                }
                return ensureDirectory(file.getParentFile()) && file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Always overwrites, since `append` is false.
     */
    public static boolean writeToPath(String path, String content) {
        return writeToFile(new File(path), content, false);
    }
}
