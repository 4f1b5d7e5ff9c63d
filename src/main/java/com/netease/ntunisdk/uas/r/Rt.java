/*
 * Declares one native method; calling it before its native library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.netease.ntunisdk.uas.r;

import android.content.Context;

/**
 * The engine library's runtime set-up, called by NtSdkApplication once the base context is attached.
 */
public class Rt {
    public static native void initRt(Context context);
}
