/*
 * Downloads a response body straight into the task's byte array instead of a file, capped by the
 * file's ramlimit. onResponse rejects a declared total above the cap. It then uses a fixed-size
 * read when the total is positive, or a chunked read when it is not, and closes the response
 * afterwards. On success the bytes end up in ref.bytes, where InternalBytesIo later checks them.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * 下载到内部内存，不关心md5
 */
public class InternalMemoryResponseIo extends AbstractResponseIo {
    private static final String TAG = InternalMemoryResponseIo.class.getSimpleName();
    /**
     * Upper bound in bytes. It is compared with the declared total before reading, and with the
     * running count when no total is known.
     */
    private final long MAX_SIZE;

    InternalMemoryResponseIo(ItemTask ref) {
        super(ref);
        MAX_SIZE = ref.downFile.base.ramlimit;
    }

    /**
     * One read chunk. len fits in a short because chunks are at most 8192 bytes, below the short
     * maximum of 32767.
     */
    private static final class ByteUnit {
        byte[] data;
        short len;

        ByteUnit(byte[] data, int size) {
            this.data = data;
            this.len = (short) size;
        }

        void clear() {
            data = null;
            len = 0;
        }
    }

    private boolean processWithLength(Response response, long length) throws IOException {
        try {
            // Reuses the existing array when its length already matches, which avoids a new
            // allocation on retries. Catching Error turns an allocation failure such as
            // OutOfMemoryError into InternalMemoryNotEnough.
            if (null == ref.bytes || length != ref.bytes.length) {
                ref.bytes = new byte[(int) length];
            }
        } catch (Error error) {
            LogUtil.e(TAG, "" + error);
            ref.finishState = ErrorState.InternalMemoryNotEnough;
            return false;
        }
        byte[] data = ref.bytes;
        ref.bytesRead = 0;
        onStart(response);
        InputStream inputStream = response.body().byteStream();
        ref.retry.reset();
        try {
            int len;
            int pos = 0;
            // Reads only into the remaining space. Once pos reaches the array length, the
            // requested count is 0, read returns 0 and the loop ends.
            while ((len = inputStream.read(data, pos, data.length - pos)) > 0) {
                pos += len;
                ref.bytesRead += len;
                ref.bytesTransfer += len;
                bytesCalculate += len;
                if (data.length < pos) {
                    throw new IllegalStateException("read more than length");
                }
                onProgress();
            }
            // A stream that ends early, for example after 700 of 1000 bytes, becomes SizeError
            // through the catch below.
            if (pos < data.length) {
                throw new IllegalStateException("read less than length");
            }
            onProgress(true);
            return true;
        } catch (IOException e) {
            handleException(e, response);
        } catch (IllegalStateException e) {
            ref.finishState = ErrorState.SizeError;
        } finally {
            // onEnd runs in finally, so it pairs with onStart on every path after the allocation.
            onEnd();
            inputStream.close();
        }

        return false;
    }

    private boolean processWithoutLength(Response response) throws IOException {
        List<ByteUnit> list = new LinkedList<>();
        InputStream inputStream = response.body().byteStream();
        ref.retry.reset();
        ref.bytesRead = 0;
        try {
            int len;
            // A fresh buffer is needed for each chunk because each ByteUnit keeps a reference to
            // the array it was given; reusing one buffer would overwrite earlier chunks.
            byte[] data = new byte[8 * 1024];
            while ((len = inputStream.read(data)) > 0) {
                list.add(new ByteUnit(data, len));
                ref.bytesRead += len;
                ref.bytesTransfer += len;
                // Example: with a ramlimit of 20000, the third 8192-byte chunk raises bytesRead to
                // 24576, and the download aborts.
                if (ref.bytesRead > MAX_SIZE) {
                    ref.finishState = ErrorState.SingleFileTooLargeForInternalMemory;
                    list.clear();
                    return false;
                }
                onProgress();
                data = new byte[8 * 1024];
            }
            // Copies the chunks in arrival order into an array sized to the exact byte count,
            // clearing each chunk as it goes.
            if (null == ref.bytes || ref.bytesRead != ref.bytes.length) {
                ref.bytes = new byte[(int) ref.bytesRead];
            }
            byte[] data2 = ref.bytes;
            int pos = 0;
            for (ByteUnit byteUnit : list) {
                System.arraycopy(byteUnit.data, 0, data2, pos, byteUnit.len);
                pos += byteUnit.len;
                byteUnit.clear();
            }
            list.clear();
            onProgress(true);
            return true;
        } catch (IOException e) {
            handleException(e, response);
        } catch (IllegalStateException e) {
            ref.finishState = ErrorState.SizeError;
        } finally {
            inputStream.close();
        }
        return false;
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        long totalSize = ref.bytesTotal;
        boolean result = false;
        // Checked before any reading, so an oversized known download never allocates memory.
        if (totalSize > MAX_SIZE) {
            ref.finishState = ErrorState.SingleFileTooLargeForInternalMemory;
            return result;
        }
        try {
            // A total of zero or less means the size is unknown, so the chunked path with its
            // running limit check is used.
            if (0 < totalSize) {
                result = processWithLength(response, totalSize);
            } else {
                result = processWithoutLength(response);
            }
        } finally {
            response.close();
        }
        return result;
    }
}
