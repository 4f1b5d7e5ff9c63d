/*
 * Computes a file hash with the algorithm chosen by the file's chf setting, for either the
 * temporary download path or the final file path.
 */
package com.dev.downloader.io;

import com.dev.downloader.hash.HashSinkFactory;
import com.dev.downloader.hash.HashSinkInterface;
import com.dev.downloader.model.DownFile;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

import java.io.File;

public class DigestIo {
    private final DownFile downFile;

    public DigestIo(DownFile downFile) {
        this.downFile = downFile;
    }

    /**
     * Reads the whole file into the hash sink and takes the result before closing. Any failure is
     * printed, and null is returned.
     */
    private String digest(String filepath) {
        String result = null;
        try {
            BufferedSource source = Okio.buffer(Okio.source(new File(filepath)));
            HashSinkInterface sinkFactory = HashSinkFactory.createImpl(downFile.base.chf);
            Sink sink = sinkFactory.getSink();
            source.readAll(sink);
            result = sinkFactory.getResult();
            sink.close();
            source.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String digestDl() {
        return digest(downFile.tmpfilepath);
    }

    public String digestOg() {
        return digest(downFile.filepath);
    }
}
