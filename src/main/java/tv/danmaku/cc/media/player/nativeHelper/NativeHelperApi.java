/*
 * Three native methods used in the order open, read, close on one asset. openAsset returns a long
 * handle, which readAsset takes as its last argument and closeAsset as its only one.
 */
package tv.danmaku.cc.media.player.nativeHelper;

import android.content.res.AssetManager;

/**
 * Native reads of large assets for the player.
 */
public class NativeHelperApi {
    public native long openAsset(AssetManager assetManager, String assetName);

    public native int readAsset(long position, byte[] buffer, int offset, int size, long assetPtr);

    public native void closeAsset(long assetPtr);
}
