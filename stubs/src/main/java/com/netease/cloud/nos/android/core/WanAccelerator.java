package com.netease.cloud.nos.android.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Stand-in for the object-storage client's uploader. It POSTs the file to
 * {upload host}/nos/{bucket}/{object} with the token in the x-nos-token header, reporting the
 * context, progress and outcome on the main thread. The upload host is a setting of the stand-in
 * (a loopback stand-in server); with none set, every upload fails with code 0.
 */
public class WanAccelerator {
    private static final int CHUNK = 16 * 1024;
    private static volatile String uploadHost;
    private static AcceleratorConf conf;

    public static void setConf(AcceleratorConf acceleratorConf) {
        conf = acceleratorConf;
    }

    public static void setUploadHost(String host) {
        uploadHost = host;
    }

    public static UploadTaskExecutor putFileByHttp(Context context, final File file, final Object fileParam, final String bucket,
                                                   final String objectName, final String token, final Callback callback) {
        final UploadTaskExecutor executor = new UploadTaskExecutor();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String host = uploadHost;
                final String uploadContext = UUID.randomUUID().toString();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUploadContextCreate(fileParam, file.getPath(), uploadContext);
                    }
                });
                int code = 0;
                String response = "";
                try {
                    if (host == null) {
                        throw new IllegalStateException("no upload host");
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(host + "/nos/" + bucket + "/" + objectName).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("x-nos-token", token);
                    final long total = file.length();
                    conn.setFixedLengthStreamingMode(total);
                    try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                        byte[] buffer = new byte[CHUNK];
                        long sent = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1 && !executor.isCancelled()) {
                            out.write(buffer, 0, n);
                            sent += n;
                            final long current = sent;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProcess(fileParam, current, total);
                                }
                            });
                        }
                    }
                    code = conn.getResponseCode();
                    InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    if (body != null) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int n;
                        while ((n = body.read(buffer)) != -1) {
                            bytes.write(buffer, 0, n);
                        }
                        body.close();
                        response = bytes.toString("UTF-8");
                    }
                } catch (Exception e) {
                    response = String.valueOf(e.getMessage());
                }
                final CallRet ret = new CallRet(fileParam, code, response);
                final boolean ok = code == 200;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (executor.isCancelled()) {
                            callback.onCanceled(ret);
                        } else if (ok) {
                            callback.onSuccess(ret);
                        } else {
                            callback.onFailure(ret);
                        }
                    }
                });
            }
        }, "nos-upload").start();
        return executor;
    }
}
