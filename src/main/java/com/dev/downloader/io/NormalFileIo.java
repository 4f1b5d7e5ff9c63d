/*
 * Verifies a finished tmp file against the expected size and hash, and reports the first check
 * that fails.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.LogUtil;

/**
 * Checks the tmp file's size, then its hash; a failing tmp file is deleted. The rename to the
 * target is left to DownFile.onDlFinish.
 */
public class NormalFileIo extends AbstractDownFileIo {
    private static final String TAG = NormalFileIo.class.getSimpleName();

    public NormalFileIo(DownFile downFile) {
        super(downFile);
    }

    @Override
    public ErrorState process() {
        ErrorState result = ErrorState.Success;
        // Size is tested first, so the hash is only computed for a file of the expected length.
        if (!downFile.isDlSizeEqual()) {
            result = ErrorState.SizeError;
        } else if (!downFile.isHashEquals(downFile.localDlHash())) {
            result = ErrorState.HashError;
        }
        // Any failure deletes the tmp file, so a retry starts from zero instead of resuming from
        // bad data.
        if (ErrorState.Success != result) {
            LogUtil.w(TAG, result + ", tmp=" + downFile.tmpFileLength() + ", hash=" + downFile.cachedLocalDlHash + ", " + downFile);
            downFile.tryDeleteTmp();
        }
        return result;
    }
}
