/*
 * Handles one HTTP response whose body holds the files of several child tasks back to back, and
 * splits it into each child's temporary file. The content-length header must equal the parent's
 * expected size before anything is written. Children are then read in array order, each taking
 * exactly its own size from the shared stream, so the array order must match the body layout. The
 * first child that fails stops the loop and passes its error to the parent.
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

public class EdgeComboResponseIo extends AbstractResponseIo {
    private static final String TAG = EdgeComboResponseIo.class.getSimpleName();

    EdgeComboResponseIo(ItemTask ref) {
        super(ref);
    }

    /**
     * Writes exactly length bytes into the child's temp file, replacing any earlier content.
     * Returns true only when the full write succeeds; otherwise the child's finishState is set
     * here or by handleException.
     */
    private boolean toEachFile(Response response, BufferedSource source, long length, ItemTask task) throws
            IOException {
        task.bytesRead = 0;
        BufferedSink sink = Okio.buffer(Okio.sink(new File(task.downFile.tmpfilepath)));
        task.retry.reset();
        try {
            sink.write(source, length);
            task.bytesRead += length;
            task.bytesTransfer += length;
            onProgress();
            return true;
        } catch (FileNotFoundException e) {
            task.finishState = ErrorState.WriteFileError;
        } catch (Exception e) {
            handleException(e, task, response);
        } finally {
            try {
                sink.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        BufferedSource source = response.body().source();
        if (!response.isSuccessful()) {
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return false;
        }

        String contentLengthStr = response.header("content-length");
        if (TextUtils.isEmpty(contentLengthStr)) {
            LogUtil.e(TAG, "content length error");
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return false;
        }
        //检查完整性
        long state = ref.downFile.size();
        // Example: a parent size of 3000 with a header of "2999" rejects the whole response,
        // because the children's slices would no longer line up.
        if (state != Long.parseLong(contentLengthStr)) {
            LogUtil.e(TAG, "content length error, " + state + "vs" + contentLengthStr);
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return false;
        }
        boolean result = false;
        try {
            ItemTask[] children = ref.multiChildTasks;
            for (ItemTask t : children) {
                // Reset on each pass so the return value reflects the last child attempted; after
                // a break it stays false.
                result = false;
                t.downFile.onDlStart();
                if (toEachFile(response, source, t.downFile.size(), t)) {
                    onProgress();
                    result = true;
                } else {
                    // The failing child's state becomes the parent's, so callers see the real
                    // cause rather than a generic error.
                    ref.finishState = t.finishState;
                    break;
                }
            }
            // Runs even when the loop broke early, so progress is finalized on both paths.
            onProgress(true);
            source.close();
        } catch (Exception e) {
            LogUtil.e(TAG, "" + e.getMessage());
            ref.finishState = ErrorState.WriteFileError;
        } finally {
            response.close();
        }
        return result;
    }

}
