/*
 * A provider fetches a token for each upload and reports it with that upload's info through
 * AsyncTokenGetter; toNosUrl then maps the token info to a URL.
 */
package com.netease.gl.glidentify.upload.nos;

import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.upload.UploadInfo;

/**
 * Gets an object-storage token for each file to upload.
 */
public abstract class SecurityNosTokenProvider {

    public interface AsyncTokenGetter {
        void onToken(UploadInfo uploadInfo, GLResult<NosTokenInfo> result);
    }

    public abstract void pickNewApiToken(UploadInfo uploadInfo, AsyncTokenGetter asyncTokenGetter);

    public abstract String toNosUrl(NosTokenInfo info);
}
