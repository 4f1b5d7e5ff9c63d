/*
 * Holds the downloader's process-wide settings in static fields: bandwidth limit, download mode,
 * HTTP/2 switch, an okhttp response cache and a background keep-alive switch. init disables HTTP/2
 * when a marker file exists and records the default cache folder. set applies a JSON "options"
 * object to these fields, pushes mode changes to Worker, host overrides to HttpDnsModel2 and
 * keep-alive changes to DaemonUtil, then logs the result. Code that builds HTTP clients reads
 * getProtocols and checks isCacheChanged before getCache, which clears that flag. get writes the
 * current state back into a JSON reply.
 */
package com.dev.downloader.model;

import android.content.Context;
import android.text.TextUtils;

import com.dev.downloader.constant.Version;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.ContextRef;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.kas.DaemonUtil;
import okhttp3.Cache;
import okhttp3.Protocol;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalOptions {
    private static final String TAG = "GlobalOptions";

    /**
     * set only accepts 0 or values of at least MIN_NETLIMIR and resets anything in between to 0;
     * print logs at warning level whenever it is above 0.
     */
    public static int netlimit;
    /**
     * 512 * 1024 = 524288.
     */
    private static final int MIN_NETLIMIR = 512 * 1024;
    public static Mode mode = Mode.Default;   // 全局默认为普通模式

    public static boolean kasEnable = false;   // 是否开启进程保活开关

    /**
     * value is the lowercase string that set matches against; None serves as the no-match result
     * in set, so set never assigns it.
     */
    public enum Mode {
        None("none"),
        Low("low"),
        Default("default"),
        High("high"),
        Extreme("extreme");

        public String value;
        Mode(String val) {
            value = val;
        }
    }

    /**
     * set rewrites this on every call and defaults it to true, so a later set without "h2" turns
     * HTTP/2 back on even if init found the close file.
     */
    private static boolean h2Enable = true;   // 当 h2 设置为 false 或存在关闭文件时，h2 禁用
    private static final String H2CloseFileName = "orbit_h2_close";

    /**
     * HTTP_2 is listed first, so HTTP/2 is offered ahead of HTTP/1.1 when enabled.
     */
    private static final List<Protocol> both = Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1);
    private static final List<Protocol> h1_1 = Collections.singletonList(Protocol.HTTP_1_1);

    /**
     * Becomes true whenever cacheInternal is replaced or dropped, and stays true until getCache is
     * called.
     */
    private static boolean cacheChanged = false;
    private static Cache cacheInternal = null;

    private static String defaultCacheFolderPath = null;

    /**
     * Gives "false##" with no cache, or for example "true#10485760#/some/dir" for a 10485760-byte
     * cache.
     */
    public static String cache2String() {
        return cacheInternal == null ? "false##" : "true#" + cacheInternal.maxSize() + "#" + cacheInternal.directory();
    }

    public static List<Protocol> getProtocols() {
        return h2Enable ? both : h1_1;
    }

    /**
     * The file name here is the same literal as H2CloseFileName; this only ever turns HTTP/2 off,
     * and set can turn it back on.
     */
    public static void init(Context context) {
        // h2 开关的文件存储在 external file 目录下 ...
        File h2Config = new File(context.getExternalFilesDir(null), "orbit_h2_close");
        if (h2Config.exists()) {
            h2Enable = false;
        }

        // 此处设置默认的 cache 文件夹路径
        File cacheFolderFile = new File(context.getExternalCacheDir(), "orbit.response.cache");
        defaultCacheFolderPath = cacheFolderFile.getPath();
    }

    /**
     * Reading the cache clears the change flag, so isCacheChanged must be checked before this call
     * or the change is lost.
     */
    public static Cache getCache() {
        cacheChanged = false;  // 标志设置回去
        return cacheInternal;
    }

    public static boolean isCacheChanged() {
        return cacheChanged;
    }

    /**
     * Paths are compared case-insensitively, so an unchanged path and capacity keep the existing
     * object and leave cacheChanged alone, though clean still empties it. For example, a cache of
     * 10 MB at /a asked for 20 MB at /a is rebuilt and flagged.
     */
    private static void changeIfNeed(File path, long capacity, boolean clean) {
        // 清理旧缓存（如果存在）
        if(clean && cacheInternal != null) {
            cleanCache(cacheInternal);
        }

        if (cacheInternal == null
                || !cacheInternal.directory().getPath().equalsIgnoreCase(path.getPath())
                || cacheInternal.maxSize() != capacity) {
            // 上面三个条件：缓存内部对象为空、缓存路径改变、缓存容量大小改变
            cacheInternal = new Cache(path, capacity);

            // 清理新缓存
            if(clean) {
                cleanCache(cacheInternal);
            }
            cacheChanged = true;
        }
    }

    /**
     * An IOException from evictAll is only logged, so a failed clean never stops set.
     */
    private static void cleanCache(Cache cache) {
        if (cache != null) {
            try {
                cache.evictAll();
            } catch (IOException e) {
                LogUtil.w(TAG, "cache.evict: " + e);
            }
        }
    }

    /**
     * Fills a fixed pseudo file entry describing the global options; a null object is ignored.
     */
    public static void get(JSONObject p) throws JSONException {
        if (p != null) {
            p.putOpt("filename", "__DOWNLOAD_OPTIONS__");
            p.putOpt("filepath", "__DOWNLOAD_OPTIONS__");

            p.putOpt("type", "global");
            p.putOpt("code", 0);
            p.putOpt("version", "3.4.7");
            p.putOpt("error", "");

            JSONObject opt = new JSONObject();
            opt.putOpt("netlimit", netlimit);
            opt.putOpt("mode", mode.value);
            p.putOpt("options", opt);
        }
    }

    /**
     * p must not be null; keys missing from options leave their settings unchanged, except h2,
     * which falls back to true.
     */
    public static void set(JSONObject p) throws JSONException {
        // TODO: 目前没有检测字段是否合法、是否重复、是否类型正确等
        JSONObject opt = p.optJSONObject("options");
        if (opt != null) {
            // -999 marks an absent key. For example, 100000 is below 524288 and resets the limit
            // to 0, while 0 and 1048576 are kept.
            int netlimit_temp = opt.optInt("netlimit", -999);
            if (-999 != netlimit_temp) {
                if (netlimit_temp == 0 || MIN_NETLIMIR <= netlimit_temp) {
                    netlimit = netlimit_temp;
                } else {
                    LogUtil.w(TAG, "netlimit should not be less than " + MIN_NETLIMIR + ", but passed " + netlimit_temp + ". netlimit reset to 0 now");
                    netlimit = 0;
                }
            }

            // optString returns an empty string when the key is absent, which skips mode handling.
            // The loop keeps the last match, and an unknown name leaves temp at None so the mode
            // stays unchanged.
            String modeStr = opt.optString("mode").toLowerCase(Locale.US);
            if (!TextUtils.isEmpty(modeStr)) {
                Mode temp = Mode.None;
                for (Mode item : Mode.values()) {
                    temp = TextUtils.equals(item.value, modeStr) ? item : temp;
                }
                if (Mode.None != temp) {
                    mode = temp;
                    // 设置新的下载模式时，工作仓库中的全部项会改变
                    Worker.changeMode(mode);
                }
            }
            h2Enable = opt.optBoolean("h2", true);

            JSONObject cache = opt.optJSONObject("cache");
            if (cache != null) {
                // A missing capacity reads as 0, so the cache stays off unless both enable is true
                // and capacity is positive.
                long cacheCapacity = cache.optLong("capacity");
                boolean cacheSwitch = cache.optBoolean("enable");
                boolean enable = cacheSwitch && cacheCapacity > 0;  // 总开关
                boolean clean = cache.optBoolean("clean");
                // path 不存在的情况
                File path = new File(cache.optString("path", defaultCacheFolderPath));

                if (enable) {
                    changeIfNeed(path, cacheCapacity, clean);
                } else {
                    // 关闭缓存，cache 内部对象置空，缓存改变标识位
                    if (cacheInternal != null) {
                        if (clean) {
                            cleanCache(cacheInternal);
                        }

                        cacheInternal = null;
                        cacheChanged = true;
                    } else if (clean) {
                        // 缓存内部对象为空，但是还是想要清理时，构造一个大小为 1 的缓存，清理
                        cleanCache(new Cache(path, 1));
                    }
                }
            }

            // Each host maps to one IP string, passed on as a one-element array, which replaces
            // any addresses HttpDnsModel2 held for that host.
            JSONObject tmp = opt.optJSONObject("resolve");
            if (tmp != null) {
                for (Iterator<String> it = tmp.keys(); it.hasNext(); ) {
                    String host = it.next();
                    String[] ips = new String[]{tmp.optString(host)};
                    HttpDnsModel2.update(host, ips);
                }
            }

            // The daemon is started or disabled only when the key is present and its value differs
            // from the current state.
            if (opt.has("backgroundalive")) {
                boolean kas = opt.optBoolean("backgroundalive");
                if (kasEnable != kas) {
                    // 只有状态改变才处理
                    kasEnable = kas;
                    if (kasEnable) {
                        // 激活
                        DaemonUtil.init(ContextRef.getInstance(null).get());
                    } else {
                        DaemonUtil.disable();
                    }
                }
            }

            print();
        }
    }

    /**
     * Uses warning level while a bandwidth limit is active, so the limit stands out in logs.
     */
    public static void print() {
        StringBuilder sb = new StringBuilder();
        sb.append("netlimit: ").append(netlimit)
                .append(", mode: ").append(mode)
                .append(", h2: ").append(h2Enable)
                .append(", version: ").append("3.4.7")
                .append(", cache: ").append(GlobalOptions.cache2String())
                .append(", backgroundalive: ").append(kasEnable);

        if (netlimit > 0) {
            LogUtil.w(TAG, sb.toString());
        } else {
            LogUtil.i(TAG, sb.toString());
        }

        // extra information
        LogUtil.i(TAG, "UA: " + Version.UA);
    }
}
