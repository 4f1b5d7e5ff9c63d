/*
 * Static Java front for a native voice engine. A static block loads four native libraries, and
 * each public wrapper calls its JNI counterpart. An UnsatisfiedLinkError in a wrapper is logged
 * and turned into a fallback value (-1, -2 or a new JNIRetObject) instead of being thrown.
 * StartCCMini first resolves an external cache folder and checks Bluetooth permissions before
 * starting the native side. EnablePermissions only sets static flags held by two other classes.
 */
package com.netease.cc.voice;

import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.cc.org.webrtc.voiceengine.WebRtcAudioRouting;
import com.netease.cc.org.webrtc.voiceengine.music.CCMiniMusicPlayer;

import java.io.File;

/**
 * CCVoiceEngine Library.
 */

public class CCVoiceEngine {

    public static final int PERMISSION_READ_PHONE_STATE = 1;

    static {
        // Each library loads in its own try, so one failure does not stop the others from loading;
        // failures are only printed and surface later as UnsatisfiedLinkError in the wrappers.
        try {
            System.loadLibrary("AudioCommon");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("native code library failed to load AudioCommon\n" + e);
        }

        try {
            System.loadLibrary("AudioCore");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("native code library failed to load AudioCore\n" + e);
        }

        try {
            System.loadLibrary("AudioCCReName");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("native code library failed to load AudioCC\n" + e);
        }

        try {
            System.loadLibrary("AudioEngine");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("native code library failed to load AudioEngine\n" + e);
        }

    }

    /**
     * Returns normally only when both Bluetooth permissions are granted; otherwise it throws,
     * which StartCCMini maps to -2.
     */
    private static void CheckPermissions(Context context) throws Exception {
        if (context.checkSelfPermission(android.Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED)
            return;

        System.err.println("bluetooth permission error");
        throw new Exception("bluetooth permission error");
    }

    public static final int SetAudioFormat(int version)
    {
        int ret;
        try {
            ret = SetAudioFormatJNI(version);
        } catch (UnsatisfiedLinkError e) {
            System.err.println("SetAudioFormat\n" + e);
            // Missing native code gives -1 here, unlike -2 in the start and close wrappers.
            ret = -1;
        }

        return ret;
    }

    public static final JNIRetObject ControlMini(String message, int iLen)
    {
        JNIRetObject obj;
        try {
            obj = ControlMiniJNI(message, iLen);
        } catch (UnsatisfiedLinkError e) {
            System.err.println("ControlMini\n" + e);
            // Missing native code yields a default-constructed result rather than null.
            obj = new JNIRetObject();
        }

        return obj;
    }

    public static final int StartCCMini(Context context, boolean audioHint)
    {
        int ret;
        // cachePath stays empty when getExternalFilesDir returns null or anything is thrown; the
        // native start still runs with that empty path.
        String cachePath = "";
        try {
            File cacheDir = context.getExternalFilesDir("ccmini");
            if (cacheDir != null) {
                cachePath = cacheDir.getAbsolutePath();
                if (cachePath == null)
                    cachePath = "";
            }
        } catch (Throwable e) {
        }
        // A denied permission and a missing native method both give -2, so callers cannot tell
        // them apart by the return code.
        try {
            CheckPermissions(context);
            ret = StartCCMiniJNI(context, audioHint, cachePath);
        } catch (UnsatisfiedLinkError e) {
            System.err.println("StartCCMini\n" + e);
            ret = -2;
        } catch (Exception e) {
            System.err.println("StartCCMini\n" + e);
            ret = -2;
        }
        return ret;
    }

    public static final int CloseCCMini()
    {
        int ret;
        try {
            ret = CloseCCMiniJNI();
        } catch (UnsatisfiedLinkError e) {
            System.err.println("CloseCCMini\n" + e);
            ret = -2;
        }

        return ret;
    }

    public static final JNIRetObject GetJsonData()
    {
        JNIRetObject obj;
        try {
            obj = GetJsonDataJNI();
            // The native call may return null; it is replaced, so callers of this wrapper never
            // receive null.
            if (obj == null)
                obj = new JNIRetObject();
        } catch (UnsatisfiedLinkError e) {
            System.err.println("GetJsonData\n" + e);
            obj = new JNIRetObject();
        }

        return obj;
    }

    public static final void EnablePermissions(int permissionType, boolean enabled)
    {
        // Only PERMISSION_READ_PHONE_STATE is handled and other types are ignored; the same flag
        // is copied to both the routing and music player classes.
        if (permissionType == PERMISSION_READ_PHONE_STATE) {
            WebRtcAudioRouting.phoneStatePermission = enabled;
            CCMiniMusicPlayer.phoneStatePermission = enabled;
        }
    }

    /**
     * These are public, so callers can reach them directly and get none of the error handling
     * above.
     */
    public final static native int SetAudioFormatJNI(int version);
    public final static native JNIRetObject ControlMiniJNI(String message, int iLen);
    public final static native int StartCCMiniJNI(Context context, boolean audioHint, String cachePath);
    public final static native int CloseCCMiniJNI();
    public final static native JNIRetObject GetJsonDataJNI();
    
}
