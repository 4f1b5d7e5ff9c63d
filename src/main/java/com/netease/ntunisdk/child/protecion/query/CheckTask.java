/*
 * Worker thread that runs one parents-auth query: run builds the request URL from the game id,
 * user name and channel JSON stored by the constructor, fetches it with GET, and turns the reply
 * into a call of onSuccess or onError. The callback runs on this worker thread, not on the thread
 * that started it.
 */
package com.netease.ntunisdk.child.protecion.query;

import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.child.protecion.CheckCallback;
import com.netease.ntunisdk.child.protecion.core.Logger;
import com.netease.ntunisdk.child.protecion.core.UrlConnectImpl;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckTask extends Thread {
    private static final String Api = "/parents_auth/query";
    private static final String TAG = "ChildProtection#CheckTask";
    private String mGameId;
    private String mChlSDKJson;
    private String mUserName;
    private CheckCallback mChildProtectionCallback;

    public CheckTask(String gameId, String userName,String chlSDKJson, CheckCallback childProtectionCallback) {
        this.mGameId= gameId;
        this.mChlSDKJson = chlSDKJson;
        this.mUserName=userName;
        this.mChildProtectionCallback = childProtectionCallback;
    }

    /**
     * 检  查
     * @param url 请求地址
     * @return 返回的json字符串
     */
    private String check(String url) {
        // An empty URL skips the request and yields "", which parseResult reports as onError(-1,
        // "").
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Logger.d(TAG,"url:"+url);
        return UrlConnectImpl.get(url);

    }

    private String getUrl() {
        // The parents-auth host comes from the CHILD_PROTECTION_HOST prop when one is set.
        String host = null == SdkMgr.getInst() ? "https://api.example" : SdkMgr.getInst().getPropStr("CHILD_PROTECTION_HOST", "https://api.example");
        String url = host + Api;
        StringBuilder urlBuilder = new StringBuilder(url);
        HashMap<String, String> params=new HashMap<>();
        params.put("game_id",mGameId);
        params.put("username",mUserName);
        params.put("chl_sdk_json",mChlSDKJson);
        // The base URL and the three parameters are handed to native encodeQs, whose result is the
        // URL that check requests.
        return UrlConnectImpl.encodeQs(urlBuilder.toString(),params);
    }

    private void parseResult(String json) {
        // Covers both an empty reply and the null that UrlConnectImpl.get returns when no data
        // came back, reported as code -1.
        if (TextUtils.isEmpty(json)){
            mChildProtectionCallback.onError(-1, "");
        }else{
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A reply without code counts as -1 and goes to onError; e.g.
                // {"code":0,"status":1} gives onSuccess(1, "") and {"code":5,"msg":"x"} gives
                // onError(5, "x").
                int code = jsonObject.optInt("code", -1);
                if (code == 0) {
                    int status = jsonObject.optInt("status", 0);
                    String redirectUri = jsonObject.optString("redirect_uri", "");
                    mChildProtectionCallback.onSuccess(status, redirectUri);
                } else {
                    String msg = jsonObject.optString("msg", "");
                    mChildProtectionCallback.onError(code, msg);
                }
            } catch (Exception e) {
                // Text that is not a JSON object lands here and is reported as code -2 with an
                // empty message.
                mChildProtectionCallback.onError(-2, "");
            }
        }
    }

    @Override
    public void run() {
        String url = getUrl();
        String json = check(url);
        parseResult(json);
    }
}
