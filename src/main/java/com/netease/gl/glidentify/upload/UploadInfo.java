/*
 * Value object holding a file path and mime type. equals and hashCode compare both fields and
 * handle nulls, so FileUploadManager's uploadInfoCache treats two instances with the same path and
 * type as one key.
 */
package com.netease.gl.glidentify.upload;

public class UploadInfo {
    private String filePath;
    private String mimeType;

    public UploadInfo(String filePath, String mimeType) {
        this.filePath = filePath;
        this.mimeType = mimeType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public boolean equals(Object obj) {
        // Example: two infos with null paths and equal mime types are equal.
        return this == obj || obj instanceof UploadInfo && (getFilePath() != null ? getFilePath().equals(((UploadInfo) obj).getFilePath()) : ((UploadInfo) obj).getFilePath() == null)
                && (getMimeType() != null ? getMimeType().equals(((UploadInfo) obj).getMimeType()) : ((UploadInfo) obj).getMimeType() == null);
    }

    @Override
    public int hashCode() {
        // Null fields contribute 0, so the hash stays consistent with the null-aware equals.
        int result = getFilePath() != null ? getFilePath().hashCode() : 0;
        result = 31 * result + (getMimeType() != null ? getMimeType().hashCode() : 0);
        return result;
    }
}
