/*
 * Wraps a SinglePreference so each value is serialized, encrypted with the device UDID as the
 * password and hex-encoded on save, and decoded the same way on read. Key operations such as
 * contains, getAllKeys, delete, clear and getSize pass straight through. The preference name joins
 * an MD5 of the access token with the game id, so each token and game pair gets its own store.
 */
package com.netease.ntunisdk.core.storage;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.security.Encipher;
import com.netease.ntunisdk.core.security.SecurityUtils;
import com.netease.ntunisdk.core.security.UDIDLib;

import java.util.ArrayList;

public class DefaultPreference implements SecurityApi, Store {

    private final Store store;
    private final String udid;
    protected String gameId;

    public DefaultPreference(Context context, String gameId, String accessToken) {
        // Hex MD5 of the access token's bytes.
        String appKey = SecurityUtils.hexlify(SecurityUtils.md5(accessToken.getBytes()));

        // Store name is "noah_game_", then the 32 hex characters, then the game id.
        this.store = new SinglePreference(context, "noah_game_" + appKey + gameId, gameId);
        this.gameId = gameId;
        // Runs after gameId is set because getUDID reads it.
        this.udid = getUDID(context);
    }

    @Override
    public final byte[] encryptData(String password, byte[] data) {
        return Encipher.encryptData(data, password);
    }

    @Override
    public final byte[] decryptData(String password, byte[] data) {
        return Encipher.decryptData(data, password);
    }

    @Override
    public boolean save(String key, String value) {
        LoggingCore.detail("save:" + key + ",value:" + value);
        // An empty key or value is refused and nothing is stored.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }

        // String to rawDumpData bytes, encrypted with the UDID, then hex text for the inner store.
        return store.save(key, SecurityUtils.hexlify(encryptData(udid, Encipher.rawDumpData(value))));
    }

    @Override
    public boolean contains(String key) {
        return store.contains(key);
    }

    @Override
    public ArrayList<String> getAllKeys() {
        return store.getAllKeys();
    }

    @Override
    public String get(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String value = store.get(key);
        // Null when the stored value does not decrypt.
        value = decryptValue(value);
        LoggingCore.detail("get:" + key + ",result:" + value);
        return value;
    }

    @Override
    public boolean delete(String key) {
        return (TextUtils.isEmpty(key)) ? false : store.delete(key);
    }

    @Override
    public boolean clear() {
        return store.clear();
    }

    @Override
    public String getUDID(Context context) {
        return UDIDLib.getUDID(context, gameId);
    }

    @Override
    public String peak() {
        String value = store.peak();
        return decryptValue(value);
    }

    @Override
    public String pop() {
        String value = store.pop();
        return decryptValue(value);
    }

    @Override
    public int getSize() {
        return store.getSize();
    }

    @Override
    public ArrayList<String> getAll() {
        ArrayList<String> datas = store.getAll();
        ArrayList<String> list = new ArrayList<>();
        for (String v : datas) {
            // Empty entries are skipped; each other entry is decrypted, which can add null.
            if (TextUtils.isEmpty(v)) {
                continue;
            }
            list.add(decryptValue(v));
        }
        return list;
    }

    /**
     * Reverses save: unhexlify, decrypt with the UDID, then rawLoadData cast to String, or null
     * when decryption gives null.
     */
    private String decryptValue(String value) {
        byte[] data = decryptData(udid, SecurityUtils.unhexlify(value));
        if (data == null) {
            return null;
        } else {
            return (String) Encipher.rawLoadData(data);
        }
    }
}
