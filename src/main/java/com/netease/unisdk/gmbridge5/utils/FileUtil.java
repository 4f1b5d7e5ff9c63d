/*
 * Reads whole files or assets into memory through readAll. The helpers report failure as null or
 * false instead of throwing, except unZipFolder, which throws. Every stream is closed by
 * try-with-resources.
 */
package com.netease.unisdk.gmbridge5.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the GM bridge: the token cache file, the string assets and their zip.
 */
public class FileUtil {
    public static String readFile(String path, String charset) {
        try (InputStream in = new FileInputStream(path)) {
            return new String(readAll(in), charset);
        } catch (IOException e) {
            // Also reached when the file is missing or the charset name is unknown.
            return null;
        }
    }

    public static boolean writeFile(String path, String content, boolean append) {
        try (OutputStream out = new FileOutputStream(path, append)) {
            // Always writes UTF-8, whatever charset readFile is later given. append adds to the
            // end instead of replacing.
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String readAssetsFileAsString(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyFileFromAssets(Context context, String assetName, String dest) {
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(dest)) {
            out.write(readAll(in));
            return true;
        } catch (IOException e) {
            // Removes a partial copy. If the asset itself fails to open, any existing file at dest
            // is deleted too.
            new File(dest).delete();
            return false;
        }
    }

    /** Entries that would land outside dir are refused. */
    public static void unZipFolder(String zipFile, String dir) throws Exception {
        // Canonical paths resolve .. and links, so an entry such as ../x lands outside root and is
        // refused before anything of it is written. Entries extracted earlier stay on disk.
        File root = new File(dir).getCanonicalFile();
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry entry; (entry = zin.getNextEntry()) != null; ) {
                File out = new File(root, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are created even when the zip has no directory entry for
                    // them.
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        // readAll on the ZipInputStream stops at the end of the current entry, not
                        // at the end of the archive.
                        os.write(readAll(zin));
                    }
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read returns -1 and holds the whole content in memory.
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
