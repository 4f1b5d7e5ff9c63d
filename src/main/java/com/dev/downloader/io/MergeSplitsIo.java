/*
 * Joins a split download back into one file once all pieces have finished. process opens piece 0
 * for appending and streams pieces 1..n onto it in array order. It closes every stream and only
 * then deletes the appended pieces. The tasks array order is therefore the byte order of the
 * result.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.SplitItemTask;
import com.dev.downloader.utils.LogUtil;

import java.io.File;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Appends the finished split pieces 1..n onto piece 0, whose final path is the parent's tmp file,
 * and deletes them.
 */
public class MergeSplitsIo {
    private static final String TAG = MergeSplitsIo.class.getSimpleName();

    private final ItemTask ref;

    public MergeSplitsIo(ItemTask ref) {
        this.ref = ref;
    }

    public ErrorState process() {
        SplitItemTask[] tasks = ref.tasks;
        // With no split tasks there is nothing to merge, which counts as success.
        if (tasks == null || tasks.length == 0) {
            return ErrorState.Success;
        }
        try {
            // An appending sink keeps piece 0's own bytes at the start of the file.
            BufferedSink sink = Okio.buffer(Okio.appendingSink(new File(tasks[0].downFile.filepath)));
            try {
                for (int i = 1; i < tasks.length; ++i) {
                    Source source = Okio.source(new File(tasks[i].downFile.filepath));
                    try {
                        // writeAll reads each piece to its end before the next piece is opened.
                        sink.writeAll(source);
                    } finally {
                        source.close();
                    }
                }
            } finally {
                sink.close();
            }
            // Deletion starts only after every append and the sink close succeeded. A failed merge
            // therefore leaves all the pieces on disk. delete results are not checked.
            for (int i = 1; i < tasks.length; ++i) {
                new File(tasks[i].downFile.filepath).delete();
            }
            return ErrorState.Success;
        } catch (Exception e) {
            // Any IO failure becomes WriteFileError. Piece 0 may by then already hold some of the
            // appended bytes.
            LogUtil.e(TAG, "merge: " + e);
            return ErrorState.WriteFileError;
        }
    }
}
