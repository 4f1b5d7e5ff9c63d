/*
 * Inherits NormalFileIo unchanged, including deletion of the tmp file on a failed check.
 */
package com.dev.downloader.io;

import com.dev.downloader.model.DownFile;

/**
 * List and update files get the same size and hash check as normal files.
 */
public class ListFileIo extends NormalFileIo {
    public ListFileIo(DownFile downFile) {
        super(downFile);
    }
}
