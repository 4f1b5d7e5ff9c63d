/*
 * Loads a skin package, from an asset name or a file path, into a Resources object and its package
 * name. loadSkin copies the source into the app's private "skin" directory and replaces that copy
 * with the mobile_link.pkg entry extracted from it. It accepts the result only when the signature
 * verifies and the version name is "1.9.0"; it then builds an AssetManager over the file and wraps
 * it in Resources using the app's display metrics and configuration. Whether the default or
 * external skin is used is also written to LinkSettings.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class SkinLoader {
    public final String apkPath;
    public SkinInfo skinInfo;

    public SkinLoader(final Context context, final String apkPath) {
        this.apkPath = apkPath;
        this.skinInfo = new SkinInfo();
        // An exception that escapes loadSkin, such as the one new File throws for a null path,
        // leaves skinInfo null.
        try {
            loadSkin(context);
        } catch(Exception e) {
            this.skinInfo = null;
        }
    }

    /** skin information structure */
    public final class SkinInfo {
        public Resources resources;
        public String packageName;
    }

    public final AssetManager createAssetManager(final Context context, final String skinPath) {
        AssetManager assetManager;

        // A null path gives the app's own assets. Otherwise the hidden addAssetPath method is
        // called by reflection, with the app's assets as the fallback if that fails.
        if (skinPath == null) {
            assetManager = context.getAssets();
        } else {
            try {
                assetManager = AssetManager.class.newInstance();
                Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", new Class[]{String.class});
                addAssetPath.invoke(assetManager, new Object[]{skinPath});
            } catch (Exception e) {
                Logger2.printException(e);
                assetManager = context.getAssets();
            }
        }

        return assetManager;
    }

    public final void loadSkin(final Context context) {
        File file = new File(apkPath);
        String fileName = file.getName();
        File skinDir = context.getDir("skin", Context.MODE_PRIVATE);
        // For "/sdcard/skins/blue.apk" the copy lands at <skin dir>/mobile_link_blue.apk, keeping
        // the source file name.
        String skinPath = skinDir.getPath() + File.separator + "mobile_link_" + fileName;

        try {
            String packagePath = null;

            // A name with no parent directory is read from the assets. A path to a file that does
            // not exist throws, and the catch below handles it.
            if (file.getParent() == null) {
                // a bare name refers to a file in the assets
                copyAsset(context, skinPath, apkPath);
                packagePath = skinDir.getPath();
            } else if (file.exists()) {
                copyFile(apkPath, skinPath);
                packagePath = skinDir.getPath();
            } else {
                throw new IOException("file not exist!!");
            }

            // extractPackage writes mobile_link.pkg next to the copy and returns its path, or
            // null. renameFile then moves that file over the copy; a null path leaves the copy as
            // it is.
            packagePath = extractPackage(skinPath, packagePath);
            renameFile(skinPath, packagePath);

            ApkInfoReader info = new ApkInfoReader(context, skinPath);
            // Both the signature check and the exact version name must pass. If either fails,
            // skinInfo's fields stay null and the settings switch to the default skin.
            if (ApkInfoReader.verifySignature(new File(skinPath))
                    && TextUtils.equals("1.9.0", info.packageInfo==null ? null : info.packageInfo.versionName)) {
                LinkSettings.useDefaultSkin = false;
                AssetManager assetManager = createAssetManager(context, skinPath);

                Resources superRes = context.getResources();
                skinInfo.resources = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
                skinInfo.packageName = info.packageInfo == null ? null : info.packageInfo.packageName;
                return;
            }

            LinkSettings.skinName = "default";
            LinkSettings.useDefaultSkin = true;
        } catch (Exception e) {
            // on failure use the app's own resources
            skinInfo.resources = context.getResources();
            skinInfo.packageName = context.getPackageName();
        }
    }

    /**
     * Copies an asset byte for byte to dest, overwriting it. A null dest throws before any stream
     * is opened, and the streams are closed after the copy loop ends.
     */
    public final void copyAsset(final Context context, final String dest, final String assetName) throws IOException {
        if (dest == null) {
            throw new IOException("file path is null");
        }

        InputStream inputStream = context.getAssets().open(assetName);
        OutputStream outputStream = new FileOutputStream(dest);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }

        outputStream.flush();
        inputStream.close();
        outputStream.close();
    }

    /**
     * An empty path or a missing source returns quietly without copying. An existing dest is
     * deleted first, and each stream is closed in the finally block.
     */
    public final void copyFile(final String src, final String dest) throws IOException {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) {
            return;
        }

        File srcFile = new File(src);
        if (!srcFile.exists()) {
            return;
        }

        File destFile = new File(dest);
        if (destFile.exists()) {
            destFile.delete();
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);

            byte[] buffer = new byte[1024];
            int divider;
            while ((divider = in.read(buffer)) > 0) {
                out.write(buffer, 0, divider);
            }
            Logger2.debug("MobileLink", "copy," + "from:" + src + ", to:" + dest);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger2.printException(e);
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger2.printException(e);
                }
            }
        }
    }

    /**
     * The target comes first: src is moved onto dest after any existing dest is deleted. An empty
     * src does nothing, and the boolean from renameTo is ignored.
     */
    public final void renameFile(final String dest, final String src) {
        if (TextUtils.isEmpty(src)) {
            return;
        }

        File srcFile = new File(src);
        File file = new File(dest);
        if (file.exists()) {
            file.delete();
        }

        srcFile.renameTo(file);
    }

    /**
     * Reads zip entries in order and stops at the first name containing AndroidManifest.xml. Only
     * a mobile_link.pkg entry before that point is extracted, into outputDir under that fixed
     * name; if none is found, null is returned.
     */
    public final String extractPackage(final String apk, final String outputDir) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(apk);
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream, 1024));

        try {
            ZipEntry zipEntry;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String name = zipEntry.getName();
                Logger2.debug("MobileLink", "unzip, " + "name:" + name + ", size:" + zipEntry.getSize());

                if (name.contains("AndroidManifest.xml")) {
                    break;
                }

                if ((!zipEntry.isDirectory()) && name.endsWith("mobile_link.pkg")) {
                    File destFile = new File(outputDir, "mobile_link.pkg");
                    if (destFile.exists()) {
                        destFile.delete();
                    }

                    byte[] buffer = new byte[1024];
                    int length;

                    OutputStream outputStream = new FileOutputStream(destFile);
                    while ((length = zipInputStream.read(buffer, 0, buffer.length)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.flush();
                    outputStream.close();

                    return destFile.getAbsolutePath();
                }
            }
        } finally {
            zipInputStream.close();
        }

        return null;
    }
}
