/*
 * Extracts a zip archive into a directory and builds archives from one or more file or directory
 * paths, using java.util.zip streams. Extraction compares each entry's canonical path with the
 * target directory and skips any entry that would land outside it. Archiving walks directories
 * recursively and stores each file under its bare name.
 */
package com.netease.gl.glidentify.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    public static void unZip(String src, String target) throws Exception {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(src)));
        ZipEntry entry;
        try {
            // 目标目录的规范路径，用于拦截跳出目标目录的条目
            String targetPath = new File(target).getCanonicalPath() + File.separator;
            while ((entry = zis.getNextEntry()) != null) {
                String zipName = entry.getName();

                if (entry.isDirectory()) {
                    // Directory entry names end with a separator, which is dropped before the
                    // folder path is built; e.g. "img/" becomes "img".
                    zipName = zipName.substring(0, zipName.length() - 1);
                    File folder = new File(target + File.separator + zipName);
                    // Appending the separator lets the target directory itself and its children
                    // pass, while a sibling such as "target2" fails the prefix test.
                    if (!(folder.getCanonicalPath() + File.separator).startsWith(targetPath)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File zipFile = new File(target + File.separator + zipName);
                    if (!zipFile.getCanonicalPath().startsWith(targetPath)) {
                        continue;
                    }

                    // Creates any missing parent folders, so a file entry can be written even when
                    // the archive has no entry for its directory.
                    if (!zipFile.getParentFile().exists()) {
                        zipFile.getParentFile().mkdirs();
                    }

                    zipFile.createNewFile();
                    // 获取文件的输出流
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(zipFile));
                    // 读取（字节）字节到缓冲区
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one entry.
                    while ((len = zis.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                        bos.flush();
                    }
                    bos.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Creates or overwrites the target file, then finishes the last entry and closes the archive.
     */
    public static void zip(String source, String target) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)));
        zipFiles(source, zos);
        zos.finish();
        zos.close();
    }

    /**
     * Writes every path into a single archive in iteration order. Two files with the same name
     * anywhere in the inputs produce a duplicate entry, which ZipOutputStream rejects with a
     * ZipException.
     */
    public static void zip(Collection<String> source, String target) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)));
        for (String s : source) {
            zipFiles(s, zos);
        }
        zos.finish();
        zos.close();
    }

    private static void zipFiles(String resPath, ZipOutputStream zos) throws Exception {
        if (null == zos) {
            return;
        }

        File file = new File(resPath);
        if (file.isFile()) {
            // Only the file name is used, so a file inside nested folders is stored at the archive
            // root.
            ZipEntry zipEntry = new ZipEntry(file.getName());
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            zos.putNextEntry(zipEntry);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = bis.read(buffer)) != -1) {
                zos.write(buffer, 0, read);
            }
            zos.closeEntry();
            bis.close();
        } else {
            String[] fileList = file.list();
            // 如果是空文件夹那么写入以分隔符结尾的目录条目
            if (fileList.length <= 0) {
                // The entry name is the whole resPath as passed in, not just the folder name.
                ZipEntry zipEntry = new ZipEntry(resPath + File.separator);
                zos.putNextEntry(zipEntry);
                zos.closeEntry();
            }
            // 如果是文件夹递归
            for (int i = 0; i < fileList.length; i++) {
                zipFiles(resPath + File.separator + fileList[i], zos);
            }
        }
    }
}
