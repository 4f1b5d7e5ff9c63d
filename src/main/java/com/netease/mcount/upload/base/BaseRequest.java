/*
 * The base for config-server calls. The constructor captures the device id and the ConfigManager
 * of the key pair. Subclasses give the path, the method and the payload. send() makes the call,
 * returns the parsed reply directly, and turns every failure into an ApiCallException.
 */
package com.netease.mcount.upload.base;

import android.content.Context;

import com.netease.mcount.device.DeviceIdentity;
import com.netease.mcount.device.MCountUtils;
import com.netease.mcount.network.HttpRequest;
import com.netease.mcount.network.HttpRequests;
import com.netease.mcount.network.NameValuePair;
import com.netease.mcount.tracker.ConfigManager;
import com.netease.mcount.upload.ApiCallException;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One call to the mcount config server (ConfigManager.getUrl() + getPath()): method 0 GETs
 * buildParams() as the query, 1 POSTs buildBody() as JSON. send() answers the JSON body of a
 * 200/201 and throws ApiCallException on anything else.
 */
public abstract class BaseRequest {
    protected final Context context;
    protected final String appKey;
    protected final String subAppKey;
    protected final String deviceId;
    protected final ConfigManager env;

    public BaseRequest(Context context, String appKey, String subAppKey) {
        this.context = context;
        this.appKey = appKey;
        this.subAppKey = subAppKey;
        // The device id is read once here, so a request keeps the id it was made with.
        this.deviceId = DeviceIdentity.getUdid(context);
        // Ties the request to the ConfigManager of this appKey/subAppKey pair, whose getUrl gives
        // the base address.
        this.env = ConfigManager.getInstance(appKey, subAppKey);
    }

    protected abstract String getPath();

    protected abstract int getMethod();

    protected ArrayList<NameValuePair> buildParams() {
        return new ArrayList<>();
    }

    protected JSONObject buildBody() {
        return new JSONObject();
    }

    protected JSONObject send() {
        String url = env.getUrl() + getPath();
        try {
            HttpRequests.Response2 resp;
            // Any method value other than 0 is sent as a POST.
            if (getMethod() == 0) {
                // A GET passes no headers and sends buildParams() as the query.
                resp = HttpRequests.send(new HttpRequest(0, url, null, buildParams()));
            } else {
                resp = HttpRequests.postJson(url, null, buildBody(), 30000, 30000);
            }
            MCountUtils.logDebug(appKey, subAppKey, "fetch: " + url + " -> " + resp.statusCode);
            // isSuccessStatus decides success; a 404, for example, becomes
            // ApiCallException("status 404").
            if (!MCountUtils.isSuccessStatus(resp.statusCode)) {
                throw new ApiCallException("status " + resp.statusCode);
            }
            // The body is decoded as UTF-8; a body that is not JSON throws JSONException, which
            // the last catch wraps.
            return new JSONObject(new String(resp.content, "UTF-8"));
        } catch (ApiCallException e) {
            throw e;
        } catch (HttpRequests.RequestException e) {
            throw new ApiCallException(e.describe());
        } catch (Exception e) {
            // Any other failure, including JSON errors, is wrapped with its message only; the
            // cause is not kept.
            throw new ApiCallException(e.getMessage());
        }
    }
}
