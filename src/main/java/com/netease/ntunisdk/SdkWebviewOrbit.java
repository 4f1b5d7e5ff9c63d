/*
 * Serves web-page requests to download and install APKs, to check whether a package is installed
 * and to report the external files directory, and tracks whether the app is in the foreground.
 * extendFunc routes by methodId. For wbDownload, extendfuncRequestCache lists the executeJson of
 * every running job, so a repeated request only triggers a "__DOWNLOADING__" notice. A new job
 * sends "__DOWNLOAD_START__" and starts a DownloadManager job, whose onFinish clears the cache
 * entry and calls installApk for each finished item. The static fields mContext,
 * installPackageName, onFront and isPullUpApp are shared with the lifecycle listener that the
 * constructor registers. When that listener sees the app return to the foreground with isPullUpApp
 * set, it launches installPackageName. init registers a receiver for package broadcasts and exit
 * unregisters it.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.callback.DownloadJobCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.receiver.SystemBroadcastReceiver;
import com.netease.ntunisdk.ui.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkWebviewOrbit extends SdkBase {
    private static final String TAG = "UniSDK SdkWebviewOrbit";
    private static final String SDK_VERSION = "1.2(1)";
    /**
     * Written by the lifecycle listener as the app enters or leaves the foreground.
     */
    public static boolean onFront = true;
    /**
     * Read and reset to false in onEnterFront, so each time it is set it causes at most one launch
     * attempt.
     */
    public static boolean isPullUpApp;
    /**
     * Overwritten by every wbDownload request, repeated ones included; onEnterFront launches this
     * package.
     */
    public static String installPackageName;
    private SystemBroadcastReceiver systemBroadcastReceiver;
    private static ApplicationLifeListener listener;
    /**
     * Holds the context of the most recently built instance, and is cast to Activity wherever it
     * is used.
     */
    private static Context mContext;
    /**
     * DownloadManager.init runs only before this instance's first new download job.
     */
    private boolean isDownloadInit = true;
    /**
     * Holds one entry per wbDownload call, duplicates included; an entry that is already present
     * means the job is running.
     */
    private volatile ArrayList<String> extendfuncRequestCache = new ArrayList<>();
    /**
     * Path of the last finished download item, kept for installProcess.
     */
    private String targetPath;

    public SdkWebviewOrbit(Context context) {
        super(context);

        setPropInt("INNER_MODE_NO_PAY", 1);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        mContext = context;
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        applicationLifeListenInner(((Activity) context).getApplication());
    }

    @Override
    public String getChannel() {
        return "webview_orbit";
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init...");
        systemBroadcastReceiver = new SystemBroadcastReceiver();
        //注册系统广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        // Package broadcasts carry package: data URIs, so a filter without this scheme would match
        // none of them.
        filter.addDataScheme("package");
        myCtx.registerReceiver(systemBroadcastReceiver, filter);
        // The listener is dereferenced without a null check, so callers must pass one.
        listener.finishInit(0);
    }

    @Override
    public void exit() {
        UniSdkUtils.d(TAG, "exit...");
        // The receiver is null when init never ran, so there is nothing to unregister.
        if (systemBroadcastReceiver != null) {
            myCtx.unregisterReceiver(systemBroadcastReceiver);
        }

    }

    @Override
    public void login() {
        UniSdkUtils.d(TAG, "login...");
    }


    @Override
    public void logout() {
        UniSdkUtils.d(TAG, "logout...");
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public void upLoadUserInfo() {
        UniSdkUtils.d(TAG, "upLoadUserInfo...");
    }

    @Override
    public void openManager() {

    }

    @Override
    public void checkOrder(OrderInfo info) {
        UniSdkUtils.d(TAG, "checkOrder...");
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Removes every entry equal to the given JSON, not just the first. Decrementing i after a
     * removal re-checks the element that shifted into that slot: with [A, A, B] and A, i=0 removes
     * one A, i goes back to 0, the second A is removed, and [B] remains.
     */
    private void clearExtendfuncRequestCache(String removeExecuteJson) {
        UniSdkUtils.d(TAG, "clearExtendfuncRequestCache before");
        for (int i = 0; i < extendfuncRequestCache.size(); i++) {
            UniSdkUtils.d(TAG, "extendfuncRequestCache: " + extendfuncRequestCache.get(i));
        }
        UniSdkUtils.d(TAG, "removeExecuteJson: " + removeExecuteJson);
        UniSdkUtils.d(TAG, "extendfuncRequestCache.size(): " + extendfuncRequestCache.size());
        for (int i = 0; i < extendfuncRequestCache.size(); i++) {
            UniSdkUtils.d(TAG, "extendfuncRequestCache.get(" + i + "): " + extendfuncRequestCache.get(i));
            if (!TextUtils.isEmpty(extendfuncRequestCache.get(i)) && extendfuncRequestCache.get(i).equals(removeExecuteJson)) {
                UniSdkUtils.d(TAG, "extendfuncRequestCache.get(" + i + ") has clear");
                extendfuncRequestCache.remove(i);
                i--;
            }
        }
        UniSdkUtils.d(TAG, "clearExtendfuncRequestCache after");
        for (int i = 0; i < extendfuncRequestCache.size(); i++) {
            UniSdkUtils.d(TAG, "extendfuncRequestCache: " + extendfuncRequestCache.get(i));
        }
    }

    @Override
    public void extendFunc(String extendParams) {
        UniSdkUtils.i(TAG, "extendFunc ,json : " + extendParams);
        try {
            JSONObject jsonObject = new JSONObject(extendParams);
            String methodId = jsonObject.optString("methodId");
            String executeJson = jsonObject.optString("executeJson");
            String notificationProgressTitle = jsonObject.optString("notificationProgressTitle");
            if ("wbDownload".equals(methodId)) {
                // The check is made before the add, and the add always happens. Two identical
                // requests leave [X, X], the second one gets "__DOWNLOADING__", and clearing X on
                // finish removes both copies.
                boolean isNewDownloadJob = !extendfuncRequestCache.contains(executeJson);
                extendfuncRequestCache.add(executeJson);
                installPackageName = jsonObject.optString("installPackageName");
                if (isNewDownloadJob) {
                    try {
                        // The incoming request is reused as the web notice; rewriting methodId
                        // makes SdkMgr route it to the page.
                        jsonObject.put("methodId", "NGWebViewCallbackToWeb");
                        jsonObject.put("webviewOrbitStatus", "__DOWNLOAD_START__");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
                    // The progress title is stored only when the request supplies one, so a
                    // previously set title stays otherwise.
                    if (!TextUtils.isEmpty(notificationProgressTitle)) {
                        SdkMgr.getInst().setPropStr("NOTIFICATION_PROGRESS_TITLE", notificationProgressTitle);
                    }
                    if (isDownloadInit) {
                        DownloadManager.init(mContext);
                        isDownloadInit = false;
                    }
                    // The callback captures this request's executeJson, so it clears exactly the
                    // cache entries this job added.
                    DownloadManager.process(executeJson, new DownloadJobCallback() {
                        @Override
                        public void onProgress(JSONObject data) {
                            UniSdkUtils.d(TAG, "onProgress data: " + data.toString());
                        }

                        @Override
                        public void onFinish(JSONObject data) {
                            UniSdkUtils.d(TAG, "onFinish data: " + data.toString());
                            boolean result = data.optBoolean("finished");
                            String message = data.optString("filename");
                            String type = data.optString("type");
                            // an item's end, or a job's end that no item event reports
                            if ("task".equals(type) || "__DOWNLOAD_END__".equals(message) || "__DOWNLOAD_QUEUE_CLEAR__".equals(message)) {
                                clearExtendfuncRequestCache(executeJson);
                            }
                            // Only an item that finished successfully is installed, and its
                            // "filename" is taken as the APK path.
                            if (result && "task".equals(type)) {
                                targetPath = message;
                                installApk((Activity) myCtx, message);
                            }

                        }
                    });

                } else {
                    try {
                        jsonObject.put("methodId", "NGWebViewCallbackToWeb");
                        jsonObject.put("webviewOrbitStatus", "__DOWNLOADING__");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
                }

            } else if ("hasAppInstalled".equals(methodId)) {
                try {
                    String callback_mode = jsonObject.optString("callback_mode");
                    // Without an appId, the check is made for this app's own package.
                    String hasAppInstalledPackageName = jsonObject.optString("appId", myCtx.getPackageName());
                    jsonObject.putOpt("result", hasPackageInstalled(myCtx, hasAppInstalledPackageName, 1));
                    UniSdkUtils.i(TAG, "callback_mode: " + callback_mode);
                    UniSdkUtils.i(TAG, "app install result: " + hasPackageInstalled(myCtx, hasAppInstalledPackageName, 1));

                    // callback_mode picks where the reply goes: empty or "native" goes to the
                    // game, "web" goes to the page, and a value containing both words, such as
                    // "native,web", goes to both. The native reply is sent first, so it keeps the
                    // original methodId.
                    if (TextUtils.isEmpty(callback_mode) || callback_mode.contains("native")) {
                        extendFuncCall(jsonObject.toString());
                    }
                    if (!TextUtils.isEmpty(callback_mode) && callback_mode.contains("web")) {
                        jsonObject.putOpt("methodId", "NGWebViewCallbackToWeb");
                        SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("getExternalFilesDir".equals(methodId)) {
                try {

                    String callback_mode = jsonObject.optString("callback_mode");
                    String getExternalFilesDirPackageName = jsonObject.optString("appId", myCtx.getPackageName());
                    // getExternalFilesDir returns a File, and serializing the JSON writes it as
                    // its path text. If it returns null, putOpt adds no result key.
                    jsonObject.putOpt("result", myCtx.getExternalFilesDir(null));
                    UniSdkUtils.i(TAG, "callback_mode: " + callback_mode);
                    UniSdkUtils.i(TAG, "mobile ExternalFilesDir: " + myCtx.getExternalFilesDir(null));

                    if (TextUtils.isEmpty(callback_mode) || callback_mode.contains("native")) {
                        extendFuncCall(jsonObject.toString());
                    }
                    if (!TextUtils.isEmpty(callback_mode) && callback_mode.contains("web")) {
                        jsonObject.putOpt("methodId", "NGWebViewCallbackToWeb");
                        SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc Exception : " + e.getMessage());
        }
    }

    @Override
    public void extendFunc(String str, Object... paramVarArgs) {
        super.extendFunc(str, paramVarArgs);
    }

    /**
     * An exception, for example a package that is not installed, triggers another lookup until
     * three have been made in all: retryTime 1 fails, 2 fails, 3 fails, and the result is false. A
     * lookup that returns null gives false without a retry.
     */
    private static boolean hasPackageInstalled(Context context, String packageName, int retryTime) {
        boolean ret = true;
        try {
            PackageInfo packageInfo;
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            UniSdkUtils.i(TAG, "hasPackageInstalled, info=" + packageInfo);
            if (packageInfo == null) {
                ret = false;
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
            if (retryTime < 3) {
                ret = hasPackageInstalled(context, packageName, retryTime + 1);
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Each call replaces the static listener and registers the new one with the application.
     */
    public static void applicationLifeListenInner(Application application) {
        listener = new ApplicationLifeListener() {
            @Override
            public void onEnterBackground() {
                Log.i(TAG, "onEnterBackground");
                onFront = false;
            }

            @Override
            public void onEnterFront() {
                Log.i(TAG, "onEnterFront");
                onFront = true;
                if (isPullUpApp) {
                    try {
                        // A package with no launch activity yields a null intent, and any failure
                        // while launching is caught here. isPullUpApp is cleared in every case.
                        Intent pullUpAppIntent = mContext.getPackageManager().getLaunchIntentForPackage(installPackageName);
                        UniSdkUtils.i(TAG, "pullUpAppIntent:" + pullUpAppIntent);
                        HookManager.startActivity(mContext, pullUpAppIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        UniSdkUtils.e(TAG, "Failed to pull up and install the app");
                    }
                    isPullUpApp = false;
                }
            }

            @Override
            public void onExit() {
                Log.i(TAG, "onExit");
            }
        };
        listener.registerLifecycleCallback(application);
    }


    /**
     * Makes the APK's folder world-readable and searchable and the file itself world-readable, so
     * that the installer can open it even when it sits in app-private storage. It then sends
     * ACTION_VIEW with the APK MIME type. On API 24 and later, the file is shared as a content URI
     * from WBOrbitFileProvider, using the authority "<package>.WBOrbit.fileprovider" and a read
     * grant, because file URIs passed to other apps are rejected there. The activity is started
     * only if some app can handle the intent.
     */
    public static void installApk(Activity activity, String path) {
        UniSdkUtils.i(TAG, "try install APK");
        try { // 放开APK所在目录的权限
            if (!TextUtils.isEmpty(path)) {
                File apkDir = new File(path).getParentFile();
                if (apkDir != null) {
                    apkDir.setReadable(true, false);
                    apkDir.setExecutable(true, false);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        try { // 放开APK文件的权限
            if (!TextUtils.isEmpty(path)) {
                new File(path).setReadable(true, false);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        File apkPath = new File(path);
        if (!apkPath.exists()) {
            UniSdkUtils.i(TAG, "apkPath is null");
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri data = WBOrbitFileProvider.getUriForFile(activity, activity.getPackageName() + ".WBOrbit.fileprovider", apkPath);
                    intent.setDataAndType(data, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(apkPath), "application/vnd.android.package-archive");
                }
                List<ResolveInfo> resolveLists = activity.getPackageManager().queryIntentActivities(intent, 0);
                if (resolveLists.size() > 0) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HookManager.startActivity(activity, intent);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On API 26 and later, installing needs permission to install unknown apps. Without it, a
     * ConfirmDialog is shown on the UI thread instead of installing; otherwise the APK at
     * targetPath is installed directly.
     */
    private void installProcess() {
        if (Build.VERSION.SDK_INT >= 26) {
            //先获取是否有安装未知来源应用的权限
            boolean haveInstallPermission = mContext.getPackageManager().canRequestPackageInstalls();
            UniSdkUtils.d(TAG, "haveInstallPermission: " + haveInstallPermission);
            if (!haveInstallPermission) {//没有权限
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                        confirmDialog.show();
                    }
                });

            } else {  //有权限，开始安装应用程序
                installApk((Activity) mContext, targetPath);
            }
        } else {
            //无需检查权限，开始安装应用程序
            installApk((Activity) mContext, targetPath);
        }
    }


}
