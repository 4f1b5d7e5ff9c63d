/*
 * Abstract key/value store held in memory as an ordered key list plus a map and mirrored to one
 * encrypted JSON file. The file sits in a folder named by the hex MD5 of the package name, located
 * through ExtraFilePath. Each save or delete merges memory over the keys already in the file,
 * encrypts with the device UDID and queues the write through AutoSyncFile; get reads the file for
 * keys not in memory. Subclasses decide through isReady whether save and delete may run.
 */
package com.netease.ntunisdk.core.storage;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.others.AppInfo;
import com.netease.ntunisdk.core.security.Crypto;
import com.netease.ntunisdk.core.security.SecurityUtils;
import com.netease.ntunisdk.core.security.UDIDLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 这里是文件存储方式的一些基础操作，不直接作为核心类使用，使用时请通过实现其子类的方式使用
 */
public abstract class FileStore implements SecurityApi, Store {

    /**
     * One folder name, or null when the package name is empty, so the file then sits directly in
     * the parent folder.
     */
    protected final String[] dirName;
    protected final String filePath;
    private final String storagePath; //cold store file path
    /**
     * Most recently saved key first; peak and pop use index 0.
     */
    private final ArrayList<String> keys;
    private final HashMap<String, String> values;
    /**
     * Used as the password for every encrypt and decrypt.
     */
    private final String udid;
    protected String gameId;

    public FileStore(Context context, String gameId, String fileNameExtra, boolean isSecure) {

        final String packageName = AppInfo.getInstance().getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            dirName = null;
        } else {
            dirName = new String[]{SecurityUtils.hexlify(SecurityUtils.md5(packageName.getBytes()))};
        }
        ExtraFilePath.createPath(context, dirName, isSecure);
        this.filePath = ExtraFilePath.getFilename(context, dirName, fileNameExtra, isSecure);

        keys = new ArrayList<String>();
        values = new HashMap<String, String>();

        this.gameId = gameId;
        this.udid = getUDID(context);
        this.storagePath = filePath;
    }

    /**
     * Copies srcArray[indexStart, indexEnd) to dstArray from offset; an empty or reversed range
     * copies nothing.
     */
    private static void copyBytes(final byte[] srcArray, final int indexStart, final int indexEnd, byte[] dstArray, final int offset) {
        int len = indexEnd - indexStart;
        if (len <= 0) {
            return;
        }
        for (int i = indexStart; i < indexEnd; ++i) {
            dstArray[i - indexStart + offset] = ((byte) srcArray[i]);
        }
    }

    /**
     * Layout before Crypto.encrypt2: 15 random bytes, the first third of data, 17 random bytes,
     * the rest of data, 16 random bytes, then the 16-byte MD5 of data. Example: 9 data bytes give
     * endIndex 3 and 15+3+17+6+16+16 = 73 bytes.
     */
    @Override
    public byte[] encryptData(String password, byte[] data) {
        byte[] md5 = SecurityUtils.md5(data);

        int paddingHeader = 15, paddingMd5 = 16, paddingTail = 17, paddingInside = 16;
        byte[] newData = new byte[paddingHeader + data.length + paddingInside + paddingTail + paddingMd5];

        byte[] ivHeader = SecurityUtils.random(paddingHeader);
        byte[] ivInside = SecurityUtils.random(paddingInside);
        byte[] ivTail = SecurityUtils.random(paddingTail);


        // Integer division, so data under 3 bytes has no first part and goes wholly after the
        // 17-byte block.
        int endIndex = data.length / 3;

        int nOffset = 0;
        copyBytes(ivHeader, 0, ivHeader.length, newData, nOffset);
        nOffset += ivHeader.length;
        copyBytes(data, 0, endIndex, newData, nOffset);
        nOffset += endIndex;
        copyBytes(ivTail, 0, ivTail.length, newData, nOffset);
        nOffset += ivTail.length;
        copyBytes(data, endIndex, data.length, newData, nOffset);
        nOffset += (data.length - endIndex);
        copyBytes(ivInside, 0, ivInside.length, newData, nOffset);
        nOffset += ivInside.length;
        copyBytes(md5, 0, md5.length, newData, nOffset);

        return Crypto.encrypt2(newData, password);
    }

    @Override
    public byte[] decryptData(String password, byte[] input) {
        byte[] data = Crypto.decrypt2(input, password);
        if (data == null) {
            return null;
        }

        int paddingHeader = 15, paddingMd5 = 16, paddingTail = 17, paddingInside = 16;

        // Removes the 64 padding bytes; a third of what is left is the split point, matching
        // encryptData because the lengths are equal.
        int totalLen = data.length - paddingHeader - paddingTail - paddingMd5 - paddingInside;
        // An empty payload therefore decrypts to null as well.
        if (totalLen <= 0) {
            return null;
        }
        byte[] rawData = new byte[totalLen];
        int remainLen = totalLen / 3;
        copyBytes(data, paddingHeader, paddingHeader + remainLen, rawData, 0);
        // The second part starts after the 17-byte block and ends before the 16 random bytes and
        // the MD5.
        copyBytes(data, paddingHeader + remainLen + paddingTail, data.length - paddingMd5 - paddingInside, rawData, remainLen);

        byte[] md5Field = new byte[paddingMd5];
        copyBytes(data, data.length - paddingMd5, data.length, md5Field, 0);

        byte[] md5New = SecurityUtils.md5(rawData);
        // A wrong password or damaged file fails the MD5 match and gives null.
        if (Arrays.equals(md5Field, md5New)) {
            return rawData;
        } else {
            return null;
        }

    }

    /**
     * The keys in the file, or null when it can't be read, decrypted or parsed.
     */
    private JSONObject readFileJson() {
        byte[] fileContent = AutoSyncFile.getInstance().readFile(storagePath);
        byte[] rawData = decryptData(udid, fileContent);
        if (rawData == null) {
            return null;
        }
        try {
            return new JSONObject(new String(rawData));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Values in memory override file values under the same key; if anything throws, only the
     * memory values are used.
     */
    private JSONObject mergeWithFile() {
        try {
            JSONObject merged = readFileJson();
            if (merged == null) {
                merged = new JSONObject();
            }
            for (String k : values.keySet()) {
                merged.put(k, values.get(k));
            }
            return merged;
        } catch (Exception e) {
            return new JSONObject(values);
        }
    }

    @Override
    public boolean save(String key, String value) {
        if (isReady()) {
            // Saving an existing key moves it to the front instead of adding it twice.
            if (keys.contains(key)) {
                keys.remove(key);
                values.remove(key);
            }
            keys.add(0, key);
            values.put(key, value);
            // Each save rewrites the file with the in-memory map merged over the keys already in
            // the file, as encrypted JSON, queued through AutoSyncFile.
            byte[] metaData = encryptData(udid, mergeWithFile().toString().getBytes());
            if (metaData != null) {
                LoggingCore.detail("save:" + key + ", value:" + value);
                // The write is only queued; true does not mean the bytes are on disk yet.
                AutoSyncFile.getInstance().writeFile(storagePath, metaData);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returning false makes save and delete change nothing and return false.
     */
    protected abstract boolean isReady();

    @Override
    public boolean contains(String key) {
        return keys.contains(key);
    }

    @Override
    public ArrayList<String> getAllKeys() {
        // Returns the live key list, so a caller's changes alter the store.
        return keys;
    }

    @Override
    public String get(String key) {
        // A key not in memory makes each call read and decrypt the whole file; optString gives ""
        // for a key absent from it.
        if (keys.contains(key)) {
            return values.get(key);
        }
        JSONObject jo = readFileJson();
        return jo == null ? null : jo.optString(key);
    }

    @Override
    public boolean delete(String key) {
        if (isReady()) {
            if (keys.contains(key)) {
                keys.remove(key);
                values.remove(key);
            }

            // The file is rewritten, without the key and with the other keys already in it, even if
            // the key was not present.
            JSONObject merged = mergeWithFile();
            merged.remove(key);
            byte[] metaData = encryptData(udid, merged.toString().getBytes());
            if (metaData != null) {
                AutoSyncFile.getInstance().writeFile(storagePath, metaData);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean clear() {
        // Runs without checking isReady; memory is emptied and the file deletion is queued.
        keys.clear();
        values.clear();

        AutoSyncFile.getInstance().deleteFile(storagePath);
        return true;
    }

    @Override
    public String getUDID(Context context) {
        return UDIDLib.getUDID(context, gameId);
    }

    @Override
    public String peak() {
        // Value of the most recently saved key, from memory only; null when empty.
        String data = null;
        if (keys.isEmpty()) {
            return data;
        }
        String key = keys.get(0);
        data = values.get(key);
        return data;
    }

    @Override
    public String pop() {
        String data = null;
        if (keys.isEmpty()) {
            return data;
        }
        // Removes only from memory; the file is not rewritten here.
        String key = keys.remove(0);
        data = values.remove(key);
        return data;
    }

    @Override
    public int getSize() {
        return keys.size();
    }

    @Override
    public ArrayList<String> getAll() {
        ArrayList<String> contents = new ArrayList<>();
        // Keys whose value is empty are dropped from the key list while collecting.
        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
            final String key = iterator.next();
            final String value = values.get(key);
            if (TextUtils.isEmpty(value)) {
                iterator.remove();
            } else {
                contents.add(value);
            }
        }
        return contents;
    }

}
