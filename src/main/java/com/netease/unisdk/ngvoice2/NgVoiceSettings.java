/*
 * Process-wide voice configuration kept as mutable static fields that other classes read and write
 * directly, with no instance and no locking. settingToString renders most of them as one
 * comma-separated key=value line.
 */
package com.netease.unisdk.ngvoice2;

/**
 * The voice settings, set by ngVoiceInit and ngVoiceSetProp. Durations are in milliseconds.
 */
public class NgVoiceSettings {
    public static String url = "";
    public static String host = "";
    public static String local_path = "";
    public static String useragent = "";
    public static String uid = "";
    public static String tousers = "";
    public static String keep_type = "";
    public static String lang = "";
    public static String game_id = "";
    public static String app_id = "";
    public static String social_mesh_url = "";
    public static boolean finish = false;
    public static boolean use_filePack = false;
    public static boolean supportMultiPlay = false;
    public static int use_AMRWB = 0;
    public static int record_format = 0;
    public static int bit_rate = 0;
    public static int sampling_rate = 16000;
    /**
     * Default duration bounds are 1000 and 60000, that is 1 s and 60 s.
     */
    public static int minDuration = 1000;
    public static int maxDuration = 60000;
    public static int ENABLE_UNISDK_PERMISSION_TIPS = 0;
    public static String UNISDK_PERMISSION_TIPS = "需要麦克风权限才能录音";

    /**
     * Concatenates the current static values, so the result shows whatever was last set, and a
     * null string prints as "null". finish, ENABLE_UNISDK_PERMISSION_TIPS and
     * UNISDK_PERMISSION_TIPS are left out.
     */
    public static String settingToString() {
        return "url=" + url + ", host=" + host + ", local_path=" + local_path + ", useragent=" + useragent
                + ", uid=" + uid + ", tousers=" + tousers + ", keep_type=" + keep_type + ", lang=" + lang
                + ", game_id=" + game_id + ", app_id=" + app_id + ", social_mesh_url=" + social_mesh_url
                + ", use_filePack=" + use_filePack + ", supportMultiPlay=" + supportMultiPlay
                + ", use_AMRWB=" + use_AMRWB + ", record_format=" + record_format + ", bit_rate=" + bit_rate
                + ", sampling_rate=" + sampling_rate + ", minDuration=" + minDuration + ", maxDuration=" + maxDuration;
    }
}
