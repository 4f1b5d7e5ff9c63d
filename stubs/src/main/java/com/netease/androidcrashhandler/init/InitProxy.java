package com.netease.androidcrashhandler.init;

/** Stand-in for the crash kit's set-up holder: the upload address. */
public class InitProxy {
    private static final InitProxy instance = new InitProxy();
    private volatile String uploadUrl = "";

    public static InitProxy getInstance() {
        return instance;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String url) {
        uploadUrl = url;
    }
}
