/*
 * The base for link-flow calls. It holds the api type and url, supplies the common headers and
 * parameters every call sends, and turns the raw native reply into a typed Result through the
 * subclass's parseBody.
 */
package com.netease.mobile.link;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * A bind-mobile server call: path, method (0 GET, 1 POST), common headers and parameters, and
 * the parsing of the JSON reply ({"code":200,...} is success, any other code an error).
 */
public abstract class BaseRequest<T> {
    public final int apiType;
    public final String url;

    public BaseRequest(int apiType, String url) {
        this.apiType = apiType;
        this.url = url;
    }

    public HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }

    public HashMap<String, String> buildParams(String gameId) {
        LinkSession session = LinkSession.getInstance();
        HashMap<String, String> params = new HashMap<>();
        // Null session values become empty strings, so every common parameter is always present.
        params.put("game_id", gameId == null ? "" : gameId);
        params.put("app_channel", session.appChannel == null ? "" : session.appChannel);
        params.put("login_channel", session.loginChannel == null ? "" : session.loginChannel);
        params.put("platform", "android");
        // The SDK level as a string, for example "30".
        params.put("os_ver", String.valueOf(Build.VERSION.SDK_INT));
        return params;
    }

    public abstract ArrayList<ParamItem> extraParams();

    public abstract Object parseBody(JSONObject root);

    @SuppressWarnings("unchecked")
    public Result<T> parseResponse(NativeBridge.NativeResult response) {
        try {
            JSONObject root = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
            // A missing code reads as 0, which is not 200, so it is reported as an error with the
            // reply's msg.
            int code = root.optInt("code");
            if (code != 200) {
                return new Result<T>().setError(code, root.optString("msg"));
            }
            // Erasure means the cast is not checked here; a parseBody result of the wrong type
            // fails later, where the data is used.
            return new Result<T>().setData((T) parseBody(root));
        } catch (Exception e) {
            Logger2.printException(e);
            return new Result<T>().setError(3, UiUtils.getServerErrorMessage());
        }
    }
}
