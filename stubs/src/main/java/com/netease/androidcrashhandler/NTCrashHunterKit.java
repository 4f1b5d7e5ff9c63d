package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import com.netease.androidcrashhandler.callback.IPrePostCallBack;
import com.netease.androidcrashhandler.callback.NTEventOccurCallBack;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the crash-report kit (cannot be had): keeps the report parameters, writes Java
 * crashes, hangs and posted files into its upload folder, and sends that folder's files by HTTP
 * POST to the upload address (after the pre-post hook), deleting each one the server took.
 */
public class NTCrashHunterKit {
    public static final int EVENT_UPLOAD_OK = 1;
    public static final int EVENT_UPLOAD_FAILED = 2;
    private static final String TAG = "NTCrashHunterKit";
    private static final NTCrashHunterKit instance = new NTCrashHunterKit();

    /** The parameters sent with each report. */
    public static class ParamsInfo {
        private final JSONObject params = new JSONObject();

        public JSONObject getmParamsJson() {
            return params;
        }
    }

    private final ParamsInfo paramsInfo = new ParamsInfo();
    private final Map<String, String> soParams = new HashMap<>();
    private final Map<String, String> features = new HashMap<>();
    private final Set<String> conditions = new HashSet<>();
    private final ExecutorService uploader = Executors.newSingleThreadExecutor();
    private File dir;
    private boolean lastTimeCrash;
    private boolean hunting;
    private JavaCrashCallBack javaCrashCallBack;
    private IPrePostCallBack prePostCallBack;
    private NTEventOccurCallBack eventCallBack;

    public static NTCrashHunterKit sharedKit() {
        return instance;
    }

    public synchronized void init(Context context) {
        dir = new File(context.getFilesDir(), "crashhunter");
        getUploadDir().mkdirs();
        File marker = new File(dir, "crashed");
        lastTimeCrash = marker.delete();
    }

    public synchronized void setParam(String key, String value) {
        try {
            paramsInfo.params.put(key, value);
        } catch (Exception e) {
            Log.w(TAG, "setParam " + key + ": " + e);
        }
    }

    public void setBranch(String branch) {
        setParam("branch", branch);
    }

    public void setUrl(String url) {
        InitProxy.getInstance().setUploadUrl(url);
    }

    public void setHost(String host) {
        InitProxy.getInstance().setUploadUrl("https://" + host + "/upload");
    }

    public synchronized void setSoParam(String key, String value) {
        soParams.put(key, value);
    }

    public void setJavaCrashCallBack(JavaCrashCallBack callBack) {
        javaCrashCallBack = callBack;
    }

    public void setIPrePostCallBack(IPrePostCallBack callBack) {
        prePostCallBack = callBack;
    }

    public void setNTEventOccurCallBack(NTEventOccurCallBack callBack) {
        eventCallBack = callBack;
    }

    public synchronized ParamsInfo getmCurrentParamsInfo() {
        return paramsInfo;
    }

    public String getUploadFileDir() {
        return getUploadDir().getAbsolutePath();
    }

    public boolean isLastTimeCrash() {
        return lastTimeCrash;
    }

    /** Catches Java crashes from now on and sends what an earlier run left. */
    public synchronized void startHuntingCrash() {
        upload();
        if (hunting) {
            return;
        }
        hunting = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            writeReport("javacrash_" + System.currentTimeMillis() + ".txt", stackOf(e));
            try {
                new File(dir, "crashed").createNewFile();
            } catch (Exception ignored) {
            }
            if (javaCrashCallBack != null) {
                javaCrashCallBack.crashCallBack(e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    /** Reports a hang: the main thread's stack with the message. */
    public void GameNotResponseInThread(long timer, String msg) {
        StringBuilder text = new StringBuilder("not responding for " + timer + " ms: " + msg + "\n");
        for (StackTraceElement element : android.os.Looper.getMainLooper().getThread().getStackTrace()) {
            text.append("\tat ").append(element).append('\n');
        }
        writeReport("anr_" + System.currentTimeMillis() + ".txt", text.toString());
        upload();
    }

    /** Reports every thread's stack. */
    public void captureStackBackTrace() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            text.append(entry.getKey().getName()).append('\n');
            for (StackTraceElement element : entry.getValue()) {
                text.append("\tat ").append(element).append('\n');
            }
        }
        writeReport("backtrace_" + System.currentTimeMillis() + ".txt", text.toString());
        upload();
    }

    public void ntExtendFunc(String name) {
        Log.i(TAG, "ntExtendFunc " + name);
    }

    public NTAssociatedFile initWithFile(String name, String content, String path) {
        return initWithFile(name, content, path, null);
    }

    public NTAssociatedFile initWithFile(String name, String content, String path, String feature) {
        return new NTAssociatedFile(name, content, path, feature);
    }

    /** Writes the main and supporting files into the upload folder and sends them. */
    public void postFile(NTAssociatedFile main, List<NTAssociatedFile> support, String feature) {
        if (main == null) {
            return;
        }
        write(main, feature);
        if (support != null) {
            for (NTAssociatedFile file : support) {
                write(file, feature);
            }
        }
        upload();
    }

    public synchronized boolean safelyBindCondition(String condition, String log) {
        return conditions.add(condition);
    }

    public synchronized boolean safelyUnbindCondition(String condition, String log) {
        return conditions.remove(condition);
    }

    private File getUploadDir() {
        return new File(dir, "upload");
    }

    private void write(NTAssociatedFile file, String feature) {
        File target = new File(getUploadDir(), file.name);
        try {
            if (file.content != null) {
                writeReport(file.name, file.content);
            } else if (file.path != null && !new File(file.path).equals(target)) {
                Files.copy(new File(file.path).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            synchronized (this) {
                features.put(file.name, file.feature != null ? file.feature : feature);
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot keep " + file.name + ": " + e);
        }
    }

    private void writeReport(String name, String text) {
        try (OutputStream out = new FileOutputStream(new File(getUploadDir(), name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w(TAG, "cannot write " + name + ": " + e);
        }
    }

    private static String stackOf(Throwable e) {
        StringWriter text = new StringWriter();
        e.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    private void upload() {
        uploader.execute(() -> {
            File[] pending = getUploadDir().listFiles();
            if (pending == null || pending.length == 0) {
                return;
            }
            if (prePostCallBack != null) {
                prePostCallBack.prePostHandle();
            }
            File[] files = getUploadDir().listFiles();
            for (File file : files == null ? new File[0] : files) {
                send(file);
            }
        });
    }

    private void send(File file) {
        String url = InitProxy.getInstance().getUploadUrl();
        if (url == null || url.isEmpty()) {
            return;
        }
        try {
            String feature;
            String params;
            synchronized (this) {
                feature = features.get(file.getName());
                params = paramsInfo.params.toString();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "?file="
                    + URLEncoder.encode(file.getName(), "UTF-8") + "&feature="
                    + URLEncoder.encode(feature == null ? "" : feature, "UTF-8")).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("X-Params", params);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(Files.readAllBytes(file.toPath()));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code / 100 != 2) {
                throw new java.io.IOException("HTTP " + code);
            }
            file.delete();
            event(EVENT_UPLOAD_OK, file.getName());
        } catch (Exception e) {
            event(EVENT_UPLOAD_FAILED, file.getName() + ": " + e);
        }
    }

    private void event(int type, String msg) {
        if (eventCallBack != null) {
            eventCallBack.onNTEventOccurCallBack(type, msg);
        }
    }
}
