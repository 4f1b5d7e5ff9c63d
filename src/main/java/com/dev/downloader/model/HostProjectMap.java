/*
 * Maps URL hosts to project ids, built lazily from DownFile entries. A later file on the same host
 * overwrites the earlier project id, and lookups return null before any append or for unknown
 * hosts.
 */
package com.dev.downloader.model;

import com.dev.downloader.utils.LogUtil;
import okhttp3.HttpUrl;

import java.util.HashMap;
import java.util.Map;

public class HostProjectMap {
    private static Map<String, String> hostProjectMap;

    // 把新的映射关系添加进来
    public static void append(DownFile file) {
        if (null == file) {
            LogUtil.e("HostProjectMap", "can not append null downfile");
        } else {
            if (null == hostProjectMap) {
                hostProjectMap = new HashMap<>();
            }

            // Target URLs that HttpUrl cannot parse are skipped without logging.
            HttpUrl url = HttpUrl.parse(file.targeturl);
            if (url != null) {
                hostProjectMap.put(url.host(), file.base.projectid);
            }
        }
    }

    // 返回匹配到的 project id 字符串
    public static String getProjectByHost(String host) {
        return (hostProjectMap != null && host != null) ? hostProjectMap.get(host) : null;
    }
}
