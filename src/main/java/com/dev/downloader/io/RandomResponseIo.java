/*
 * Writes a single-stream response into the task's temp file, resuming a partial file when the
 * server answers 206. onResponse picks an appending or truncating sink, resets retries and calls
 * writeAll between onStart and onEnd. writeAll copies the body in chunks, updating the task
 * counters and progress as it goes.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import okhttp3.Call;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.IOException;

public class RandomResponseIo extends AbstractResponseIo {
    private static final String TAG = RandomResponseIo.class.getSimpleName();
    private static final int BUF_SIZE = 8192;

    public RandomResponseIo(ItemTask task) {
        super(task);
    }

    private void writeAll(BufferedSink sink, Source source) throws IOException {
        Buffer buffer = sink.buffer();
        long bytesReceived;
        // Each read moves up to BUF_SIZE bytes into the sink's own buffer, and
        // emitCompleteSegments writes only full segments to the file, so memory stays bounded; the
        // remainder is written on close.
        while ((bytesReceived = source.read(buffer, BUF_SIZE)) != -1) {
            sink.emitCompleteSegments();
            ref.bytesRead += bytesReceived;
            ref.bytesTransfer += bytesReceived;
            bytesCalculate += bytesReceived;
            onProgress();
        }
        onProgress(true);
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        // 416 Range Not Satisfiable is returned as success without reading the body.
        if (416 != response.code()) {
            boolean written = false;
            try {
                File file = new File(ref.downFile.tmpfilepath);
                BufferedSource source = response.body().source();
                BufferedSink sink;
                // resume a partial file when the server honours the range
                if (206 == response.code() && file.length()>0) {
                    ref.bytesRead = file.length();
                    sink = Okio.buffer(Okio.appendingSink(file));
                } else {
                    ref.bytesRead = 0;
                    sink = Okio.buffer(Okio.sink(file));
                }

                ref.retry.reset();

                try {
                    onStart(response);
                    writeAll(sink, source);
                    written = true;
                } catch (Exception e) {
                    handleException(e, response);
                } finally {
                    onEnd();
                    try {
                        sink.close();
                        source.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage()+"");
                ref.finishState = ErrorState.WriteFileError;
            }
            return written;
        }
        return true;
    }
}
