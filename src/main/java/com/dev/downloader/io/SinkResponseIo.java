/*
 * Downloads a whole response body into the task's temp file from the first byte, with no resume.
 * onResponse resets retries, wraps the copy in onStart and onEnd, and closes the response whatever
 * happens. The copy loop updates the task counters and progress after each chunk.
 */
package com.dev.downloader.io;

import com.dev.downloader.task.ItemTask;
import okhttp3.Call;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.IOException;

public class SinkResponseIo extends AbstractResponseIo {
    private static final String TAG = SinkResponseIo.class.getSimpleName();

    SinkResponseIo(ItemTask itemTask) {
        super(itemTask);
    }

    private boolean onResponseWithProgress(Call call, Response response) throws IOException {
        File file = new File(ref.downFile.tmpfilepath);
        BufferedSource source = response.body().source();

        BufferedSink sink = Okio.buffer(Okio.sink(file));
        // bytesRead restarts at zero because the sink replaces the file's content.
        ref.bytesRead = 0;
        writeAll(sink, Okio.buffer(source));
        sink.close();
        source.close();

        return true;
    }

    private void writeAll(BufferedSink sink, Source source) throws IOException {
        Buffer buffer = sink.buffer();
        long bytesReceived;
        while ((bytesReceived = source.read(buffer, 8192L)) != -1) {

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
        ref.retry.reset();

        try {
            onStart(response);
            return onResponseWithProgress(call, response);
        } catch (Exception e) {
            handleException(e, response);
        } finally {
            onEnd();

            response.close();
        }

        return false;
    }
}
