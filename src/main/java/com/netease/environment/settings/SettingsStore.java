package com.netease.environment.settings;

import android.content.Context;

/**
 * Static settings holder. Some values live only in memory; the switches and
 * the "rstr"/"drpf" strings are also written to and read from LocalStore.
 */
public class SettingsStore {

    private static Context context;

    private static boolean ready;

    /**
     * secret and host, like ready, debugMode, configValue, clientId, inputText and timestamp, live
     * only in memory and reset when the process restarts.
     */
    private static String secret;
    private static String host;
    /**
     * These initial values only serve as read defaults until a setter has written the matching key
     * to LocalStore.
     */
    private static boolean traditionalToSimplified = true;
    private static boolean fullToHalf = true;
    private static boolean uninstallEnabled = true;
    private static boolean signatureEnabled = true;
    private static boolean uploadLogEnabled;
    private static String maskText = "***";
    private static String dropFilter = "";
    private static boolean debugMode;

    private static String configValue;
    private static String clientId;

    private static String inputText = "";
    private static long timestamp;


    /**
     * 从本地读取 "un" 开关，默认取内存值（初始为 true）。
     * @return 若开启返回 true，否则 false。
     */
    public static boolean isUninstallEnabled() {
        // The stored value wins. This field is used only when "un" has never been written.
        return LocalStore.readBoolean(getContext(), "un", uninstallEnabled);
    }
    public static String getClientId() {
        return clientId;
    }
    public static void setTimestamp(long timestamp) {
        SettingsStore.timestamp = timestamp;
    }
    public static long getTimestamp() {
        return timestamp;
    }
    public static void setContext(Context context) {
        // Keeps the application context so a short-lived Context passed in is not held. A null
        // argument is ignored and the earlier context stays.
        if (context != null) SettingsStore.context = context.getApplicationContext();
    }

    public static void setDebugMode(boolean debugMode) {
        SettingsStore.debugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 设置输入文本到内存状态。
     * @param inputText 文本。
     */
    public static void setInputText(String inputText) {
        SettingsStore.inputText = inputText;
    }

    /**
     * 获取输入文本。
     * @return 输入文本。
     */
    public static String getInputText() {
        return inputText;
    }


    /**
     * 设置 Secret（仅内存）。
     * @param secret 字符串。
     */
    public static void setSecret(String secret) {
        SettingsStore.secret = secret;
    }

    /**
     * 获取已设置的 Secret。
     * @return Secret 串；未设置返回 null。
     */
    public static String getSecret() {
        return secret;
    }

    /**
     * 设置 Host（仅内存）。
     * @param host 字符串。
     */
    public static void setHost(String host) {
        SettingsStore.host = host;
    }

    /**
     * 获取已设置的 Host。
     * @return Host；未设置返回 null。
     */
    public static String getHost() {
        return host;
    }

    /**
     * 设置繁体→简体转换开关（内存与本地存储）。
     * @param enabled true/false。
     */
    public static void setTraditionalToSimplified(boolean enabled) {
        traditionalToSimplified = enabled;
        // This key must match the one read in isTraditionalToSimplified. Renaming only one side
        // leaves stored values unread.
        LocalStore.writeBoolean(getContext(), "t2s", enabled);
    }

    /**
     * 设置全角→半角转换开关（内存与本地存储）。
     * @param enabled true/false。
     */
    public static void setFullToHalf(boolean enabled) {
        fullToHalf = enabled;
        LocalStore.writeBoolean(getContext(), "f2h", enabled);
    }

    /**
     * 设置 "un" 开关（内存与本地存储）。
     * @param enabled true 开启。
     */
    public static void setUninstallEnabled(boolean enabled) {
        uninstallEnabled = enabled;
        LocalStore.writeBoolean(getContext(), "un", uninstallEnabled);
    }

    /**
     * 设置 "sig" 开关（内存与本地存储）。
     * @param enabled true/false。
     */
    public static void setSignatureEnabled(boolean enabled) {
        signatureEnabled = enabled;
        LocalStore.writeBoolean(getContext(), "sig", enabled);
    }


    /**
     * 设置 "lu" 开关（内存与本地存储）。
     * @param enabled true/false。
     */
    public static void setUploadLogEnabled(boolean enabled) {
        uploadLogEnabled = enabled;
        LocalStore.writeBoolean(getContext(), "lu", enabled);
    }

    /**
     * 设置掩码文本（内存与本地存储）。
     * @param maskText 掩码文本。
     */
    public static void setMaskText(String maskText) {
        SettingsStore.maskText = maskText;
        LocalStore.writeString(getContext(), "rstr", maskText);
    }

    /**
     * 获取掩码文本。
     * @return 来自存储的值；默认取内存值（初始为 "***"）。
     */
    public static String getMaskText() {
        // A stored value overrides the field, so after a restart this returns the last written
        // text even though the field starts again at "***".
        return LocalStore.readString(getContext(), "rstr", maskText);
    }


    public static void setDropFilter(String dropFilter) {
        SettingsStore.dropFilter = dropFilter;
        LocalStore.writeString(getContext(), "drpf", dropFilter);
    }

    public static String getDropFilter() {
        // This is the same read-through rule as getMaskText. The empty-string field is only the
        // fallback when "drpf" was never stored.
        return LocalStore.readString(getContext(), "drpf", dropFilter);
    }

    /**
     * Every LocalStore read and write passes this value, so setContext must run before any switch
     * or "rstr"/"drpf" accessor is used.
     */
    public static Context getContext() {
        return context;
    }


    public static void setClientId(String clientId) {
        SettingsStore.clientId = clientId;
    }


    public static void setConfigValue(String configValue) {
        SettingsStore.configValue = configValue;
    }

    public static String getConfigValue() {
        return configValue;
    }

    public static void setReady(boolean ready) {
        SettingsStore.ready = ready;
    }

    public static boolean isReady() {
        return ready;
    }




    /**
     * 读取繁体→简体开关（本地存储，默认取内存值）。
     * @return 若启用返回 true，否则 false。
     */
    public static boolean isTraditionalToSimplified() {
        return LocalStore.readBoolean(getContext(), "t2s", traditionalToSimplified);
    }

    /**
     * 读取全角→半角开关（本地存储，默认取内存值）。
     * @return 若启用返回 true，否则 false。
     */
    public static boolean isFullToHalf() {
        return LocalStore.readBoolean(getContext(), "f2h", fullToHalf);
    }


    /**
     * 读取 "sig" 开关（本地存储，默认取内存值）。
     * @return 若开启返回 true，否则 false。
     */
    public static boolean isSignatureEnabled() {
        return LocalStore.readBoolean(getContext(), "sig", signatureEnabled);
    }



    /**
     * 读取 "lu" 开关（本地存储，默认取内存值）。
     * @return 若开启返回 true，否则 false。
     */
    public static boolean isUploadLogEnabled() {
        return LocalStore.readBoolean(getContext(), "lu", uploadLogEnabled);
    }


}
