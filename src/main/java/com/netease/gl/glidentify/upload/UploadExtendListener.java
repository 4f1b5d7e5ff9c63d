/*
 * Upload callbacks plus one more that reports the object name, bucket and token chosen for the
 * file.
 */
package com.netease.gl.glidentify.upload;

/**
 * Also told where the file goes in object storage, once the token is known.
 */
public interface UploadExtendListener extends UploadListener {
    void onGetNosInfo(String objectName, String bucket, String token);
}
