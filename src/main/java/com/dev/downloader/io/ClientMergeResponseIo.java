/*
 * Writes one 206 response to a merged range request whose body holds the parent file's bytes
 * followed by each child file's bytes, possibly with gaps. onResponse checks the status and that
 * Content-Range matches the task's multiRange. It then passes the stream to toEach for the parent
 * and each child in turn, skipping the gap bytes. toEach checks the expected size and sends the
 * bytes to a temporary file or a memory buffer, depending on RAM mode. Failures are recorded in
 * the relevant task's finishState and in the parent's.
 */
package com.dev.downloader.io;

import android.text.TextUtils;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import okhttp3.Call;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ClientMergeResponseIo extends AbstractResponseIo {
    private static final String TAG = ClientMergeResponseIo.class.getSimpleName();
    /**
     * The largest part, in bytes, that RAM mode will buffer, taken from the file's ramlimit.
     */
    private final long MAX_SIZE;

    ClientMergeResponseIo(ItemTask ref) {
        super(ref);
        MAX_SIZE = ref.downFile.base.ramlimit;
    }

    private boolean toEach(Response response, BufferedSource source, long size, ItemTask what) throws IOException {
        boolean result;
        // A bytesTotal of 0 or less is treated as unknown, so any size passes; otherwise it must
        // equal the size of the range.
        if (size != what.bytesTotal && what.bytesTotal > 0) {
            what.finishState = ErrorState.MultiRangeError;
            return false;
        } else {
            if (what.downFile.base.rammode) {
                result = toEachRam(response, source, size, what);
            } else {
                result = toEachFile(response, source, size, what);
            }
            return result;
        }
    }

    private boolean toEachFile(Response response, BufferedSource source, long size, ItemTask what) throws IOException {
        boolean result = true;
        what.bytesRead = 0;

        /*
         * write to a temporary file.
         */
        BufferedSink sink = Okio.buffer(Okio.sink(new File(what.downFile.tmpfilepath)));
        what.retry.reset();
        try {
            // Okio copies exactly size bytes and throws EOFException if the body ends early;
            // outside state 12, handleException maps that to WriteRetry or WriteFileError.
            // Progress is reported once per part, after the whole copy.
            sink.write(source, size);
            what.bytesRead += size;
            what.bytesTransfer += size;
            onProgress();
        } catch (FileNotFoundException e) {
            what.finishState = ErrorState.WriteFileError;
            result = false;
        } catch (Exception ex) {
            result = false;
            handleException(ex, what, response);
        } finally {
            try {
                sink.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private boolean toEachRam(Response response, BufferedSource source, long size, ItemTask what) throws IOException {
        boolean result = true;
        // A part over the limit throws, and onResponse catches that and sets WriteFileError on the
        // parent.
        if (size > MAX_SIZE) {
            throw new IOException("max length reached");
        }
        byte[] bytes = null;
        try {
            // An OutOfMemoryError here is reported as InternalMemoryNotEnough instead of ending
            // the thread.
            bytes = new byte[(int) size];
        } catch (Error err) {
            LogUtil.e(TAG, "" + err);
            what.finishState = ErrorState.InternalMemoryNotEnough;
            return false;
        }
        what.bytes = bytes;
        what.bytesRead = 0;
        try {
            what.retry.reset();
            int len = 0;
            //offset值需要自己维护
            while (true) {
                // len is the next free index in the array. Once the array is full, the read asks
                // for 0 bytes and Okio returns 0, which ends the loop. A -1 before that means the
                // body was short, and the task ends in SizeError.
                int read = source.read(bytes, len, bytes.length - len);
                if (read <= 0) {
                    if (len < bytes.length) {
                        throw new IllegalStateException("read less than length");
                    }
                    break;
                }
                len += read;
                what.bytesRead += read;
                what.bytesTransfer += read;
                if (bytes.length < len) {
                    throw new IllegalStateException("read more than length");
                }
                onProgress();
            }
        } catch (IOException ex) {
            result = false;
            handleException(ex, what, response);
        } catch (IllegalStateException e) {
            result = false;
            what.finishState = ErrorState.SizeError;
        }
        return result;
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        //206 Partial content
        boolean success = false;
        BufferedSource source = response.body().source();
        if (206 != response.code()) {
            this.ref.finishState = ErrorState.MultiRangeError;
            source.close();
        } else {
            String contentRangeDesc = response.header("content-range");
            if (TextUtils.isEmpty(contentRangeDesc)) {
                LogUtil.e(TAG, "content range error - 1");
                this.ref.finishState = ErrorState.MultiRangeError;
                source.close();
            } else {
                // Example: "bytes 100-499/1000" gives "100-499", which is compared with multiRange
                // ignoring case. Without a slash, the whole header value is used.
                int left = contentRangeDesc.indexOf("/");
                left = left >= 0 ? left : contentRangeDesc.length();
                String realRange = contentRangeDesc.substring(0, left).replace("bytes", "").trim();
                if (!realRange.equalsIgnoreCase(ref.multiRange)) {
                    LogUtil.e(TAG, "content range error - 2: " + realRange + " vs " + ref.multiRange);
                    this.ref.finishState = ErrorState.MultiRangeError;
                    source.close();
                } else {
                    try {
                        try {
                            long offset = ref.downFile.first;
                            long size = ref.downFile.size();
                            success = toEach(response, source, size, ref);
                            onProgress();
                            if (success) {
                                // Example: a parent at 100 with size 200 ends at 300. A child at
                                // 350 causes a 50-byte skip, counted in the parent's
                                // bytesTransfer, and after a 100-byte child the next part is
                                // expected at 450. Children are taken in list order, and one
                                // starting at or before nextOffset is read without a skip.
                                long nextOffset = offset + size;
                                for (ItemTask what : ref.multiChildTasks) {
                                    if (what.downFile.first > nextOffset) {
                                        //skip
                                        long skip = what.downFile.first - nextOffset;
                                        source.skip(skip);
                                        ref.bytesTransfer += skip;
                                        nextOffset = what.downFile.first;
                                    }
                                    size = what.downFile.size();
                                    what.downFile.onDlStart();
                                    success = toEach(response, source, size, what);
                                    // The first failing child stops the loop, leaving later
                                    // children unwritten, and its state is copied to the parent.
                                    if (!success) {
                                        ref.finishState = what.finishState;
                                        break;
                                    }
                                    nextOffset += size;
                                    onProgress();//report progress

                                }
                            }
                        } catch (Exception e) {
                            // Marks the call failed before the outer catch, which replaces the
                            // parent's state with WriteFileError. The response is closed in every
                            // case on this path.
                            success = false;
                            throw e;
                        }
                        onProgress(true);//报个结
                        source.close();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "" + e.getMessage());
                        ref.finishState = ErrorState.WriteFileError;
                    } finally {
                        response.close();
                    }
                }
            }
        }
        return success;
    }
}
