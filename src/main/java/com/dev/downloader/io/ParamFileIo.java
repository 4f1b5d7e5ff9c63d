/*
 * Reads a text list of download entries into DownFile objects. Blank and '#' lines are ignored,
 * the next dltOffset lines are skipped, and each later line with exactly six comma-separated
 * fields is added until dltCount entries exist; dltValid records a short count.
 */
package com.dev.downloader.io;

import android.text.TextUtils;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.LogUtil;
import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.util.List;

public class ParamFileIo {
    public void read(BaseModel base, File file, List<DownFile> fileList) {
        read(base, file, fileList, base.dltOffset, base.dltCount);
    }

    public void read(BaseModel base, File file, List<DownFile> fileList, int dltOffset, int dltCount) {
        try {
            base.dltValid = true;

            int countPrev = fileList.size();

            BufferedSource source = Okio.buffer(Okio.source(file));
            String line;
            while ((line=source.readUtf8Line()) != null) {
                line = line.trim();
                if (!TextUtils.isEmpty(line) && !line.startsWith("#")) {

                    // The offset counts every non-comment line, even ones that later fail the
                    // six-field check.
                    if (--dltOffset >= 0)
                        continue;

                    String[] split = line.split(",");
                    if (6 == split.length) {

                        for (int i=0; i!=split.length; i++) {
                            split[i] = split[i].trim();
                        }

                        DownFile df = DownFile.newInstance(base, split);
                        fileList.add(df);

                        // A starting count of zero or less still admits one entry, since the first
                        // decrement already reaches the limit.
                        if (--dltCount <= 0) {
                            LogUtil.i("ParamFileIo", "count file reached");
                            break;
                        }
                    }
                }
            }
            source.close();

            // parser error
            base.dltValid = !(dltCount > 0 && fileList.size() != countPrev);
        } catch (Exception e) {
            LogUtil.w("ParamFileIo", ""+e);
        }
    }
}
