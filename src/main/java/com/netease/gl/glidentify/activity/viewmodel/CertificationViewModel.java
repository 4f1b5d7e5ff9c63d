/*
 * Makes the network calls of the real-name certification flow. Each method builds a JSON body with
 * JsonOrgUtils and posts it with HttpUtils.postHttpsStrict to a URL from HttpConstant. The reply
 * text then goes to HttpUtils.transform with a Processor that turns the reply's data into a bean.
 * The object keeps no state; the one lasting effect is that awarded stores the SDK token in
 * GLIdentifyProfile.
 */
package com.netease.gl.glidentify.activity.viewmodel;

import android.text.TextUtils;

import com.netease.gl.glidentify.bean.CertificationInfo;
import com.netease.gl.glidentify.bean.ChannelInfo;
import com.netease.gl.glidentify.bean.ConfigData;
import com.netease.gl.glidentify.bean.IDVerifyResult;
import com.netease.gl.glidentify.bean.RealNameInfo;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.HttpUtils;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests of the entry, profile and guardian screens. Each reply reaches the callback on the main
 * thread as a GLResult built from {code, errmsg, result}.
 */
public class CertificationViewModel {

    /**
     * Posts {"channel": channel} and parses the reply data into a ChannelInfo that holds its
     * strategy string.
     */
    public void queryChannelStrategy(String channel, final ResultCallback<GLResult<ChannelInfo>> callback) {
        JSONObject body = new JSONObject();
        JsonOrgUtils.putString(body, "channel", channel);
        HttpUtils.postHttpsStrict(HttpConstant.getUrlChannelStrategy(), body.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                callback.onResult(HttpUtils.transform(result, new HttpUtils.Processor<ChannelInfo>() {
                    @Override
                    public ChannelInfo handle(String data) {
                        return ChannelInfo.build(data);
                    }
                }));
            }
        });
    }

    /**
     * Exchanges the game token for the SDK token that the later requests carry.
     */
    public void awarded(String account, String appKey, String token, BusinessType businessType, Source source,
                        String channel, long timestamp, String extJson, final ResultCallback<GLResult<CertificationInfo>> callback) {
        JSONObject body = new JSONObject();
        JsonOrgUtils.putString(body, "account", account);
        JsonOrgUtils.putString(body, "appKey", appKey);
        JsonOrgUtils.putString(body, "token", token);
        // A null businessType or source is sent as a null value instead of being dereferenced;
        // postSms does the same.
        JsonOrgUtils.putString(body, "businessType", businessType == null ? null : businessType.getValue());
        JsonOrgUtils.putString(body, "source", source == null ? null : source.getValue());
        JsonOrgUtils.putString(body, "channel", channel);
        // timestamp is put as a long, unlike the other fields.
        JsonOrgUtils.putLong(body, "timestamp", timestamp);
        JsonOrgUtils.putString(body, "ext", extJson);
        HttpUtils.postHttpsStrict(HttpConstant.getUrlAwardedToken(), body.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                GLResult<CertificationInfo> glResult = HttpUtils.transform(result, new HttpUtils.Processor<CertificationInfo>() {
                    @Override
                    public CertificationInfo handle(String data) {
                        return CertificationInfo.build(data);
                    }
                });
                // The token is saved only on success with a non-empty token, so a failed or empty
                // reply leaves any earlier SDK token in place.
                if (glResult.isSuccess() && glResult.getSpecific() != null && !TextUtils.isEmpty(glResult.getSpecific().token)) {
                    GLIdentifyProfile.setSDKToken(glResult.getSpecific().token);
                }
                // The callback runs after the token is stored, so code in it already sees the new
                // token.
                callback.onResult(glResult);
            }
        });
    }

    /**
     * Asks for one config key wrapped in a one-element array, e.g. key "k" posts {"keys":["k"]};
     * the reply's string values come back in ConfigData.config.
     */
    public void queryConfig(String key, final ResultCallback<GLResult<ConfigData>> callback) {
        JSONObject body = new JSONObject();
        JSONArray keys = new JSONArray();
        keys.put(key);
        JsonOrgUtils.putObject(body, "keys", keys);
        HttpUtils.postHttpsStrict(HttpConstant.getUrlConfigList(), body.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                callback.onResult(HttpUtils.transform(result, new HttpUtils.Processor<ConfigData>() {
                    @Override
                    public ConfigData handle(String data) {
                        return ConfigData.build(data);
                    }
                }));
            }
        });
    }

    public void queryRealName(final ResultCallback<GLResult<RealNameInfo>> callback) {
        // The body is an empty JSON object and carries no fields of its own.
        HttpUtils.postHttpsStrict(HttpConstant.getUrlRealNameInfo(), "{}", new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                callback.onResult(HttpUtils.transform(result, new HttpUtils.Processor<RealNameInfo>() {
                    @Override
                    public RealNameInfo handle(String data) {
                        return RealNameInfo.build(data);
                    }
                }));
            }
        });
    }

    /**
     * Posts the ID number as idNum together with the name, and parses the reply data into an
     * IDVerifyResult.
     */
    public void verifyID(String id, String name, final ResultCallback<GLResult<IDVerifyResult>> callback) {
        JSONObject body = new JSONObject();
        JsonOrgUtils.putString(body, "idNum", id);
        JsonOrgUtils.putString(body, "name", name);
        HttpUtils.postHttpsStrict(HttpConstant.getUrlVerifyID(), body.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                callback.onResult(HttpUtils.transform(result, new HttpUtils.Processor<IDVerifyResult>() {
                    @Override
                    public IDVerifyResult handle(String data) {
                        return IDVerifyResult.build(data);
                    }
                }));
            }
        });
    }

    /**
     * Shares postSms with verifySMS; here the field that varies carries the name.
     */
    public void sendSMS(BusinessType businessType, String name, String certId, String phone, ResultCallback<GLResult> callback) {
        postSms(HttpConstant.getUrlSendSms(), businessType, "name", name, certId, phone, callback);
    }

    /**
     * Same body as sendSMS, with the SMS code in place of the name, e.g. code "123456" posts
     * {"businessType":..., "code":"123456", "idNum":certId, "phone":phone}.
     */
    public void verifySMS(BusinessType businessType, String code, String certId, String phone, ResultCallback<GLResult> callback) {
        postSms(HttpConstant.getUrlVerifySms(), businessType, "code", code, certId, phone, callback);
    }

    /**
     * key names the one field that differs between the two SMS requests, and value fills it.
     */
    private void postSms(String url, BusinessType businessType, String key, String value, String certId, String phone,
                         final ResultCallback<GLResult> callback) {
        JSONObject body = new JSONObject();
        JsonOrgUtils.putString(body, "businessType", businessType == null ? null : businessType.getValue());
        JsonOrgUtils.putString(body, key, value);
        JsonOrgUtils.putString(body, "idNum", certId);
        JsonOrgUtils.putString(body, "phone", phone);
        HttpUtils.postHttpsStrict(url, body.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                // No processor is given here, and the callback takes a raw GLResult with no
                // payload type.
                callback.onResult(HttpUtils.transform(result, null));
            }
        });
    }
}
