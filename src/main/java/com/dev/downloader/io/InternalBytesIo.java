/*
 * Checks a download kept in memory: the byte array must exist and match the expected size, and
 * then its hash is compared with the file's hash.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.hash.HashBytesFactory;
import com.dev.downloader.task.ItemTask;

public class InternalBytesIo extends AbstractDownFileIo {

    private final ItemTask task;

    public InternalBytesIo(ItemTask task) {
        super(task.downFile);
        this.task = task;
    }

    private String bytesMd5(byte[] bytes) {
        return HashBytesFactory.createImpl(downFile.base.chf).getResult(bytes);
    }

    @Override
    public ErrorState process() {
        ErrorState result = ErrorState.Success;
        byte[] bytes = task.bytes;
        long totalSize = downFile.size();
        // The size passes when the length matches or the expected size is zero or less. For
        // example, expected 0 with 500 bytes passes, while expected 600 with 500 bytes gives
        // SizeError.
        if (null == bytes || (!(bytes.length == totalSize || 0 >= totalSize))) {
            result = ErrorState.SizeError;
        }

        if (ErrorState.Success == result &&
                !(downFile.isHashEquals("NotMD5") ||
                        downFile.isHashEquals(bytesMd5(bytes)))) {
            result = ErrorState.HashError;
        }
        return result;
    }

}
