/*
 * An Application subclass that builds SdkApplication hooks by class name from the packaged config
 * and forwards the Application's attach and onCreate to them, in config order. Hooks are created
 * only in attachBaseContext, so onCreate reaches only those built there. A class that cannot be
 * found or built is logged and skipped. readConfig is also the config reader that SdkMgr.init
 * uses.
 */
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Application of the SDK layer: creates the SdkApplication hooks listed under "applications"
 * in the packaged config (assets/ntunisdk_config) and forwards attachBaseContext and onCreate to them.
 */
public class ApplicationHandler extends Application {
    private static final String TAG = "UniSDK ApplicationHandler";
    /**
     * Filled once during attachBaseContext and then only read.
     */
    private final List<SdkApplication> sdkApplications = new ArrayList<SdkApplication>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        JSONArray names = readConfig(base).optJSONArray("applications");
        // A missing or non-array "applications" entry leaves the loop at once, with no hooks.
        for (int i = 0; names != null && i < names.length(); i++) {
            try {
                // Each named class needs a public constructor taking a Context and must extend
                // SdkApplication. Throwable is caught so that one bad entry, even a linkage error,
                // does not stop the rest.
                sdkApplications.add((SdkApplication) Class.forName(names.getString(i))
                        .getConstructor(Context.class).newInstance(base));
            } catch (Throwable e) {
                Log.e(TAG, "create " + names.optString(i) + " failed: " + e);
            }
        }
        // All hooks are built before any attach callback runs, so a hook's attach runs with every
        // other hook already created.
        for (SdkApplication app : sdkApplications) {
            app.handleOnApplicationAttachBaseContext(base, this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (SdkApplication app : sdkApplications) {
            // getBaseContext is the context attachBaseContext received, the same one the hooks got
            // at attach.
            app.handleOnApplicationOnCreate(getBaseContext(), this);
        }
    }

    /** The packaged config, assets/ntunisdk_config (or the older ntunisdk.cfg); empty when neither is there. */
    public static JSONObject readConfig(Context context) {
        // The first file that opens and parses wins. For example, if ntunisdk_config is missing or
        // is not a JSON object, ntunisdk.cfg is tried next.
        for (String name : new String[]{"ntunisdk_config", "ntunisdk.cfg"}) {
            try (InputStream is = context.getAssets().open(name)) {
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                return new JSONObject(new String(buffer, "UTF-8"));
            } catch (Exception e) {
                Log.i(TAG, "read " + name + " failed: " + e);
            }
        }
        // Never null, so callers can call optJSONArray or keys on the result directly.
        return new JSONObject();
    }
}
