/*
 * Serves an asset as a media data source. The descriptor supplies the length and is closed on
 * close, while reads go through a native handle that setAssetManger opens. setAssetManger must
 * therefore be called before readAt.
 */
package tv.danmaku.cc.media.player.misc;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

import tv.danmaku.cc.media.player.nativeHelper.NativeHelperApi;

/*
 * Provide asset file as data source
 */
public class LargeRawDataSourceProvider implements IMediaDataSource {

    private final String TAG = "IJKMEDIA-RDS";
    private AssetFileDescriptor mDescriptor;
    private NativeHelperApi mNativeHelperApi = new NativeHelperApi();
    /**
     * Zero until setAssetManger runs.
     */
    private long mNativeAssetPtr;

    public LargeRawDataSourceProvider(AssetFileDescriptor fd) {
        mDescriptor = fd;
    }

    @Override
    public void close() throws IOException {
        // Both the descriptor and the native asset are released only on the first close.
        if(mDescriptor != null) {
            mDescriptor.close();
            mNativeHelperApi.closeAsset(mNativeAssetPtr);
        }
        mDescriptor = null;
    }

    @Override
    public long getSize() throws IOException {
        return mDescriptor.getLength();
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        // A position equal to the length passes this check and reads zero bytes; only a position
        // past the end returns -1.
        if(position > mDescriptor.getLength()) {
            Log.d(TAG, String.format("position(%d) >= mDescriptor.getLength()(%d)", position, mDescriptor.getLength()));
            return -1;
        } else if((size + position) >= mDescriptor.getLength()) {
            // read to the end of the file
            size = (int)(mDescriptor.getLength() - position);
            // With length 100, position 90 and size 20, size becomes 10, and that result is then
            // capped at buffer.length.
            if(size > buffer.length)
                size = buffer.length;
        }
        return mNativeHelperApi.readAsset(position, buffer, offset, size, mNativeAssetPtr);
    }

    public void setAssetManger(AssetManager assetManager, String assetName){
        mNativeAssetPtr = mNativeHelperApi.openAsset(assetManager, assetName);
    }
}
