/*
 * Base of the post-download checks. Each subclass inspects the DownFile it was given at
 * construction and returns Success or the failing ErrorState.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.DownFile;

/**
 * Checks a downloaded file once its bytes are written.
 */
public abstract class AbstractDownFileIo {
    protected final DownFile downFile;

    public AbstractDownFileIo(DownFile downFile) {
        this.downFile = downFile;
    }

    public abstract ErrorState process();
}
