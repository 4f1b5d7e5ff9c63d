package host;

import android.os.Bundle;

import com.netease.neox.CCPlayer;
import com.netease.neox.PluginCrashHunter;
import com.netease.neox.PluginEnvSDK;
import com.netease.neox.PluginMedia;
import com.netease.neox.media.VideoPlayerBase;
import com.netease.neox.media.VideoPlayerWindowed;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.TreeMap;

/** Engine stand-ins for the engine plug-ins' native callbacks: each prints the call. */
public final class ShadowEngineCallbacks {
    private ShadowEngineCallbacks() {}

    /** A Bundle printed with its keys in order. */
    static String text(Bundle bundle) {
        TreeMap<String, Object> map = new TreeMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map.toString();
    }

    @Implements(PluginEnvSDK.class)
    public static class ShadowPluginEnvSDK {
        @Implementation
        protected static void NativeOnReviewNickName(int eventId, String result) {
            Engine.call("NativeOnReviewNickName", eventId, result);
        }

        @Implementation
        protected static void NativeOnReviewWords(int eventId, String result) {
            Engine.call("NativeOnReviewWords", eventId, result);
        }
    }

    @Implements(PluginCrashHunter.class)
    public static class ShadowPluginCrashHunter {
        @Implementation
        protected static void NativeOnJavaCrash() {
            Engine.call("NativeOnJavaCrash");
        }

        @Implementation
        protected static void NativeOnPrePost(String uploadDir, boolean isLastTimeCrash) {
            Engine.call("NativeOnPrePost", uploadDir, isLastTimeCrash);
        }

        @Implementation
        protected static void NativeEventCallback(int eventType, String msg) {
            Engine.call("NativeEventCallback", eventType, msg);
        }
    }

    @Implements(PluginMedia.class)
    public static class ShadowPluginMedia {
        @Implementation
        protected static void nativeOnPickVideoSucceeded(String localPath) {
            Engine.call("nativeOnPickVideoSucceeded", localPath);
        }

        @Implementation
        protected static void nativeOnPickVideoFailed() {
            Engine.call("nativeOnPickVideoFailed");
        }

        @Implementation
        protected static void nativeOnPickVideoCancelled() {
            Engine.call("nativeOnPickVideoCancelled");
        }

        @Implementation
        protected static void nativeOnCaptureVideoSucceeded(String localPath) {
            Engine.call("nativeOnCaptureVideoSucceeded", localPath);
        }

        @Implementation
        protected static void nativeOnCaptureVideoFailed() {
            Engine.call("nativeOnCaptureVideoFailed");
        }

        @Implementation
        protected static void nativeOnCaptureVideoCancelled() {
            Engine.call("nativeOnCaptureVideoCancelled");
        }

        @Implementation
        protected static void nativeOnSaveAlbum(String path, boolean succ) {
            Engine.call("nativeOnSaveAlbum", path, succ);
        }

        @Implementation
        protected static void nativeOnTranscodeVideoDone(Bundle rootNode) {
            Engine.call("nativeOnTranscodeVideoDone", text(rootNode));
        }
    }

    @Implements(VideoPlayerBase.class)
    public static class ShadowVideoPlayerBase {
        @Implementation
        protected static void nativeOnCompletion(long handle) {
            Engine.call("nativeOnCompletion", handle);
        }

        @Implementation
        protected static void nativeOnError(long handle, int what, int extra) {
            Engine.call("nativeOnError", handle, what, extra);
        }

        @Implementation
        protected static void nativeOnPrepared(long handle) {
            Engine.call("nativeOnPrepared", handle);
        }

        @Implementation
        protected static void nativeOnSeekComplete(long handle) {
            Engine.call("nativeOnSeekComplete", handle);
        }

        @Implementation
        protected static void nativeOnVideoSizeChanged(long handle, int w, int h) {
            Engine.call("nativeOnVideoSizeChanged", handle, w, h);
        }

        /** Turns the texture matrix by the rotation (degrees) about the texture's centre. */
        @Implementation
        protected static void nativeRotate(float[] matrix, int rotation) {
            float[] turn = new float[16];
            android.opengl.Matrix.setIdentityM(turn, 0);
            android.opengl.Matrix.translateM(turn, 0, 0.5f, 0.5f, 0f);
            android.opengl.Matrix.rotateM(turn, 0, rotation, 0f, 0f, 1f);
            android.opengl.Matrix.translateM(turn, 0, -0.5f, -0.5f, 0f);
            float[] result = new float[16];
            android.opengl.Matrix.multiplyMM(result, 0, matrix, 0, turn, 0);
            System.arraycopy(result, 0, matrix, 0, 16);
        }
    }

    @Implements(VideoPlayerWindowed.class)
    public static class ShadowVideoPlayerWindowed extends ShadowVideoPlayerBase {
        @Implementation
        protected static void nativeOnTouchInside(long handle) {
            Engine.call("nativeOnTouchInside", handle);
        }

        @Implementation
        protected static void nativeOnTouchOutside(long handle) {
            Engine.call("nativeOnTouchOutside", handle);
        }
    }

    @Implements(CCPlayer.class)
    public static class ShadowCCPlayer {
        @Implementation
        protected static void nativeOnError(long handle) {
            Engine.call("CCPlayer.nativeOnError", handle);
        }

        @Implementation
        protected static void nativeOnGetVbrList(long handle, String curVbr, String[] vbrList) {
            Engine.call("nativeOnGetVbrList", handle, curVbr, vbrList);
        }

        @Implementation
        protected static void nativeOnReportStat(long handle, String stat) {
            Engine.call("nativeOnReportStat", handle, stat);
        }

        @Implementation
        protected static void nativeOnBufferUpdate(long handle, ByteBuffer yBuffer, int yLineSize, ByteBuffer uBuffer,
                int uLineSize, ByteBuffer vBuffer, int vLineSize, int width, int height, int colorFormat, int bufferSize) {
            Engine.call("nativeOnBufferUpdate", handle, width, height, colorFormat, bufferSize);
        }

        @Implementation
        protected static void nativeOnVideoReady(long handle, int videoWidth, int videoHeight) {
            Engine.call("nativeOnVideoReady", handle, videoWidth, videoHeight);
        }

        @Implementation
        protected static void nativeOnVideoComplete(long handle) {
            Engine.call("nativeOnVideoComplete", handle);
        }

        @Implementation
        protected static void nativeOnSeekComplete(long handle) {
            Engine.call("CCPlayer.nativeOnSeekComplete", handle);
        }

        @Implementation
        protected static void nativeOnFreeFlow(long handle, boolean isFree) {
            Engine.call("nativeOnFreeFlow", handle, isFree);
        }
    }
}
