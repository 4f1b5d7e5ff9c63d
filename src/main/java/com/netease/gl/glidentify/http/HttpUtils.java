/*
 * Sends JSON POST requests off the main thread and turns the server's JSON replies into typed
 * results. The postHttps overloads can serialise a map with JsonOrgUtils. Each then starts an
 * HttpTask, whose doInBackground passes the url, body and strictness flag to a native routine. The
 * reply string reaches the HttpCallback in onPostExecute. transform later parses that string into
 * a GLProtoResult and, on success, passes the result field to a Processor. The plain overloads
 * pass ignoreCodeStrictMode true and the Strict ones pass false; the native code decides what the
 * flag does.
 */
package com.netease.gl.glidentify.http;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.netease.gl.glidentify.http.result.GLProtoResult;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.video.utils.DLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpUtils {

    public static final String TAG = "http";

    static {
        // This runs once, when the class is first used. The native methods below can only be
        // called after this library has loaded, and a missing library makes class initialisation
        // fail.
        System.loadLibrary("androidmainruns");
    }

    public static native boolean verifyURL(String host);

    private static native String postHttpsInternal(String url, String value, boolean ignoreCodeStrictMode);

    private static native void setHeader(HttpsURLConnection connection);

    private static final int CONNECT_TIME_OUT_DEFAULT = 15 * 1000;
    private static final int READ_TIME_OUT_DEFAULT = 30 * 1000;

    /**
     * Returns the fallback string when the profile has no context or the lookup throws.
     */
    public static String getAndroidID() {
        String androidId = "0000000000";
        Context context = GLIdentifyProfile.getContext();
        if (context != null) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
                DLog.e(TAG, "fail to get android id");
            }
        }
        return androidId;
    }

    /**
     * execute() is called directly, so this must run on a thread that may start an AsyncTask. Each
     * call makes a new task, because an AsyncTask can run only once.
     */
    public static void postHttps(String url, String value, HttpCallback callback, boolean ignoreCodeStrictMode) {
        new HttpTask(url, value, callback, ignoreCodeStrictMode).execute();
    }

    public static void postHttpsStrict(String url, String value, HttpCallback callback) {
        postHttps(url, value, callback, false);
    }

    public static void postHttps(String url, String value, HttpCallback callback) {
        postHttps(url, value, callback, true);
    }

    /**
     * A null map sends an empty body; any other map sends its JSON text. Both cases use lenient
     * mode.
     */
    public static void postHttps(String url, Map<String, Object> keyValues, HttpCallback callback) {
        String reqData = new String();
        if (keyValues != null) {
            JSONObject reqJson = JsonOrgUtils.map2Json(keyValues);
            if (reqJson != null) {
                reqData = reqJson.toString();
            }
        }
        postHttps(url, reqData, callback);
    }

    public static void postHttpsStrict(String url, Map<String, Object> keyValues, HttpCallback callback) {
        // There is no null check here, but map2Json returns an empty object for a null map, so the
        // body is then {}.
        String reqData = JsonOrgUtils.map2Json(keyValues).toString();
        postHttps(url, reqData, callback, false);
    }

    /**
     * Reads the stream as UTF-8, line by line, and drops the line breaks, so a multi-line body
     * becomes one trimmed line. Returns null if reading throws. Once the reader is open, it is
     * closed, which also closes the stream.
     */
    public static String is2String(InputStream in) {
        BufferedReader reader = null;
        String result = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            StringBuilder str = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                str.append(line);
            }
            result = str.toString().trim();
        } catch (Exception e) {
            DLog.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                DLog.e(TAG, e.toString());
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The payload is attached only when the code is 200, a result key exists, a processor is given
     * and that value reads as a string. For example, {"code":200,"result":"abc"} gives
     * handle("abc"). In every other case, including a processor that throws, the result carries
     * only the status. Text that cannot be parsed gets code -1 through GLProtoResult.
     */
    public static <T> GLResult<T> transform(String json, Processor<T> processor) {
        JSONObject data = JsonOrgUtils.createJsonObject(json);
        GLProtoResult pr = new GLProtoResult(data);
        if (pr.isSuccess() && data != null) {
            try {
                if (data.has("result")) {
                    if (null != processor) {
                        String str = JsonOrgUtils.getString(data, "result");
                        if (null != str) {
                            return new GLResult<T>(pr, processor.handle(str));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new GLResult<T>(pr);
    }

    public interface Processor<T> {
        public T handle(String data);
    }

    public interface HttpCallback {
        public void onResult(String result);
    }

    public static class HttpTask extends AsyncTask<Void, Void, String> {

        String url;
        String param;
        HttpCallback httpCallback;
        boolean ignoreCode;

        public HttpTask(String url, String param, HttpCallback httpCallback) {
            this(url, param, httpCallback, true);
        }

        public HttpTask(String url, String param, HttpCallback httpCallback, boolean ignoreCode) {
            this.url = url;
            this.param = param;
            this.httpCallback = httpCallback;
            this.ignoreCode = ignoreCode;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a worker thread; the native call's return value is passed on to
            // onPostExecute.
            return postHttpsInternal(url, param, ignoreCode);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread. With a null callback, the request is sent and its reply is
            // dropped.
            if (httpCallback != null) {
                httpCallback.onResult(s);
            }
        }
    }

}
