/*
 * Gets nos upload tokens by posting a JSON request to the token endpoint and parsing the reply
 * into NosTokenInfo. The request holds one tokenRequestList entry with fileSize, contentType and,
 * when it can be derived, suffix, plus a fixed usageType. The parsed GLResult goes back through
 * the caller's AsyncTokenGetter, and toNosUrl builds the file URL from the token's bucket and
 * name.
 */
package com.netease.gl.glidentify.upload;

import android.text.TextUtils;

import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.HttpUtils;
import com.netease.gl.glidentify.http.result.GLProtoResult;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;
import com.netease.gl.glidentify.upload.nos.NosTokenInfo;
import com.netease.gl.glidentify.upload.nos.SecurityNosTokenProvider;
import com.netease.gl.glidentify.utils.FileUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取NosToken的具体实现
 */
public class GLSecurityNosTokenProvider extends SecurityNosTokenProvider {
    private static final String TAG = "GLSecurityNosTokenProvider";

    /**
     * Mime types whose suffix is not simply the subtype after '/'; checked before splitting.
     */
    private static Map<String, String> sMimeTypeToSuffixMap = new HashMap<String, String>() {
        {
            put("audio/mpeg", "mp3");
        }
    };

    /**
     * Example: "audio/mpeg" gives "mp3" from the map; "video/mp4" splits into ["video","mp4"] and
     * gives "mp4"; "text" or "a/b/c" gives "", as does a null or empty type.
     */
    private String getSuffix(String mimeType) {
        try {
            if (TextUtils.isEmpty(mimeType)) {
                return "";
            }
            if (sMimeTypeToSuffixMap.containsKey(mimeType)) {
                return sMimeTypeToSuffixMap.get(mimeType);
            }
            String[] tmp = mimeType.split("/");
            if (tmp != null && tmp.length == 2) {
                return tmp[1];
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void pickNewApiToken(final UploadInfo pUploadInfo, final AsyncTokenGetter pAsyncTokenGetter) {
        // With a null getter there is nobody to answer, so no request is sent.
        if (pAsyncTokenGetter != null) {
            if (pUploadInfo == null) {
                // A null info is answered synchronously with an UNKNOWN result and a null info.
                pAsyncTokenGetter.onToken(null, new GLResult<NosTokenInfo>(GLProtoResult.UNKNOWN));
            } else {

                JSONObject data = new JSONObject();
                JsonOrgUtils.putString(data, "fileSize", "" + FileUtil.getFileSize(pUploadInfo.getFilePath()));
                JsonOrgUtils.putString(data, "contentType", pUploadInfo.getMimeType());
                String suffix = getSuffix(pUploadInfo.getMimeType());
                // The suffix key is left out when no suffix can be derived.
                if (!TextUtils.isEmpty(suffix)) {
                    JsonOrgUtils.putString(data, "suffix", suffix);
                }
                JSONArray tokenRequestList = new JSONArray();
                tokenRequestList.put(data);
                JSONObject nosTokenRequest = new JSONObject();
                JsonOrgUtils.putObject(nosTokenRequest, "tokenRequestList", tokenRequestList);
                JsonOrgUtils.putString(nosTokenRequest, "usageType", "FACE_VIDEO_UPLOAD");

                HttpUtils.postHttpsStrict(HttpConstant.getUrlNosToken(), nosTokenRequest.toString(), new HttpUtils.HttpCallback() {
                    @Override
                    public void onResult(String content) {
                        // HttpUtils.transform wraps the raw reply in a GLResult and uses
                        // NosTokenInfo.build to parse its specific part.
                        GLResult<NosTokenInfo> result = HttpUtils.transform(content, new HttpUtils.Processor<NosTokenInfo>() {
                            @Override
                            public NosTokenInfo handle(String specific) {
                                return NosTokenInfo.build(specific);
                            }
                        });
                        if (pAsyncTokenGetter != null) {
                            pAsyncTokenGetter.onToken(pUploadInfo, result);
                        }
                    }
                });
            }
        }
    }

    @Override
    public String toNosUrl(NosTokenInfo info) {
        // The bucket and the name are placed, in that order, as the two path segments of a fixed
        // host.
        return String.format("https://files.example/%s/%s", info.getBucket(), info.getName());
    }
}
