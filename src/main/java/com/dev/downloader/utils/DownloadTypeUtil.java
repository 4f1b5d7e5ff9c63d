/*
 * Static rules that derive a download type from a URL and decide, from a DownFile's or BaseModel's
 * type and flags, which steps apply: config, host config, a HEAD request, retry mode, first/last
 * handling and resuming from a break point.
 */
package com.dev.downloader.utils;

import android.text.TextUtils;

import com.dev.downloader.constant.DownloadType;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;

public class DownloadTypeUtil {
    public static boolean hasRetryMode(DownFile base) {
        return !base.isOtherType();
    }

    /**
     * Gdl and Gph, which parseType can return, are not accepted here.
     */
    public static boolean isValidBaseType(String s) {
        return DownloadType.Other.value.equals(s)
                || DownloadType.Patch.value.equals(s)
                || DownloadType.List.value.equals(s)
                || DownloadType.Update.value.equals(s);
    }

    public static String parseType(String inputUrl) {
        if (TextUtils.isEmpty(inputUrl)) return DownloadType.Other.value;

        if (inputUrl.contains(".examplecorp.") // 含有共用根域名
                || inputUrl.contains(".examplegame.")) {
            String[] arrs = inputUrl.split("\\.");
            if (arrs.length > 2) {
                String string = arrs[1];
                if (TextUtils.equals("update", string)) return DownloadType.Update.value;
                if (TextUtils.equals("gdl", string)) return DownloadType.Gdl.value;
                if (TextUtils.equals("gph", string)) return DownloadType.Gph.value;
                if (TextUtils.equals("gsf", string)) return DownloadType.Gph.value;
            }
        }

        return DownloadType.Patch.value;
    }

    /**
     * All three must hold: not a list, not an in-memory download, and already downloaded in parts.
     */
    public static boolean shouldContinueFromBreakPoint(DownFile base) {
        return !base.isListType()
                && !base.base.rammode // 是否从断点开始下。磁盘下载可以断点，内存下载从零开始。
                && (base.dlParted());
    }

    public static boolean shouldDoConfig(BaseModel base) {
        return !base.isOtherType();
    }

    public static boolean shouldDoHead(DownFile base) {
        return base.isPatchType()
                && !base.targeturl.contains("@filepack")
                ;
    }

    public static boolean shouldFirstLast(DownFile base) {
        return !base.isListType()
                && base.isFirstLastType()
                ;
    }

    public static boolean shouldUseHostConfig(DownFile base) {
        return !base.isOtherType();
    }

}
