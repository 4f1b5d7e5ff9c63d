/*
 * Downloads a project's JSON config synchronously and loads it into the given ConfigModel2. start
 * builds the request from the URL fixed at construction, runs it on the shared client and hands
 * the response to onResponse. When the server's etag matches the one saved with an intact cached
 * copy, that copy is used without reading the body. Otherwise the body is parsed and cached in
 * shared preferences with its MD5 and etag. HTTP errors, parse failures and IOExceptions go to
 * failFallback, which loads the cached copy or a built-in default.
 */
package com.dev.downloader.task;

import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.constant.ConfigConst;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.utils.HashUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.SpUtil;
import com.dev.downloader.utils.Untitles;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

public class ConfigTask2 {
    private final ConfigModel2 config;
    private final String projectid;
    private final short oversea;
    private final String url;
    /**
     * When non-empty, this replaces the default URL pattern; it can still be rewritten by env in
     * getUrl.
     */
    private final String configurl;

    private final static String TAG = ConfigTask2.class.getSimpleName();

    public ConfigTask2(ConfigModel2 config, BaseModel b) {
        this(config, b.projectid, b.oversea, b.configurl, b.env);
    }

    public ConfigTask2(ConfigModel2 config, String projectid, short oversea, String configurl, String env) {
        this.config = config;
        this.projectid = projectid;
        this.oversea = oversea;
        this.configurl = configurl;
        // The URL is computed once, so a later change to env or configurl does not affect this
        // task.
        this.url = getUrl(env);
    }

    private void failFallback(String err) {
        try {
            // Reads the same Base64 text that onResponse stores under projectid + "_config".
            String localStrBase64 = SpUtil.getString(projectid + "_config", null);
            if (!TextUtils.isEmpty(localStrBase64)) {
                String localStr = new String(Base64.decode(localStrBase64, Base64.NO_WRAP));
                LogUtil.w(TAG, "Local Config File. Error: " + err + ", Info: " + localStr);
                // useDefault is false for the cached copy and true for the built-in default,
                // letting callers tell them apart.
                config.useDefault = false;
                config.copy(new JSONObject(localStr));
            } else {
                String extracted;
                extracted = ConfigConst.getConfig(projectid, oversea);
                LogUtil.w(TAG, "Default Config File. " + err + ", Info: " + extracted);
                config.useDefault = true;
                config.copy(new JSONObject(extracted));
            }
            // append always runs after copy, in the same order as in onResponse.
            config.append();
            config.oversea = oversea;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getUrl(String sub) {
        String finalUrl = this.configurl;
        if (TextUtils.isEmpty(finalUrl)) {
            // With no configurl, the URL comes from a pattern chosen by oversea with the project
            // id filled in.
            String pattern = Untitles.getUrl(oversea, "https://impression.update.netease.com/orbit/v3/%s.cfg");
            finalUrl = String.format(pattern, projectid);
        }
        // A non-empty env inserts itself after "update.". For example, with env "test" and host H,
        // "update.H" becomes "update.test.H".
        if (!TextUtils.isEmpty(sub)) {
            String host = Untitles.getDlDomain(oversea);
            String old = "update." + host;
            String replace = sub + "." + host;
            finalUrl = finalUrl.replace(old, "update." + replace);
        }
        return finalUrl;
    }

    public void onResponse(Response response) throws IOException {
        String err = null;
        boolean suc = false;
        if (response.isSuccessful()) {
            String header = response.header("etag");
            // The etag is stored and compared in Base64 form. A missing header gives "", which can
            // never equal a non-empty saved etag, so the body is parsed.
            String tag = null == header ? "" : Base64.encodeToString(header.getBytes(), Base64.NO_WRAP);

            String localString = SpUtil.getString(projectid + "_config", null);
            String localMd5 = null;
            String localEtag = null;
            String localSaveStr = null;
            if (!TextUtils.isEmpty(localString)) {
                localSaveStr = new String(Base64.decode(localString, Base64.NO_WRAP));
                localMd5 = HashUtil.calculateMd5(localSaveStr);
                String saveMd5 = SpUtil.getString(projectid + "_config_md5", null);
                // The saved etag is trusted only when the cached text still hashes to the saved
                // MD5. A cache that fails this check always leads to a remote parse.
                if (TextUtils.equals(localMd5, saveMd5)) {
                    // The etag key is derived from the content's MD5, so new content is written
                    // under a new etag key.
                    String localEtagKey = saveMd5 + "_etag";
                    localEtag = SpUtil.getString(localEtagKey, null);
                }
            }

            // On a match the cached text is used and the response body is never read.
            if (!TextUtils.isEmpty(localEtag) && TextUtils.equals(tag, localEtag)) {
                try {
                    JSONObject json = new JSONObject(localSaveStr);
                    config.copy(json);
                    config.md5 = localMd5;
                    config.etag = tag;
                    config.append();
                    suc = true;
                    config.useDefault = false;
                    LogUtil.i(TAG, "Local Config File. With the same etag. Info: " + json);
                } catch (Exception e) {
                    // suc stays false, so the code below still tries the remote body.
                    err = "Parse local config content exception";
                    LogUtil.w(TAG, (err + " : " + e));
                }
            }

            if (!suc) {
                try {
                    String responseText = response.body().string();
                    JSONObject json = new JSONObject(responseText);
                    LogUtil.i(TAG, "Remote Config File. Info: " + json);
                    config.copy(json);
                    config.md5 = HashUtil.calculateMd5(responseText);
                    config.etag = tag;
                    config.append();
                    // The text, its MD5 and the etag are written in one call, keeping the three
                    // keys consistent with the checks above.
                    SpUtil.append(
                            projectid + "_config", Base64.encodeToString(responseText.getBytes(), Base64.NO_WRAP),
                            projectid + "_config_md5", config.md5,
                            config.md5 + "_etag", tag
                    );
                    response.body().close();
                    suc = true;
                    config.useDefault = false;
                } catch (Exception e) {
                    err = "Parse remote config content exception";
                    LogUtil.w(TAG, (err + " : " + e));
                }
            }

        } else {
            int code = response.code();
            String message = response.message();
            err = "Request remote config error: " + code + "/" + message;
        }

        // err is set on every path that reaches here: a bad status, or failed local and remote
        // parses.
        if (!suc) {
            failFallback(err);
        }

        config.oversea = oversea;
    }

    public void start() {
        LogUtil.i(TAG, "download config File");
        Request iRequest = new Request.Builder().url(url).get().tag(ConfigTask2.class, this).build();
        Call call = DownloadClient.getClient(null).newCall(iRequest);
        try {
            // Blocks the calling thread until the whole response arrives.
            Response response = call.execute();//同步执行
            LogUtil.i(TAG, "onResponse: " + response);
            onResponse(response);
            response.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "" + e);
            failFallback(e.getMessage());
        }
    }
}
