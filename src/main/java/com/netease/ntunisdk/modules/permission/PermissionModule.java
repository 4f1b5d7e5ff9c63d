/*
 * Handles requestPermission calls from the modules channel: it parses the JSON, finds which named
 * permissions are not granted yet, and either answers at once or prompts the activity. A prompted
 * request is kept in a map under a fresh request code. onRequestPermissionsResult, which the host
 * must forward, removes that entry and answers. answer builds the grant list by checking each
 * permission again, so the result reflects the current state rather than grantResults.
 */
package com.netease.ntunisdk.modules.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.base.BaseModules;
import com.netease.ntunisdk.modules.base.call.IModulesCall;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Module "permission", methodId requestPermission: asks the activity for the permissions of
 * permissionName (comma-joined) that are not granted yet, and answers the request's source through
 * the callbacks with the request plus respCode 0 and result, one grant code per permission in the
 * order asked ("0" granted, "-1" refused).
 */
public class PermissionModule extends BaseModules {
    public static final String NAME = "permission";
    private static final String TAG = "UniSDK permission";
    /**
     * Request codes count up from here, one per system prompt; a result is matched to its request
     * only by this exact code.
     */
    private static final int REQUEST_CODE_BASE = 0x5e00;

    /**
     * Shared between extendFunc and onRequestPermissionsResult; an entry lives from the prompt
     * until its result arrives.
     */
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<Integer, Pending>();
    /**
     * Only incremented inside synchronized(this).
     */
    private int nextRequestCode = REQUEST_CODE_BASE;

    private static class Pending {
        final String source;
        final JSONObject request;
        /**
         * The names as split from permissionName, untrimmed and including ones already granted, so
         * the answer has one code per name asked.
         */
        final String[] permissions;

        Pending(String source, JSONObject request, String[] permissions) {
            this.source = source;
            this.request = request;
            this.permissions = permissions;
        }
    }

    public PermissionModule(Context context, IModulesCall call) {
        super(context, call);
    }

    @Override
    public String getModuleName() {
        return NAME;
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public String extendFunc(String source, String token, String json, Object... args) {
        JSONObject request;
        try {
            request = new JSONObject(json);
        } catch (Exception e) {
            LogModule.e(TAG, "bad request: " + json);
            return "";
        }
        if (!"requestPermission".equals(request.optString("methodId"))) {
            LogModule.e(TAG, "unknown methodId " + request.optString("methodId"));
            return "";
        }
        // A missing or empty permissionName gives an empty array; "a, b" splits to "a" and " b",
        // and each part is trimmed before checking.
        String[] permissions = TextUtils.isEmpty(request.optString("permissionName"))
                ? new String[0] : request.optString("permissionName").split(",");
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission.trim()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission.trim());
            }
        }
        Pending req = new Pending(source, request, permissions);
        // With nothing to ask, or no activity to ask from, the answer comes at once from the
        // current grant state, so a non-Activity context reports refused permissions as -1.
        if (missing.isEmpty() || !(context instanceof Activity)) {
            answer(req);
            return "";
        }
        int requestCode;
        synchronized (this) {
            // Incremented under the lock so two requests never get the same code.
            requestCode = nextRequestCode++;
        }
        // Stored before requestPermissions so the result cannot arrive ahead of its entry.
        pending.put(requestCode, req);
        ((Activity) context).requestPermissions(missing.toArray(new String[0]), requestCode);
        return "";
    }

    /** The activity's answer to a request this module made. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // remove makes a repeated result for the same code a no-op, and codes this module did not
        // issue are ignored.
        Pending request = pending.remove(requestCode);
        if (request != null) {
            answer(request);
        }
    }

    private void answer(Pending request) {
        StringBuilder result = new StringBuilder();
        for (String permission : request.permissions) {
            // Grant state is read anew here; the system's permissions and grantResults arrays are
            // not used. E.g. permissionName "A,B" with only A granted gives result "0,-1".
            int grant = context.checkSelfPermission(permission.trim());
            // A comma comes before every code except the first.
            result.append(result.length() == 0 ? "" : ",").append(grant == PackageManager.PERMISSION_GRANTED ? 0 : -1);
        }
        try {
            // Copies the request through its string form so the stored JSON is left unchanged; the
            // answer repeats every request field and adds respCode, respMsg and result.
            JSONObject answer = new JSONObject(request.request.toString());
            answer.put("respCode", 0);
            answer.put("respMsg", "success");
            answer.put("result", result.toString());
            callback(request.source, answer.toString());
        } catch (Exception e) {
            // A failure is only logged, and the caller then gets no answer.
            LogModule.e(TAG, "answer: " + e);
        }
    }
}
