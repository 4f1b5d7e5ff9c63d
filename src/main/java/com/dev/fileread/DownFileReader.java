/*
 * Copies the bundled "orbit" asset text files into the app's external files directory on a
 * background worker. It then lets the user pick one through nested dialogs and turns its contents
 * into download jobs. copy handles the top-level asset files and then calls copyTypes for a fixed
 * set of subfolders. Both skip files that already exist with more than two bytes. show lists
 * entries and recurses into folders on tap, and parseTxtAndDo rewrites path placeholders before
 * sending each job either to the SDK download instance or to DownloadManager with the given
 * callback.
 */
package com.dev.fileread;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.widget.Toast;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.thread.Worker;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownFileReader {

    /**
     * Names of asset subfolders under "orbit". copy skips entries with these names, and copyTypes
     * walks exactly these as directories.
     */
    private static final HashSet<String> folderSet = new HashSet<>();
    static {
        folderSet.add("other");
        folderSet.add("list");
        folderSet.add("patch");
        folderSet.add("options");
        folderSet.add("append");
        folderSet.add("special");
        folderSet.add("series");
    }

    /**
     * The top-level copy is posted to the worker and copyTypes is called right away, posting its
     * own task, so the two tasks are queued one after the other.
     */
    public static void copy(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                File root = context.getExternalFilesDir(null);
                File orbit = new File(root, "orbit");
                if (!orbit.exists()) {
                    orbit.mkdir();
                }
                try {
                    AssetManager assets = context.getAssets();
                    String[] orbitdirs = assets.list("orbit");
                    for (String dname: orbitdirs) {
                        if (folderSet.contains(dname)) {
                            continue;
                        }
                        File f = new File(orbit, dname);
                        // A file longer than two bytes counts as already copied, so files changed
                        // on the device are kept. A missing file or one of 0 to 2 bytes is
                        // overwritten from the asset.
                        if (f.exists() && f.length() > 2) {
                            continue;
                        }
                        // Lines are rewritten with '\n' after each one, so original line endings
                        // become '\n' and a last line without a newline gains one.
                        FileWriter fw = new FileWriter(f);
                        BufferedReader br = new BufferedReader(new InputStreamReader(assets.open("orbit/" +dname)));
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            fw.write(line);
                            fw.append('\n');
                        }
                        br.close();
                        fw.close();
                    }
                } catch (Exception e) {
                    // Any failure ends the whole loop, so assets after the failing one are not
                    // copied in this run.
                    e.printStackTrace();
                }
            }
        };
        Worker.getWorkerInstance().post(runnable);
        copyTypes(context);
    }

    public static void copyTypes(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                File dest = new File(context.getExternalFilesDir(null), "orbit");
                if (!dest.exists()) {
                    dest.mkdir();
                }
                for (String dname: folderSet) {
                    File orbit2 = new File(dest, dname);
                    if (!orbit2.exists()) {
                        orbit2.mkdir();
                    }
                    try {
                        AssetManager assets = context.getAssets();
                        String[] orbitdirs = assets.list("orbit/"+dname);
                        for (String name: orbitdirs) {
                            File f = new File(orbit2, name);
                            // Same rule as in copy: only missing files or files of at most two
                            // bytes are written again from the asset.
                            if (!f.exists() || f.length() <= 2) {
                                FileWriter fw = new FileWriter(f);
                                BufferedReader br = new BufferedReader(new InputStreamReader(assets.open("orbit/" + dname + "/" + name)));
                                String line = null;
                                while ((line = br.readLine()) != null) {
                                    fw.write(line);
                                    fw.append('\n');
                                }
                                br.close();
                                fw.close();
                            }
                        }
                    } catch (Exception e) {
                        // The catch sits inside the folder loop, so a failure abandons only the
                        // rest of the current folder and the next folder is still processed.
                        e.printStackTrace();
                    }
                }
            }
        };
        Worker.getWorkerInstance().post(runnable);
    }

    /**
     * Returns null when the directory is missing. Otherwise it keeps files whose names start with
     * "downfile" and hold more than two bytes, plus every subdirectory whatever its name.
     */
    private static File[] getCaseFiles(File f) {
        if (!f.exists()) {
            return null;
        }
        return f.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                File cf = new File(dir, name);
                if (name.startsWith("downfile") && (cf.isFile() && cf.length() > 2)) {
                    return true;
                } else if (cf.isDirectory()) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private static void parseTxtAndDo(final Context context, final File f, final DownloadJobCallback callback) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    String tempPkgName = context.getPackageName();
                    String tempPrePath = context.getExternalFilesDir(null).getPath();

                    // Job files may hold absolute paths in either the /sdcard or the
                    // /storage/emulated/0 form. Both are replaced with this device's real external
                    // files path, and "[PACKAGE]" becomes the package name.
                    String sd = "/sdcard/Android/data/" + tempPkgName + "/files";
                    String sdActual = tempPrePath;
                    String def = "/storage/emulated/0/Android/data/" + tempPkgName + "/files";

                    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        line = line.replace("[PACKAGE]", tempPkgName);
                        line = line.replace(sd, sdActual);
                        line = line.replace(def, sdActual);
                        // Lines are joined with no separator, so the whole file becomes one string
                        // before it is trimmed and parsed.
                        sb.append(line);
                    }
                    br.close();
                    line = sb.toString().trim();
                    // Text wrapped in square brackets is parsed as an array and each element is
                    // sent on its own; for example "[{...},{...}]" produces two dispatch calls.
                    // Any other text is sent as a single job string.
                    if (line.startsWith("[") && line.endsWith("]")) {
                        JSONArray jArr = new JSONArray(line);
                        for (int i = 0; i != jArr.length(); ++i) {
                            JSONObject jobj = jArr.optJSONObject(i);
                            String job = jobj.toString();
                            // With no callback, jobs go to the SDK's download instance through
                            // extendFunc; otherwise DownloadManager.process receives the job and
                            // the callback.
                            if (callback == null) {
                                SdkMgr.getDLInst().extendFunc(job);
                            } else {
                                DownloadManager.process(job, callback);
                            }
                        }
                    } else {
                        if (callback == null) {
                            SdkMgr.getDLInst().extendFunc(line);
                        } else {
                            DownloadManager.process(line, callback);
                        }
                    }
                } catch (Throwable e) {
                    // Malformed JSON or read errors are only printed. Jobs dispatched earlier from
                    // the same array are not undone.
                    e.printStackTrace();
                }
            }
        };
        Worker.getWorkerInstance().post(run);
    }

    public static void show(final Context context, final DownloadJobCallback callback) {
        // Browsing starts at the orbit directory that copy and copyTypes fill.
        File tempFileDir = new File(context.getExternalFilesDir(null), "orbit");
        show(context, tempFileDir, callback);
    }

    public static void show(final Context context, final File tempFileDir, final DownloadJobCallback callback) {
        final File[] cfs = getCaseFiles(tempFileDir);
        if (cfs == null || cfs.length == 0) {
            // Shown when the directory is missing, or when it has no matching files and no
            // subfolders.
            Toast.makeText(context, "no download txt found", Toast.LENGTH_SHORT).show();
        } else {
            String[] strCfs = new String[cfs.length];
            for (int i = 0;i != strCfs.length;++i) {
                strCfs[i] = cfs[i].getName();
                if (cfs[i].isDirectory()) {
                    // Brackets mark folders in the list so they can be told apart from job files.
                    strCfs[i] = "[" + strCfs[i] + "]";
                }
            }
            Worker.getMainInstance().post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = new AlertDialog.Builder(context).setItems(strCfs, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (cfs[which].isDirectory()) {
                                // Tapping a folder calls show again with that folder as the root,
                                // which opens a new dialog for its contents.
                                show(context, cfs[which], callback);
                            } else {
                                // DownloadManager.init runs before every parse. The chosen file is
                                // rebuilt from the current directory and its name, which gives the
                                // same path as the listed entry.
                                DownloadManager.init(context, true);
                                File good = new File(tempFileDir, cfs[which].getName());
                                parseTxtAndDo(context, good, callback);
                            }

                        }
                    }).create();
                    dialog.show();
                }
            });
        }

    }
}
