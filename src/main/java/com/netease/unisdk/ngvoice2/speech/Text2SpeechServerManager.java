/*
 * Asks a server to synthesize text, then downloads the returned audio and saves it locally,
 * reporting the outcome through a TextToSpeechServerCallback as a code, a message and a path. A
 * single lazily created instance runs each request on TaskExecutor. The task posts JSON with the
 * text and optional language to NgVoiceSettings.url, reads error_code and data.url from the reply,
 * downloads that URL, and writes the stream into a directory from StorageUtil or
 * NgVoiceSettings.local_path. The shared flag mIsRunning makes a request that arrives while
 * another is in progress return code 13 instead of starting. Success returns 0 with the saved
 * path; every failure returns 12 with a message and an empty path.
 */
package com.netease.unisdk.ngvoice2.speech;

import android.content.Context;
import android.text.TextUtils;

import com.netease.unisdk.ngvoice2.NgVoiceHttpHelper;
import com.netease.unisdk.ngvoice2.NgVoiceSettings;
import com.netease.unisdk.ngvoice2.TextToSpeechServerCallback;
import com.netease.unisdk.ngvoice2.log.L;
import com.netease.unisdk.ngvoice2.task.TaskExecutor;
import com.netease.unisdk.ngvoice2.utils.FileUtil;
import com.netease.unisdk.ngvoice2.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class Text2SpeechServerManager {
    private static final String TAG = "t2s_ ng_voice#";

    private static Text2SpeechServerManager MANAGER;

    /**
     * Set when a request starts and cleared in the finally block, so every exit path, including
     * early returns and thrown errors, allows the next request to run.
     */
    private boolean mIsRunning = false;

    private NgVoiceHttpHelper mHttpHelper = new NgVoiceHttpHelper();

    /**
     * Creates the instance on the first call; later calls return the same object and its shared
     * running flag.
     */
    public static Text2SpeechServerManager getInstance() {
        if(MANAGER == null) {
            MANAGER = new Text2SpeechServerManager();
        }
        return MANAGER;
    }

    private Text2SpeechServerManager() {

    }

    public void sendTextToServer(final Context context, final String content,
            final String language, final String file_name, final TextToSpeechServerCallback callback) {
        // The callback is invoked directly from this task, with no hop to the UI thread in this
        // method.
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                if(mIsRunning) {
                    if(callback != null) {
                        callback.onResult(13, "already running task", "");
                    }
                    return;
                }
                try {
                    mIsRunning = true;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("text", content);
                    if(!TextUtils.isEmpty(language)) {
                        jsonObject.put("language", language);
                    }

                    // A null or empty response body is treated as a transport failure and reported
                    // as code 12 "http fail".
                    String response = mHttpHelper.sendText2Speed(NgVoiceSettings.url,
                                                                jsonObject.toString());
                    if(TextUtils.isEmpty(response)) {
                        if(callback != null) {
                            callback.onResult(12, "http fail", "");
                        }
                        return;
                    }
                    L.d(TAG, "response success");
                    JSONObject result = new JSONObject(response);
                    // optInt yields 0 when the key is absent, so a reply without error_code counts
                    // as success.
                    int error_code = result.optInt("error_code");
                    if(0 != error_code) {
                        String msg = result.optString("msg");
                        if(callback != null) {
                            callback.onResult(12, msg, "");
                        }
                        return;
                    }
                    // When "data" is missing, optJSONObject returns null and the chained call
                    // throws. The catch below reports that as code 12 with the exception's
                    // message.
                    String url = result.optJSONObject("data").optString("url");
                    if(TextUtils.isEmpty(url)) {
                        if(callback != null) {
                            callback.onResult(12, "mp3 file url is empty", "");
                        }
                        return;
                    }

                    InputStream stream = mHttpHelper.downloadSpeedFile(url);
                    if(stream == null) {
                        if(callback != null) {
                            callback.onResult(12, "download file fail", "");
                        }
                        return;
                    }

                    L.d(TAG, "get file stream success");

                    // A non-empty NgVoiceSettings.local_path replaces the StorageUtil directory,
                    // so the null check below can only fail when local_path is empty and
                    // StorageUtil returned null.
                    File dir = StorageUtil.getFileDir(context, 5 * 1024 * 1024);
                    if(!TextUtils.isEmpty(NgVoiceSettings.local_path)) {
                        dir = new File(NgVoiceSettings.local_path);
                    }
                    if(dir == null) {
                        if(callback != null) {
                            callback.onResult(12, "create file fail", "");
                        }
                        return;
                    }

                    File file;
                    // Without a file name the file is named by the current time, for example
                    // 1234.mp3 for 1234 ms.
                    if(TextUtils.isEmpty(file_name)) {
                        file = FileUtil.createFile(dir, System.currentTimeMillis() + ".mp3");
                    } else {
                        file = FileUtil.createFile(dir, file_name);
                    }

                    boolean success = saveDownloadVoiceFile(stream, file);
                    if(!success) {
                        if(callback != null) {
                            callback.onResult(12, "save file fail", "");
                        }
                        return;
                    }

                    if(callback != null) {
                        callback.onResult(0, "success", file.getAbsolutePath());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    if(callback != null) {
                        callback.onResult(12, e.getMessage(), "");
                    }
                } finally {
                    mIsRunning = false;
                }
            }
        });
    }

    /**
     * Drops the first byte of the stream, then copies the rest in 1024-byte chunks until read
     * returns 0 or -1. Returns false on any exception, after logging it.
     */
    private boolean saveDownloadVoiceFile(InputStream inputStream, File file) {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            inputStream.skip(1);
            byte[] b = new byte[1024];
            int n;
            while ((n = inputStream.read(b)) > 0) {
                outputStream.write(b, 0, n);
            }
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            L.e(TAG, "saveDownloadVoiceFile Exception : " + e.getMessage());
            return false;
        } finally {
            // The streams are closed again here so that they are released on the exception path.
            // The input stream is closed here only when the output stream was opened, and errors
            // while closing are ignored.
            try {
                if (outputStream != null) {
                    outputStream.close();
                    inputStream.close();
                }
            } catch (Exception e) {
                //do nothing
            }
        }
        return true;
    }
}
