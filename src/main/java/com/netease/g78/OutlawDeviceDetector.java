/*
 * Reports a device as rooted when /system/app/Superuser.apk exists or the build tags contain
 * "test-keys".
 */
package com.netease.g78;

import android.os.Build;

import java.io.File;
import java.io.IOException;

public class OutlawDeviceDetector {
    /**
     * Starting the su process counts as true whatever its exit; an IOException gives false.
     */
    private static boolean canExecuteSuCommand() {
        boolean result = false;
        try {
            Runtime.getRuntime().exec("su");
            result = true;
        } catch (IOException e) {
        	result = false;
        }
        return result;
    }
    
    private static boolean hasSuperuserApk() {
    	File apkFile = new File("/system/app/Superuser.apk");
    	return apkFile.exists();
    }


    private static boolean isTestKeyBuild() {
        String str = Build.TAGS;
        return str != null && str.contains("test-keys");
    }
    
	public static boolean isRooted() {
	    return hasSuperuserApk() || isTestKeyBuild();
	}
}
