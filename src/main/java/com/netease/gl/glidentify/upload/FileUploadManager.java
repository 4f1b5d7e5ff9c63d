/*
 * Singleton that uploads files to nos. It checks the UploadInfo and asks the
 * SecurityNosTokenProvider for a token asynchronously; on success it passes the task id, info,
 * token and listener to the native uploadFileInternal. uploadIdCache maps each task id to its
 * UploadInfo and listener, and uploadInfoCache maps an UploadInfo to the WrapperCallback and
 * UploadTaskExecutor for it. WrapperCallback passes each upload callback on to its listeners and
 * clears both maps when the upload ends. cancelUploadFile detaches one listener and cancels the
 * executor once none are left; initSecurityProvider must be called before uploads can start.
 */
package com.netease.gl.glidentify.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.cloud.nos.android.core.AcceleratorConf;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.utils.Util;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.upload.nos.NosTokenInfo;
import com.netease.gl.glidentify.upload.nos.SecurityNosTokenProvider;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文件上传逻辑
 */
public class FileUploadManager {
    private static final String TAG = "FileUploadManager";
    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile FileUploadManager instance;

    static {
        // Loaded in the static initializer so that the native uploadFileInternal is bound before
        // any instance can call it.
        System.loadLibrary("androidmainruns");
    }

    private Map<Integer, Pair<UploadInfo, UploadListener>> uploadIdCache;
    /**
     * Keyed by UploadInfo's value equality, so uploads with the same path and mime type share one
     * entry; the WrapperCallback holds every listener and task id that share it.
     */
    private Map<UploadInfo, Pair<WrapperCallback, UploadTaskExecutor>> uploadInfoCache;
    private Map<String, UploadInfo> failUploadInfo;
    private AtomicInteger atomicInteger;
    private SecurityNosTokenProvider securityNosTokenProvider;
    private Context mContext;
    private static final int UPLOAD_RETRY = 3;

    public static FileUploadManager getInstance() {
        if (instance == null) {
            synchronized (FileUploadManager.class) {
                if (instance == null) {
                    instance = new FileUploadManager();
                }
            }
        }
        return instance;
    }

    private FileUploadManager() {
        atomicInteger = new AtomicInteger(0);
        uploadIdCache = new ConcurrentHashMap<>();
        uploadInfoCache = new ConcurrentHashMap<>();
        failUploadInfo = new ConcurrentHashMap<>();
        // The context is read from GLIdentifyProfile once, when the singleton is first built.
        mContext = GLIdentifyProfile.getContext();

        AcceleratorConf conf = new AcceleratorConf();
        // Sets a process-wide accelerator config with its monitor thread enabled; this runs once,
        // when the singleton is created.
        conf.setMonitorThread(true);
        WanAccelerator.setConf(conf);
    }

    private int getTaskId() {
        // Ids start at 0 and rise by one per call, so they never equal the -1 that
        // uploadFileSecurity returns on rejection.
        return atomicInteger.getAndIncrement();
    }

    /**
     * Returns false for a null info or an empty path, and true when the file exists. It throws
     * FileNotFoundException when a path is set but the file is missing; the caller turns both
     * false and the exception into -1.
     */
    private boolean checkUploadInfo(UploadInfo uploadInfo) throws FileNotFoundException {
        if (uploadInfo == null || TextUtils.isEmpty(uploadInfo.getFilePath())) {
            return false;
        }
        // check file
        if (!new File(uploadInfo.getFilePath()).exists()) {
            throw new FileNotFoundException("uploadInfo.getFilePath()");
        }
        return true;
    }

    public void cancelUploadFile(int taskId) {
        // Unknown ids are ignored, so a second cancel, or a cancel after the upload has ended and
        // cleared the caches, does nothing.
        if (uploadIdCache.get(taskId) != null) {
            Pair<UploadInfo, UploadListener> uploadInfoUploadListenerPair = uploadIdCache.get(taskId);
            UploadInfo uploadInfo = uploadInfoUploadListenerPair.first;
            UploadListener uploadListener = uploadInfoUploadListenerPair.second;
            uploadIdCache.remove(taskId);
            // Expects uploadInfoCache to hold an entry for this UploadInfo for as long as the task
            // id is cached.
            Pair<WrapperCallback, UploadTaskExecutor> wrapperCallbackUploadTaskExecutorPair = uploadInfoCache.get(uploadInfo);
            WrapperCallback wrapperCallback = wrapperCallbackUploadTaskExecutorPair.first;
            UploadTaskExecutor uploadTaskExecutor = wrapperCallbackUploadTaskExecutorPair.second;
            wrapperCallback.removeListener(uploadListener);
            if (uploadListener != null) {
                uploadListener.onCanceled();
            }
            // The executor is cancelled only when no listener remains, so other tasks sharing the
            // same UploadInfo keep uploading.
            if (!wrapperCallback.hasListener()) {
                uploadTaskExecutor.cancel();
                uploadInfoCache.remove(uploadInfo);
            }
        }
    }

    public void initSecurityProvider(SecurityNosTokenProvider securityNosTokenProvider) {
        this.securityNosTokenProvider = securityNosTokenProvider;
    }

    /**
     * 上传文件到nos
     */
    public int uploadFileSecurity(final UploadInfo uploadInfo, final UploadListener uploadListener) {
        if (uploadInfo == null) {
            // -1 means no task was started; the listener is not called for a null info.
            return -1;
        }

        if (securityNosTokenProvider == null) {
            if (uploadListener != null) {
                // A missing provider is reported to the listener synchronously, with code 400.
                uploadListener.onFailure(400, "获取nos token失败");
            }
            return -1;
        }

        // The id is taken before the file check, so a call rejected by the check still uses up an
        // id.
        final int taskId = getTaskId();
        try {
            if (!checkUploadInfo(uploadInfo)) {
                return -1;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
        // The token arrives asynchronously; uploadFileInternal runs inside the getter's callback,
        // on whichever thread the provider calls back on.
        securityNosTokenProvider.pickNewApiToken(uploadInfo, new SecurityNosTokenProvider.AsyncTokenGetter() {
            @Override
            public void onToken(UploadInfo uploadInfo, GLResult<NosTokenInfo> nosTokenInfoGLResult) {
                if (nosTokenInfoGLResult != null && nosTokenInfoGLResult.isSuccess() && nosTokenInfoGLResult.getSpecific() != null) {
                    uploadFileInternal(taskId, uploadInfo, nosTokenInfoGLResult.getSpecific(), uploadListener);
                } else {
                    int code = 400;
                    // Only code 804 is passed through from the result; any other failure,
                    // including a null result, is reported as 400.
                    if (nosTokenInfoGLResult != null && nosTokenInfoGLResult.getResult() != null && nosTokenInfoGLResult.getResult().getCode() == 804) {
                        code = nosTokenInfoGLResult.getResult().getCode();
                    }
                    if (uploadListener != null) {
                        uploadListener.onFailure(code, "获取nos token失败");
                    }
                }
            }
        });
        // Returned at once, before the token arrives; pass it to cancelUploadFile to detach this
        // listener.
        return taskId;
    }

    private void onTokenExpired() {

    }

    private native void uploadFileInternal(int taskId, final UploadInfo uploadInfo, NosTokenInfo nosTokenInfo, final UploadListener uploadListener);

    private String compositeUrl(NosTokenInfo nosTokenInfo) {
        return securityNosTokenProvider.toNosUrl(nosTokenInfo);
    }

    private class WrapperCallback implements Callback {

        private UploadInfo uploadInfo;
        private String url;
        /**
         * Soft references can be cleared under memory pressure, so each callback loop skips
         * entries whose listener is gone.
         */
        private List<SoftReference<UploadListener>> uploadListeners;
        /**
         * Task ids that share this upload; removeFromCache drops each one from uploadIdCache.
         */
        private List<Integer> taskIds;
        private Context context;

        public WrapperCallback(Context context, String url, UploadInfo uploadInfo, UploadListener uploadListener) {
            uploadListeners = new Vector<>(1);
            taskIds = new Vector<>(1);
            this.context = context;
            this.url = url;
            this.uploadInfo = uploadInfo;
            addListener(uploadListener);
        }

        public void addId(int id) {
            taskIds.add(id);
        }

        private void onTaskEnd() {
            removeFromCache();
        }

        /**
         * Clears every task id and the UploadInfo entry, so a later cancelUploadFile for these ids
         * finds nothing.
         */
        private void removeFromCache() {
            for (int id : taskIds) {
                uploadIdCache.remove(id);
            }
            uploadInfoCache.remove(uploadInfo);
        }

        public void addListener(UploadListener listener) {
            uploadListeners.add(new SoftReference<>(listener));
        }

        /**
         * Compares each stored referent to the given listener by identity.
         */
        public void removeListener(UploadListener uploadListener) {
            for (int i = 0; i < uploadListeners.size(); i++) {
                if (uploadListeners.get(i).get() == uploadListener) {
                    uploadListeners.remove(i);
                }
            }
        }

        /**
         * Counts entries, including soft references that have already been cleared.
         */
        public boolean hasListener() {
            return uploadListeners.size() > 0;
        }

        @Override
        public void onCanceled(CallRet ret) {
            for(int i = 0; i < uploadListeners.size(); i++){
                UploadListener uploadListener = uploadListeners.get(i).get();
                if(uploadListener != null) {
                    uploadListener.onCanceled();
                }
            }
            onTaskEnd();
        }

        @Override
        public void onFailure(CallRet ret) {
            // A 403 triggers onTokenExpired before the listeners are notified.
            if (ret.getHttpCode() == 403) {
                onTokenExpired();
            }
            for(int i = 0; i < uploadListeners.size(); i++) {
                UploadListener uploadListener = uploadListeners.get(i).get();
                if(uploadListener != null) {
                    if (ret != null) {
                        uploadListener.onFailure(ret.getHttpCode(), ret.getResponse());
                    } else {
                        uploadListener.onFailure(400, "nos上传失败，未知原因");
                    }
                }
            }
            onTaskEnd();
        }

        @Override
        public void onProcess(Object o, long process, long total) {
            for(int i = 0; i < uploadListeners.size(); i++) {
                UploadListener uploadListener = uploadListeners.get(i).get();
                if(uploadListener != null) {
                    uploadListener.onProgress(process, total);
                }
            }
        }

        @Override
        public void onSuccess(CallRet callRet) {
            if (callRet.getFileParam() instanceof String) {
                // Overwrites the value stored under the file parameter key with an empty string;
                // onUploadContextCreate writes the upload context under the key o.toString().
                Util.setData(context, (String) callRet.getFileParam(), "");
            }
            for(int i = 0; i < uploadListeners.size(); i++) {
                UploadListener uploadListener = uploadListeners.get(i).get();
                if(uploadListener != null) {
                    // Every listener gets the URL fixed when this callback was built, not anything
                    // read from callRet.
                    uploadListener.onSuccess(url);
                }
            }
            onTaskEnd();
        }

        @Override
        public void onUploadContextCreate(Object o, String uploadFile, String uploadContext) {
            // The upload context is stored before listeners get onStart.
            Util.setData(context, o.toString(), uploadContext);
            for(int i = 0; i < uploadListeners.size(); i++) {
                UploadListener uploadListener = uploadListeners.get(i).get();
                if(uploadListener != null) {
                    uploadListener.onStart();
                }
            }
        }
    }
}
