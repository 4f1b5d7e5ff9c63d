/*
 * HTTP helper whose request work and query-string building happen in native code: get and post
 * pass their arguments to connect, then join the returned string pieces into one response body. A
 * null or empty piece list becomes a null result, which callers have to handle.
 */
package com.netease.ntunisdk.child.protecion.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UrlConnectImpl {
    private static final String TAG = "CP#Http";

    static {
        // Runs when the class is first used, so every call here needs this native library to load;
        // if loading throws, the class cannot be initialized.
        System.loadLibrary("androidmainruns");
    }

    private static final int READ_TIMEOUT = 10000;
    private static final int CONNECT_TIMEOUT = 5000;
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    public static String get(String url) {
        // Sends no extra headers.
        return get(url,null);
    }

    public static String get(String url, HashMap<String, String> headMap) {
        String result = null;
        ArrayList<String> stringArrayList = connect(url, METHOD_GET, headMap, null);
        if (stringArrayList != null && !stringArrayList.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            // Pieces are joined with no separator, so "ab" and "cd" become "abcd".
            for (String s : stringArrayList) {
                stringBuilder.append(s);
            }
            result = stringBuilder.toString();
            // Only GET logs the body; post returns it without logging.
            Logger.d(TAG,"result:"+result);
        }
        return result;
    }

    public static String post(String url, HashMap<String, String> headMap, byte[] body) {
        String result = null;
        ArrayList<String> stringArrayList = connect(url, METHOD_POST, headMap, body);
        if (stringArrayList != null && !stringArrayList.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : stringArrayList) {
                stringBuilder.append(s);
            }
            result = stringBuilder.toString();
        }
        return result;
    }


    //HTTP请求方法
    public static native ArrayList<String> connect(final String urlAddress, final String requestMethod,
                                                   final HashMap<String, String> headersMap, final byte[] output);

    public static native String encodeQs(String url, Map<String,String> params);
}
