/*
 * Decides whether native logging should be on by reading a properties file at a fixed external
 * storage path. The answer is true only when the key's value is exactly "1". A missing file or a
 * read error gives false.
 */
package com.netease.cc.videoedit;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class ConfigHelper {

    private static String mLogConfigPath = "/sdcard/CCR.properties";
    public static String CCR_ENABLE_LOG = "ccr_enable_native_log";
    private static boolean mEnableLog = false;

    public static boolean getLogEnable(){
        // Reset on each call so that a true from an earlier read does not outlast a file that has
        // since been removed or changed.
        mEnableLog = false;

        Properties properties = new Properties();
        File propertyFile = new File(mLogConfigPath);
        if (propertyFile.exists()==false) {
            Log.d("CCR", "videoedit. Read config. null file.");
            return mEnableLog;
        }

        try {
            properties.load(new FileInputStream( propertyFile ));
        } catch (IOException e) {
            e.printStackTrace();
            return mEnableLog;
        }

        if (properties.getProperty(CCR_ENABLE_LOG) != null) {
            String itString =  properties.getProperty(CCR_ENABLE_LOG);
            mEnableLog = itString.equals("1");
        }

        Log.d("CCR", "Read config. ccr_enable_native_log=" + mEnableLog);
        return mEnableLog;
    }

}
