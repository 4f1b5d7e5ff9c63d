/*
 * Configures a shared crash-reporting kit when the activity is created, and exposes thin wrappers
 * that forward reporting calls to that same singleton. onCreate reads the project, key, upload
 * address and engine version from resources, saved preferences or package info. It also resolves
 * the native library that receives native crash callbacks and registers three callbacks that
 * forward Java crashes, pre-upload events and kit events to native code. The remaining methods set
 * report parameters or post files and error text through the kit. postData, setSoVersion and
 * getSoVersion read m_activity, so they rely on onCreate having run first.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.callback.IPrePostCallBack;
import com.netease.androidcrashhandler.callback.NTEventOccurCallBack;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.netease.neox.crashhunter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PluginCrashHunter extends PluginBase {
    /**
     * Receives the kit's pre-post event after the native handler has run; the activity passed in
     * is the one stored by onCreate.
     */
    public interface IPrePostListener {
        void onPrePost(Activity activity, String uploadFileDir, boolean isLastTimeCrash);
    }

    @Override
    public String getName() {
        return "crashhunter";
    }

    public IPrePostListener getPrePostListener() {
        return m_prePost;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        m_activity = activity;

        // The kit is initialised before any parameter is set on it.
        final NTCrashHunterKit nt = NTCrashHunterKit.sharedKit();
        nt.init(activity);

        String project = activity.getString(R.string.nxcrashhunter_project);
        String key = activity.getString(R.string.nxcrashhunter_appkey);
        // Missing values are only logged; setup continues and the empty strings are still passed
        // to setParam.
        if (TextUtils.isEmpty(project) || TextUtils.isEmpty(key)) {
            Log.e("nxcrashhunter", "CrashHunter project or key not set!");
        }

        nt.setParam("project", project);
        nt.setParam("appkey", key);
        // res_version holds the literal "NULL" until setGameVersion replaces it.
        nt.setParam("res_version", "NULL");

        String upload_url = activity.getString(R.string.nxcrashhunter_upload_url);
        // A full http or https URL goes to setUrl and anything else, such as a bare host, goes to
        // setHost; an empty resource leaves the kit's own address untouched.
        if (upload_url.length() > 0) {
            if (upload_url.startsWith("http://") || upload_url.startsWith("https://")) {
                nt.setUrl(upload_url);
            } else {
                nt.setHost(upload_url);
            }
        }

        String callback_so_path = null;
        PackageInfo pkg = null;
        // API 33 added the PackageInfoFlags overload, and older releases use the int-flag form. If
        // the lookup fails, pkg stays null, which skips the manifest library lookup and can leave
        // the version as "NULL".
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                pkg = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                        PackageManager.PackageInfoFlags.of(PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA));
            } catch (PackageManager.NameNotFoundException e) {
                NXLog.logException(e);
            }
        } else {
            try {
                pkg = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                NXLog.logException(e);
            }
        }

        // Version priority is a value saved by setSoVersion, then the engine-version resource,
        // then the package versionName, then "NULL". For example, an empty preference, an empty
        // resource and versionName "1.2" give "1.2". getSoVersion reads m_activity, so the
        // assignment at the top of onCreate must come first.
        String version = getSoVersion();
        if (version.length() == 0) {
            version = activity.getString(R.string.nxcrashhunter_engine_version);
        }
        if (version.length() == 0) {
            if (pkg != null) {
                version = pkg.versionName;
            } else {
                version = "NULL";
            }
        }
        nt.setParam("engine_version", version);

        // A non-empty resource names the callback library directly and skips the manifest lookup.
        callback_so_path = activity.getString(R.string.nxcrashhunter_so);
        if (callback_so_path.length() == 0) {
            // Fall back to the native library declared for this activity in the manifest
            callback_so_path = null;
            // Manifest activities are matched by this activity's canonical class name, and only
            // the first match's lib_name meta-data is used.
            String self = activity.getClass().getCanonicalName();
            if (pkg != null) {
                for (ActivityInfo ai : pkg.activities) {
                    if (ai.name.equals(self)) {
                        Bundle metainfo = ai.metaData;
                        callback_so_path = metainfo != null ? metainfo.getString("android.app.lib_name", null) : null;
                        if (callback_so_path != null) {
                            // A bare library name such as "main" becomes "libmain.so"; a name
                            // already ending in ".so" is kept as is.
                            if (!callback_so_path.endsWith(".so")) {
                                callback_so_path = "lib" + callback_so_path + ".so";
                            }
                        }
                        break;
                    }
                }
            }
        }

        // When no library is resolved, the native callback parameters are never set and only an
        // error is logged.
        if (callback_so_path != null) {
            nt.setSoParam("callback_so_path", callback_so_path);
            // The kit calls this method inside the named library when a native crash occurs.
            nt.setSoParam("callback_method_name", "NativeOnNativeCrash");
            Log.i("nxcrashhunter", "Native so " + callback_so_path);
        } else {
            Log.e("nxcrashhunter", "Failed to resolve CALLBACK_SO_PATH");
        }

        nt.setJavaCrashCallBack(new JavaCrashCallBack() {
            @Override
            public void crashCallBack(Throwable e) {
                NativeOnJavaCrash();
            }
        });

        nt.setIPrePostCallBack(new IPrePostCallBack() {
            @Override
            public void prePostHandle() {
                // The directory and crash flag are read once, so the native handler and the Java
                // listener see the same values. Native code runs first, and the listener runs only
                // if one has been set.
                String uploadDir = nt.getUploadFileDir();
                boolean lastTimeCrash = nt.isLastTimeCrash();
                NativeOnPrePost(uploadDir, lastTimeCrash);
                if (m_prePost != null) {
                    m_prePost.onPrePost(m_activity, uploadDir, lastTimeCrash);
                }
            }
        });

        nt.setNTEventOccurCallBack(new NTEventOccurCallBack() {
            @Override
            public void onNTEventOccurCallBack(int eventType, String eventMsg) {
                NativeEventCallback(eventType, eventMsg);
            }
        });
        // When the delay-start resource is true, this class never calls startHuntingCrash on that
        // path.
        if (!activity.getResources().getBoolean(R.bool.nxcrashhunter_delay_start)){
            nt.startHuntingCrash();
        }
    }

    public void GameNoResponse(long timer, String msg) {
        NTCrashHunterKit.sharedKit().GameNotResponseInThread(timer, msg);
    }

    public void captureBacktrace() {
        NTCrashHunterKit.sharedKit().captureStackBackTrace();
    }

    public void ntExtendFunc(String name) {
        NTCrashHunterKit.sharedKit().ntExtendFunc(name);
    }

    /**
     * Returns null when engine_version is absent from the kit's parameter JSON, because the
     * JSONException is caught and ignored.
     */
    public String getEngineVersion() {
        String version = null;
        try {
            version = NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().getString("engine_version");
        } catch (org.json.JSONException e) {
        }
        return version;
    }

    /**
     * Looks up any key in the kit's current parameter JSON; a missing key yields null instead of
     * an exception.
     */
    public String getParam(String name) {
        String param = null;
        try {
            param = NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().getString(name);
        } catch (org.json.JSONException e) {
        }
        return param;
    }

    public String getKey() {
        return getParam("appkey");
    }

    public String getProject() {
        return getParam("project");
    }

    public String getUploadUrl(){
        return InitProxy.getInstance().getUploadUrl();
    }

    /**
     * Null or empty data is ignored. The bytes are written to "<name>.data" in the activity cache
     * directory, overwriting any earlier file with that name. The file is posted only if the write
     * succeeded; a failure is logged and nothing is sent.
     */
    public void postData(String name, byte[] data, String feature) {
        if (data == null || data.length == 0) {
            return;
        }
        boolean has_file = true;
        String file_name = String.format("%s.data", name);
        File file = new File(m_activity.getCacheDir(), file_name);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            NXLog.logException(e);
            has_file = false;
        }
        if (has_file) {
            NTAssociatedFile cur = NTCrashHunterKit.sharedKit().initWithFile(file_name, null, file.getAbsolutePath());
            NTCrashHunterKit.sharedKit().postFile(cur, null, feature);
        }
    }

    public void postFiles(String[] files, String feature) {
        postFilesWithFeature(files, feature, null);
    }

    /**
     * The first path becomes the main file and the rest are attached as supporting files, each
     * named by its last path component. When per-file features are given they must match the files
     * one to one, or the call is dropped. For example, three files with two features post nothing.
     */
    public void postFilesWithFeature(String[] files, String feature, String[] features) {
        if (files == null || files.length == 0) {
            return;
        }
        if (features != null && files.length != features.length) {
            Log.i("nxcrashhunter", "files size and features size not match ");
            return;
        }
        File file = new File(files[0]);
        NTAssociatedFile main = null;
        if (features != null) {
            main = NTCrashHunterKit.sharedKit().initWithFile(file.getName(), null, files[0], features[0]);
        } else {
            main = NTCrashHunterKit.sharedKit().initWithFile(file.getName(), null, files[0]);
        }

        ArrayList<NTAssociatedFile> support = null;
        if (files.length > 1) {
            // For a single file, support stays null and only the main file is posted.
            support = new ArrayList<NTAssociatedFile>(files.length - 1);
            for (int i = 1; i < files.length; i++) {
                file = new File(files[i]);
                NTAssociatedFile cur = null;
                if (features != null) {
                    cur = NTCrashHunterKit.sharedKit().initWithFile(file.getName(),
                            null,
                            files[i],
                            features[i]);
                } else {
                    cur = NTCrashHunterKit.sharedKit().initWithFile(file.getName(),
                            null,
                            files[i]);
                }
                support.add(cur);
            }
        }

        NTCrashHunterKit.sharedKit().postFile(main, support, feature);
    }

    /**
     * A null version becomes "unknown", unlike the "NULL" placeholder set in onCreate.
     */
    public void setGameVersion(String version) {
        if (version == null) {
            version = "unknown";
        }
        NTCrashHunterKit.sharedKit().setParam("res_version", version);
    }

    /**
     * Persists the version in the "crashhunter_config" preferences, so the next onCreate prefers
     * it over the resource and package version, and also updates the live engine_version
     * parameter. apply writes to disk asynchronously.
     */
    public void setSoVersion(String version) {
        Log.i("nxcrashhunter", "setSoVersion:" + version);
        SharedPreferences sp = m_activity.getSharedPreferences("crashhunter_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("so_version", version);
        editor.apply();
        setParam("engine_version", version);
    }

    /**
     * Returns "" when nothing was saved, which onCreate treats as unset.
     */
    public String getSoVersion() {
        SharedPreferences sp = m_activity.getSharedPreferences("crashhunter_config", Context.MODE_PRIVATE);
        return sp.getString("so_version", "");
    }

    /**
     * Each null argument is replaced by "NULL", so all four user parameters are always
     * overwritten.
     */
    public void postUserInfo(String uid, String urs, String username, String server_name) {
        if (uid == null) {
            uid = "NULL";
        }
        NTCrashHunterKit.sharedKit().setParam("uid", uid);
        if (urs == null) {
            urs = "NULL";
        }
        NTCrashHunterKit.sharedKit().setParam("urs", urs);
        if (username == null) {
            username = "NULL";
        }
        NTCrashHunterKit.sharedKit().setParam("username", username);
        if (server_name == null) {
            server_name = "NULL";
        }
        NTCrashHunterKit.sharedKit().setParam("server_name", server_name);
    }

    /**
     * The error text is passed as inline content with no file path and is posted as "<name>.other"
     * under feature "OTHER"; postScriptError does the same with ".script" and "SCRIPT_ERROR".
     */
    public void postOtherError(String name, String otherErrorString) {
        String file_name = String.format("%s.other", name);
        NTAssociatedFile cur = NTCrashHunterKit.sharedKit().initWithFile(file_name, otherErrorString, null);
        NTCrashHunterKit.sharedKit().postFile(cur, null, "OTHER");
    }

    public void postScriptError(String name, String scriptErrorString) {
        String file_name = String.format("%s.script", name);
        NTAssociatedFile cur = NTCrashHunterKit.sharedKit().initWithFile(file_name, scriptErrorString, null);
        NTCrashHunterKit.sharedKit().postFile(cur, null, "SCRIPT_ERROR");
    }

    public void setParam(String key, String value) {
        NTCrashHunterKit.sharedKit().setParam(key, value);
    }

    /**
     * A null branch is ignored, leaving any earlier branch in place.
     */
    public void setBranch(String branch) {
        if (branch != null) {
            NTCrashHunterKit.sharedKit().setBranch(branch);
        }
    }

    /**
     * Implemented in native code and invoked from the kit callbacks registered in onCreate.
     */
    private static native void NativeOnJavaCrash();

    private static native void NativeOnPrePost(String uploadDir, boolean isLastTimeCrash);

    private static native void NativeEventCallback(int eventType, String msg);

    /**
     * Returns this for chaining. It can be set before or after onCreate, because the pre-post
     * callback reads the field only when the event fires.
     */
    public PluginCrashHunter setPrePostListener(IPrePostListener listener) {
        m_prePost = listener;
        return this;
    }

    public boolean isLastTimeCrash() {
        return NTCrashHunterKit.sharedKit().isLastTimeCrash();
    }

    public boolean safelyBindCondition(String condition, String log) {
        return NTCrashHunterKit.sharedKit().safelyBindCondition(condition, log);
    }

    public boolean safelyUnbindCondition(String condition, String log) {
        return NTCrashHunterKit.sharedKit().safelyUnbindCondition(condition, log);
    }

    private IPrePostListener m_prePost = null;
    private Activity m_activity = null;
}
