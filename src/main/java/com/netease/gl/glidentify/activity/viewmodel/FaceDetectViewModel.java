/*
 * Runs the face check's init request and keeps its reply for the later steps. One reply data
 * string is parsed into two beans, a FaceDetectInitResult and a FaceDetectActionParam, and both
 * are stored in fields that the getters read. Every getter returns null or false until the reply
 * has arrived.
 */
package com.netease.gl.glidentify.activity.viewmodel;

import com.netease.gl.glidentify.bean.FaceDetectActionParam;
import com.netease.gl.glidentify.bean.FaceDetectInitResult;
import com.netease.gl.glidentify.bean.RgbItem;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.HttpUtils;
import com.netease.gl.glidentify.http.result.GLResult;

import java.util.List;

/**
 * The face check's set-up: the detect token, the colours to flash and the face parameters, all
 * from one init reply.
 */
public class FaceDetectViewModel {
    private FaceDetectInitResult initResult;
    private FaceDetectActionParam faceParam;

    public void init(final ResultCallback<GLResult<FaceDetectInitResult>> callback) {
        HttpUtils.postHttpsStrict(HttpConstant.getUrlInit(), "{}", new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                GLResult<FaceDetectInitResult> glResult = HttpUtils.transform(result, new HttpUtils.Processor<FaceDetectInitResult>() {
                    @Override
                    public FaceDetectInitResult handle(String data) {
                        // Both beans come from the same data string, and faceParam is set while
                        // the reply is parsed.
                        faceParam = FaceDetectActionParam.build(data);
                        return FaceDetectInitResult.build(data);
                    }
                });
                // Stored before the callback runs, so the getters already answer from this reply
                // inside it; the field is replaced on every reply, a failed one included.
                initResult = glResult.getSpecific();
                callback.onResult(glResult);
            }
        });
    }

    public boolean uploadVideo() {
        // False both before init and when the parameters say not to upload.
        return faceParam != null && faceParam.uploadVideo;
    }

    public List<RgbItem> getRgbItemList() {
        return initResult == null ? null : initResult.getRgbItemList();
    }

    public FaceDetectActionParam getFaceParam() {
        return faceParam;
    }

    public String getToken() {
        return initResult == null ? null : initResult.getToken();
    }
}
