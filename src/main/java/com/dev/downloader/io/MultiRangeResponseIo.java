/*
 * Parses a 206 multipart/byteranges body and routes each part to the task it belongs to.
 * onResponse checks the status code and the content-type boundary, then scans lines for boundary
 * markers and reads each part's Content-Type and Content-Range headers. It matches each range
 * first to the parent task ref and then to multiChildTasks in order. toEach checks the part length
 * and picks toEachRam or toEachFile by rammode; both update the child's counters and the shared
 * bytesCalculate before onProgress. The first failing part stops the scan and copies its
 * finishState onto ref.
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

public class MultiRangeResponseIo extends AbstractResponseIo {
    private static final String TAG = MultiRangeResponseIo.class.getSimpleName();
    /**
     * Upper bound in bytes for one part held in memory, taken from the model's ramlimit; larger
     * parts make toEachRam throw.
     */
    private final long MAX_SIZE;

    MultiRangeResponseIo(ItemTask itemTask) {
        super(itemTask);
        MAX_SIZE = itemTask.downFile.base.ramlimit;
    }

    /**
     * Copies exactly sourceLength bytes of the current part into the child's temp file, replacing
     * any earlier content, so the stream is left at the end of this part's body. Progress is
     * reported once, after the whole part is written; a stream that ends early fails inside write
     * and goes to handleException.
     */
    private boolean toEachFile(Response response, BufferedSource source, long sourceLength, ItemTask childTask) throws IOException {
        childTask.bytesRead = 0;
        BufferedSink sink = Okio.buffer(Okio.sink(new File(childTask.downFile.tmpfilepath)));
        childTask.retry.reset();
        try {
            sink.write(source, sourceLength);
            childTask.bytesRead += sourceLength;
            childTask.bytesTransfer += sourceLength;
            bytesCalculate += sourceLength;
            onProgress();
            return true;
        } catch (FileNotFoundException e) {
            childTask.finishState = ErrorState.WriteFileError;
            return false;
        } catch (Exception e) {
            handleException(e, childTask, response);
            return false;
        } finally {
            try {
                sink.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the part into a new array of exactly sourceLength bytes kept on the child as bytes. A
     * part above MAX_SIZE throws IOException, which toEach passes up to onResponse, where it ends
     * the whole response as WriteFileError.
     */
    private boolean toEachRam(Response response, BufferedSource source, long sourceLength, ItemTask childTask) throws IOException {
        if (sourceLength > MAX_SIZE) {
            throw new IOException("max length reached");
        }
        byte[] data;
        // An allocation failure such as OutOfMemoryError is an Error, not an Exception, so it is
        // caught here and reported as InternalMemoryNotEnough.
        try {
            data = new byte[(int)sourceLength];
        } catch (Error e) {
            LogUtil.e(TAG, e+"");
            childTask.finishState = ErrorState.InternalMemoryNotEnough;
            return false;
        }
        childTask.bytes = data;

        childTask.bytesRead = 0;
        int totalRead = 0;
        try {
            childTask.retry.reset();
            int bytesRead = -1;
            // Each read asks only for the space left in the array, so it cannot run past this part
            // into the next boundary; the loop stops when a read returns zero or -1.
            while ((bytesRead = source.read(data, totalRead, data.length - totalRead)) > 0) {
                totalRead += bytesRead;
                childTask.bytesRead += bytesRead;
                childTask.bytesTransfer += bytesRead;
                bytesCalculate += bytesRead;
                if (data.length < totalRead)
                    throw new IllegalStateException("read more than length");
                onProgress();
            }
            // The stream ended before the array was full, e.g. 60 of 100 bytes, so the part
            // becomes a SizeError rather than a network error.
            if (totalRead < data.length)
                throw new IllegalStateException("read less than length");
            return true;
        } catch (IOException e) {
            handleException(e, childTask, response);
            return false;
        } catch (IllegalStateException e) {
            childTask.finishState = ErrorState.SizeError;
        }
        return false;
    }

    /**
     * Accepts the part only when its length equals the child's expected bytesTotal, or when that
     * total is unknown (zero or below). Any other length fails with MultiRangeError and leaves the
     * body unread.
     */
    private boolean toEach(Response response, BufferedSource source, long sourceLength, ItemTask childTask) throws IOException {
        if (sourceLength == childTask.bytesTotal || childTask.bytesTotal <= 0) {
            return childTask.downFile.base.rammode ?
                    toEachRam(response, source, sourceLength, childTask) : toEachFile(response, source, sourceLength, childTask);
        }
        childTask.finishState = ErrorState.MultiRangeError;
        return false;
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        BufferedSource source = response.body().source();
        boolean error = false;

        // guard http code
        if (206 != response.code()) {
            error = true;
            ref.finishState = ErrorState.MultiRangeError;
            // multi bytes could not be handled, close the source
            source.close();
        }
        else {
            String contentTypeHeaderValue = response.header("content-type");
            if (!TextUtils.isEmpty(contentTypeHeaderValue)) {
                // find the boundary
                String[] header = contentTypeHeaderValue.split(";");
                String boundaryKey = null;
                // no boundary found
                if (header.length <= 0) {
                    LogUtil.e(TAG, "content type error - 2, " + contentTypeHeaderValue);

                    error = true;
                    ref.finishState = ErrorState.MultiRangeError;
                    source.close();
                }
                else {

                    for (String th : header) {
                        th = th.trim();
                        if (th.startsWith("boundary=")) {
                            boundaryKey = th.replace("boundary=", "");
                        }
                    }

                    // no boundary found
                    if (TextUtils.isEmpty(boundaryKey)) {
                        LogUtil.e(TAG, "no boundary found - 3, " + contentTypeHeaderValue);
                        error = true;
                        ref.finishState = ErrorState.MultiRangeError;
                        source.close();
                    }
                    else {
                        // A quoted boundary such as boundary="ABC" is unwrapped, so the bare token
                        // can be matched against body lines.
                        if (boundaryKey.startsWith("\"") && boundaryKey.endsWith("\"")) {
                            // this stupid cdn provides a stupid boundary key
                            boundaryKey = boundaryKey.substring(1, boundaryKey.length() - 1);
                            LogUtil.w(TAG, "this stupid cdn provided a stupid boundary");
                        }
                        // onStart runs only after every header check passes, and the finally below
                        // pairs it with onEnd on every exit from the parsing block.
                        onStart(response);

                        try {
                            try {
                                String line = source.readUtf8Line();
                                int childIndex = -1;
                                while (line != null) {
                                    // Any line containing the token counts as a delimiter, the
                                    // closing one included, so the next line decides between a new
                                    // part and the end.
                                    if (line.contains(boundaryKey)) {
                                        // ready to read, Content-Type
                                        line = source.readUtf8Line();

                                        // The part header is expected in fixed order: Content-Type
                                        // on the line right after the boundary, then
                                        // Content-Range.
                                        if (line!=null && line.contains("Content-Type")) {
                                            // ready to read Content-Range
                                            line = source.readUtf8Line();

                                            if (line!=null && line.contains("Content-Range")) {
                                                // Trace: 'Content-Range: bytes 100-199/1000' becomes
                                                // '100-199/1000', then '100-199' after cutting at
                                                // '/'.
                                                line = line.replace("Content-Range:", "").trim();
                                                if (line.contains("bytes ")) {
                                                    line = line.replace("bytes ", "").trim();
                                                }
                                                // line now is [0-1]/[2]
                                                int bytesLength = line.indexOf("/");
                                                if (bytesLength < 0)
                                                    bytesLength = line.length();
                                                line = line.substring(0, bytesLength).trim();

                                                long bytesFirst = -1;
                                                long bytesTotal = -1;

                                                if (line.contains("-")) {
                                                    String[] range = line.split("-");
                                                    // For '100-199' this gives bytesFirst 100 and
                                                    // bytesTotal 200, so the part length passed on is
                                                    // 200 - 100 = 100 bytes.
                                                    bytesFirst = Long.parseLong(range[0]);
                                                    bytesTotal = Long.parseLong(range[1]);
                                                    // end of the range, exclusive
                                                    bytesTotal = bytesTotal + 1;

                                                    // skip the next header line
                                                    line = source.readUtf8Line();

                                                    // The first part fills ref itself; later parts fill
                                                    // multiChildTasks[0], [1] and so on in arrival
                                                    // order, so ranges must come back in the order the
                                                    // tasks hold them.
                                                    ItemTask childTask = childIndex < 0 ? ref : ref.multiChildTasks[childIndex];

                                                    // downFile.last is compared with the exclusive end,
                                                    // so a task for bytes 100-199 must store first 100
                                                    // and last 200; any mismatch stops the scan.
                                                    if (bytesFirst == childTask.downFile.first && bytesTotal == childTask.downFile.last) {
                                                        childTask.downFile.onDlStart();
                                                        boolean ret = toEach(response, source, bytesTotal - bytesFirst, childTask);
                                                        childIndex++;
                                                        if (!ret) {
                                                            error = true;
                                                            ref.finishState = childTask.finishState;
                                                            // error, close the source
                                                            break;
                                                        }
                                                    }
                                                    else {
                                                        LogUtil.e(TAG, "return range not identical with item task");
                                                        error = true;
                                                        ref.finishState = ErrorState.MultiRangeError;
                                                        break;
                                                    }
                                                }
                                                else {
                                                    LogUtil.e(TAG, "no Content-Range invalid - 5");
                                                    error = true;
                                                    ref.finishState = ErrorState.MultiRangeError;
                                                    break;
                                                }
                                            }
                                            else {
                                                LogUtil.e(TAG, "no Content-Range found - 4");
                                                error = true;
                                                ref.finishState = ErrorState.MultiRangeError;
                                                break;
                                            }
                                        }
                                        else {
                                            // At the closing delimiter the loop breaks without
                                            // setting error, so the method still returns true.
                                            LogUtil.i(TAG, "no Content-Type found, multi bytes end here");
                                            ref.finishState = ErrorState.MultiRangeError;
                                            break;
                                        }
                                    }
                                    // After a part body this consumes the line break that ends it,
                                    // so the next pass sees the following boundary line.
                                    line = source.readUtf8Line();
                                }
                            } catch (Exception e) {
                                LogUtil.e(TAG, e.getMessage() + "");
                                ref.finishState = ErrorState.WriteFileError;
                                return false;
                            }
                            // reading finished, close the source
                            try {
                                // Reached after a clean end and after a break on error alike; the
                                // return value then comes from error.
                                onProgress(true);
                                source.close();
                            } catch (Exception e) {
                                LogUtil.e(TAG, e.getMessage() + "");
                                ref.finishState = ErrorState.WriteFileError;
                            }
                        } finally {
                            onEnd();
                        }
                    }
                }
            }
            else {
                LogUtil.e(TAG, "content type error - 1");
                error = true;
                ref.finishState = ErrorState.MultiRangeError;
                source.close();
            }
        }
        return !error;
    }
}
