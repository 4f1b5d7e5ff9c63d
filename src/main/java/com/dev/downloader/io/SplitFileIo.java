/*
 * Size-only check for one split piece. A wrong size deletes the piece's tmp file and returns
 * SizeError; otherwise it returns Success.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.DownFile;

/**
 * One split piece carries no hash ("NotMD5"): only its size is checked.
 */
public class SplitFileIo extends AbstractDownFileIo {
    public SplitFileIo(DownFile downFile) {
        super(downFile);
    }

    @Override
    public ErrorState process() {
        if (!downFile.isDlSizeEqual()) {
            downFile.tryDeleteTmp();
            return ErrorState.SizeError;
        }
        return ErrorState.Success;
    }
}
