/*
 * Keeps a per-device serial number in the static field SN, shared with GetSN. Init loads it on a
 * background thread from two stores: a Base64-wrapped JSON file on external storage and shared
 * preferences through SPUtils. The file is the primary source, preferences the fallback, and a new
 * random value is generated only when both are empty. In normal flow the chosen value is written
 * back to whichever store lacked it, so both end up matching. The background task initialises
 * SPUtils before the serial lookup, because SPUtils silently returns empty defaults until then.
 */
package tv.danmaku.cc.media.player.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class SNUtils {

    private static final String EXT_KV_FILE = "/.cc_external_kv";
    public static final String HEAD_DIRECTORY = "/ccvoice";
    private static final String TAG = "SNUtils";
    private static final String DEVICE_SN = "device_sn";
    /**
     * Empty until loadAndWriteSNAsync fills it; read by GetSN.
     */
    private static String SN = "";

    /**
     * Returns "-2" while the serial has not been loaded or generation produced nothing.
     */
    static public String GetSN() {
        return SN.isEmpty() ? "-2" : SN;
    }

    /**
     * From the main thread the work goes to an AsyncTask. From any other thread doInBackground
     * runs right here and blocks the caller until loading and storing finish.
     */
    static public void Init(Context ctx) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new GetUtilTask().execute(new Context[]{ctx});
        } else {
            new GetUtilTask().doInBackground(ctx);
        }
    }

    /**
     * Returns an empty string for a null or missing file, which the callers treat the same as an
     * empty file.
     */
    private static String file2String(File file) throws IOException {
        if (file != null && file.exists()) {
            return inputStream2String(new FileInputStream(file));
        }
        return "";
    }

    /**
     * Removing the dashes from a random UUID leaves 32 hex characters. The first 15 follow a
     * literal "3", giving a 16-character serial that always starts with 3.
     */
    private static String genSN() {
        try {
            return String.format(Locale.US, "3%s", UUID.randomUUID().toString().replace("-", "").substring(0, 15));
        } catch (Throwable e) {
            Log.e(TAG, "gen sn exception " + e.toString());
            return "";
        }
    }

    private static String getSaveFilePath() {
        return String.format("%s%s%s", Environment.getExternalStorageDirectory().getAbsolutePath(), "/ccvoice", EXT_KV_FILE);
    }

    /**
     * Reads in 1024-char chunks using the platform default charset and closes all three layers. A
     * null stream yields an empty string.
     */
    private static String inputStream2String(InputStream stream) throws IOException {
        if (stream != null) {
            StringBuilder stringBuilder = new StringBuilder();
            InputStreamReader tmpInputStreamReader = new InputStreamReader(stream);
            BufferedReader bufferedReader = new BufferedReader(tmpInputStreamReader);
            char[] chars = new char[1024];
            while (true) {
                int len = bufferedReader.read(chars);
                if (-1 == len) {
                    break;
                }
                stringBuilder.append(chars, 0, len);
            }
            bufferedReader.close();
            tmpInputStreamReader.close();
            stream.close();
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * Does nothing once SN is set, so repeated Init calls reuse the first result.
     */
    private static void loadAndWriteSNAsync() {
        if (SN == null || SN.isEmpty()) {
            String now = loadSNFromFile();
            Log.i(TAG, "load " + now);

            // When the file holds nothing, preferences are consulted next. A value found there is
            // copied back into the file.
            if (now == null || now.isEmpty()) {
                try {
                    now = SPUtils.getSwitcherValueString(SPUtils.SP_KEY_SN);
                } catch (Throwable e) {
                    Log.e(TAG, "get sn from switch " + e.toString());
                    now = null;
                }
                // Both stores are empty here, so a fresh serial is generated and written to
                // preferences and the file.
                if (now == null || now.isEmpty()) {
                    SN = genSN();
                    try {
                        Log.i(TAG, "gen " + SN);
                        SPUtils.setSwicherString(SPUtils.SP_KEY_SN, SN);
                        storeSNToFile(SN);
                    } catch (Throwable e) {
                        Log.e(TAG, "set switch " + e.toString());
                    }
                } else {
                    storeSNToFile(now);
                    SN = now;
                }
                return;
            }
            // With the one-argument getter, a missing preference comes back as an empty string
            // rather than null. That differs from the file value, so preferences are overwritten
            // to match the file.
            try {
                SN = now;
                String spSN = SPUtils.getSwitcherValueString(SPUtils.SP_KEY_SN);
                if (spSN != null && !now.equals(spSN)) {
                    Log.i(TAG, "st sp " + now);
                    SPUtils.setSwicherString(SPUtils.SP_KEY_SN, now);
                }
            } catch (Throwable e1) {
                Log.e(TAG, "get sn from file " + e1.toString());
            }
        }
    }

    /**
     * Returns the device_sn entry when the file parses as Base64-wrapped JSON. It yields "-2" if
     * that entry is not a string-convertible value, and null when the file is missing, empty,
     * unreadable or lacks the key.
     */
    private static String loadSNFromFile() {
        try {
            File file = new File(getSaveFilePath());
            if (file.exists()) {
                String base64Str = file2String(file);
                if (!(base64Str == null || base64Str.isEmpty())) {
                    JSONObject jsonObject = new JSONObject(new String(Base64.decode(base64Str)));
                    if (jsonObject.has(DEVICE_SN)) {
                        return jsonObject.optString(DEVICE_SN, "-2");
                    }
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, e.toString());
        }
        return null;
    }

    /**
     * Creates the directory and file when needed and replaces any earlier content, since the
     * writer opens with append false. Exceptions are logged and not thrown.
     */
    private static void saveFile(String saveDir, String fileName, String base64Content) {
        String content = base64Content;
        File file = null;
        FileWriter fr = null;
        BufferedWriter bw = null;
        String filePath = "";
        try {
            filePath = String.format("%s/%s", new Object[]{saveDir, fileName});
            File dir = new File(saveDir);
            file = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            try {
                fr = new FileWriter(file, false);
                bw = new BufferedWriter(fr);
                bw.write(content);
                bw.flush();
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    bw.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e3) {
                Log.w(TAG, "write content to file \"" + filePath + "\" exception ", e3);
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException closeEx) {
                        closeEx.printStackTrace();
                    }
                }
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException closeEx) {
                        closeEx.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException closeEx) {
                        closeEx.printStackTrace();
                    }
                }
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException closeEx) {
                        closeEx.printStackTrace();
                    }
                }
                throw th;
            }
        } catch (Exception e4) {
            Log.w(TAG, "save file \"" + filePath + "\" exception ", e4);
        }
    }

    /**
     * Re-reads the existing JSON so other keys in the file survive, replaces only device_sn, and
     * writes the object back Base64-encoded. It always returns null; failures are only logged.
     */
    private static String storeSNToFile(String now) {
        try {
            File file = new File(getSaveFilePath());
            JSONObject jsonObject = null;
            if (file.exists()) {
                String base64Str = file2String(file);
                if (!(base64Str == null || base64Str.isEmpty())) {
                    jsonObject = new JSONObject(new String(Base64.decode(base64Str)));
                }
            }
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            jsonObject.put(DEVICE_SN, now);
            Log.i(TAG, "store " + now);
            saveFile(Environment.getExternalStorageDirectory().getAbsolutePath() + HEAD_DIRECTORY, EXT_KV_FILE, Base64.encode(jsonObject.toString()));
        } catch (Throwable e) {
            Log.w(TAG, e.toString());
        }
        return null;
    }

    /**
     * Runs the whole serial lookup plus the UniSDKDeviceIDUtils setup for the given context.
     */
    static public class GetUtilTask extends AsyncTask<Context, Void, Void> {
        @Override
        protected Void doInBackground(Context... params) {
            if (!(params == null || params[0] == null)) {
                try {
                    // Must come first: without it every SPUtils read returns empty and every write
                    // is skipped, so loadAndWriteSNAsync would see no stored serial.
                    SPUtils.Init(params[0]);
                    loadAndWriteSNAsync();
                    UniSDKDeviceIDUtils.InitUnisdkDeviceId(params[0]);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
