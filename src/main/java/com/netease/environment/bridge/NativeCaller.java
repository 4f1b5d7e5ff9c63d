/*
 * Loads a native library when the class initializes, and sends requests through its native method
 * with fixed timeouts.
 */
package com.netease.environment.bridge;

/**
 * JNI bridge into the androidmainruns native library.
 */
public class NativeCaller {
    private static final String TAG = "OooO0O0";

    static {
        System.loadLibrary("androidmainruns");
    }

    public static native String OooO00o(String url, String path, int connectTimeout, int readTimeout);

    public static String request(String url, String path) {
        // Fixes the two timeouts, so callers cannot change them.
        return OooO00o(url, path, 15000, 30000);
    }
}
