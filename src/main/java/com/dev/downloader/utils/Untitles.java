/*
 * Shared helpers for the downloader: URL percent-encoding, swapping one host name for another,
 * number parsing and flooring, random digit strings, recursive directory creation, and a thread
 * factory that numbers its threads.
 */
package com.dev.downloader.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dev.downloader.model.BaseModel;
import okhttp3.Response;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Untitles {

    private static final String TAG = Untitles.class.getSimpleName();

    /**
     * One counter shared by every factory, so thread numbers are unique across the process, not
     * per name.
     */
    private static final AtomicInteger TN = new AtomicInteger(1);


    /**
     * Uri.encode leaves '%' unescaped because it is in the allowed list. The scan then finds each
     * '%' not followed by two hex digits and turns it into "%25". For example, "a%zz" records
     * index 1 and becomes "a%25zz", while "a%2F" is left unchanged.
     */
    private static String encode(String str) {
        String str1 = Uri.encode(str, ":/\\?=&%@!$'`|~()*,-<>");
        if (str1.contains("%")) {
            HashSet<Integer> set = new HashSet<>();
            short encodeStart = 0;
            int i = str1.indexOf("%");
            for (; i != str1.length(); ++i) {
                char c = str1.charAt(i);
                if (1 == encodeStart || 2 == encodeStart) {
                    if ((c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') || (c >= '0' && c <= '9')) {
                        ++encodeStart;
                        continue;
                    }
                    set.add(i - encodeStart);
                } else if (c == '%') {
                    encodeStart = 1;
                    continue;
                }
                encodeStart = 0;
            }
            if (!set.isEmpty()) {
                Log.i("haha", "" + set);
                StringBuilder sb = new StringBuilder(str1);
                for (int idx : set) {
                    sb.replace(idx, idx + 1, "%25");
                }
                str1 = sb.toString();
            }
        }

        return str1;
    }

    /**
     * Returns 0 when s is null or not a valid long, after printing the stack trace.
     */
    public static long get(String s) {
        long v = 0;
        try {
            v = Long.parseLong(s);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return v;
    }

    /**
     * Truncates toward negative infinity at two decimals, so 3.149 becomes 3.14 and -1.234 becomes
     * -1.24.
     */
    public static float get2(float f) {
        BigDecimal bigDecimal = new BigDecimal(f);
        float kb = bigDecimal.setScale(2, BigDecimal.ROUND_FLOOR).floatValue();
        return kb;
    }

    public static double get4(double speeds) {
        BigDecimal bigDecimal = new BigDecimal(speeds);
        return bigDecimal.setScale(4, BigDecimal.ROUND_FLOOR).doubleValue();
    }

    /**
     * A missing or non-numeric content-length header gives 0, so callers can't tell it apart from
     * an empty body.
     */
    public static long getContentLength(Response response) {
        long l;
        try {
            l = Long.parseLong(response.header("content-length"));
        } catch (Exception e) {
            LogUtil.w(TAG, "" + e);
            l = 0L;
        }
        return l;
    }

    public static String getDlDomain(int x) {
        return x > 0 ? "easebar" : "netease";
    }

    public static String getEncodedUrl(String url) {

        int slash = url.lastIndexOf("/");
        if (slash >= 0) {
            String sub1 = url.substring(slash + 1);
            // 只对最后一段路径进行编码
            try {
                String sub2 = Uri.encode(sub1, ":/\\?=&%@!$'`|~()*,-<>");
                if (!TextUtils.equals(sub1, sub2)) {
                    url = url.replace("/" + sub1, "/" + sub2);
                }
            } catch (Exception e) {
                // 理论不会发生
            }
        }
        return url;
    }


    /**
     * (1 + r) × 10^n lies in [10^n, 2×10^n). After the dot is removed, the leading digit is
     * dropped and the next n digits are kept. For n=4 and r=0.2345678, 12345.678 becomes
     * "12345678" and then "2345".
     */
    public static String getFixLenthString(int strLength) {
        Random rm = new Random();
        // 获得随机数
        double pross = (1 + rm.nextDouble()) * Math.pow(10, strLength);
        // 将获得的获得随机数转化为字符串
        String fixLenthString = String.valueOf(pross).replace(".", "");
        // 返回固定的长度的随机数
        return fixLenthString.substring(1, strLength + 1);
    }

    /**
     * Replaces every occurrence of the text, not only the host part.
     */
    public static String getUrl(int x, String url) {
        return x > 0 ? url.replace("netease", "easebar") : url;
    }

    public static String getUrl(BaseModel baseModel, String url) {
        return baseModel.isOversea() ? url.replace("netease", "easebar") : url;
    }

    /**
     * The whole string must match: one of the http, https, ftp or file schemes, then "://", then
     * the allowed characters. A plain http URL therefore also returns true.
     */
    public static boolean isHttpsUrl(String url) {
        String regex = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~()_|!:,.;`<>\\\\]*[-a-zA-Z0-9+&@#/%?=~()_|!:,.;`<>\\\\]";
        Pattern patt = Pattern.compile(regex);
        Matcher matcher = patt.matcher(url);
        return matcher.matches();
    }

    /**
     * Creates missing parents first by recursion. A failure is logged, not thrown.
     */
    public static void mkdir(File file) {
        if (file == null || file.exists()) {
            return;
        }
        Untitles.mkdir(file.getParentFile());
        if (!file.mkdir()) {
            LogUtil.e(TAG, "mkdir [" + file + "] fail");
        }
    }

    /**
     * The threads are non-daemon, so running threads keep the process alive.
     */
    public static ThreadFactory threadFactory(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + TN.getAndIncrement());
                t.setDaemon(false);
                return t;
            }
        };
    }

}
