/*
 * Makes the two server calls that follow the upload, sharing one body builder. Both send the ID
 * number, the name and the object names of the uploaded video and zip, and check also sends the
 * bucket. Each reply is parsed by its own processor, check's into a Boolean and match's into a
 * ServerVerifyResult, and then handed to the callback.
 */
package com.netease.gl.glidentify.activity.viewmodel;

import com.netease.gl.glidentify.bean.ServerVerifyResult;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.HttpUtils;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import org.json.JSONObject;

/**
 * After the upload: check (is it a live face in the uploaded video and data) then match (is it the
 * person of the ID number).
 */
public class LoopUploadViewModel {

    public void check(String bucket, String videoObjectName, String zipObjectName, String idNum, String name,
                      final ResultCallback<GLResult<Boolean>> callback) {
        JSONObject body = body(idNum, name, videoObjectName, zipObjectName);
        // Only check adds the bucket; match's body has no bucket field.
        JsonOrgUtils.putString(body, "bucket", bucket);
        HttpUtils.postHttpsStrict(HttpConstant.getUrlCheck(), body.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                callback.onResult(HttpUtils.transform(result, new HttpUtils.Processor<Boolean>() {
                    @Override
                    public Boolean handle(String data) {
                        // parseBoolean gives true only for "true" in any letter case; "false",
                        // "1", empty text and null all give false.
                        return Boolean.parseBoolean(data);
                    }
                }));
            }
        });
    }

    /**
     * The parameter order differs from check's: here idNum and name come first.
     */
    public void match(String idNum, String name, String videoObjectName, String zipObjectName,
                      final ResultCallback<GLResult<ServerVerifyResult>> callback) {
        HttpUtils.postHttpsStrict(HttpConstant.getUrlValidate(), body(idNum, name, videoObjectName, zipObjectName).toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                callback.onResult(HttpUtils.transform(result, new HttpUtils.Processor<ServerVerifyResult>() {
                    @Override
                    public ServerVerifyResult handle(String data) {
                        return ServerVerifyResult.build(data);
                    }
                }));
            }
        });
    }

    /**
     * A new object is made on every call, so the bucket that check adds never reaches a later
     * match body.
     */
    private JSONObject body(String idNum, String name, String videoObjectName, String zipObjectName) {
        JSONObject body = new JSONObject();
        JsonOrgUtils.putString(body, "idNum", idNum);
        JsonOrgUtils.putString(body, "name", name);
        JsonOrgUtils.putString(body, "videoObjectName", videoObjectName);
        JsonOrgUtils.putString(body, "zipObjectName", zipObjectName);
        return body;
    }
}
