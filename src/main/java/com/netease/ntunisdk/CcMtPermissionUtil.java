/*
 * Requests runtime permissions by sending a JSON command to the "netease_permission_kit" channel
 * through SdkMgr.ntExtendFunc, with prompt texts taken from SDK properties or app resources.
 * showDialog optionally shows a tips dialog first, using the SDK Alerter when that class loads and
 * a plain AlertDialog otherwise. handleRequestResult reads the kit's reply and reports whether
 * every permission was granted.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.view.Alerter;

import org.json.JSONException;
import org.json.JSONObject;

public class CcMtPermissionUtil {

    /**
     * Both flags are static, so the Alerter availability check runs once per process.
     */
    private static boolean sHasAlter;
    private static boolean sHasCheckAlter;

    /**
     * Permissions are joined with commas, so {"a","b"} gives "a,b" and an empty array gives "".
     * The tips title comes from the UNISDK_CCMT_PERMISSION_TIPS property, falling back to the
     * string resource.
     */
    public static void requestPermission( String requestChannel,Context context,int requestCode, String[] permissions) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("methodId","requestPermission");
        json.put("channel","netease_permission_kit");
        json.put("requestChannel",requestChannel);
        json.put("requestCode",requestCode);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            if (i == 0) {
                builder.append(permissions[i]);
            } else {
                builder.append(",");
                builder.append(permissions[i]);
            }
        }

        String title = SdkMgr.getInst().getPropStr("UNISDK_CCMT_PERMISSION_TIPS",getString(context,"unisdk_ccmt_permission_tips"));
        String positive = getString(context, android.R.string.ok);
        String negative = getString(context, android.R.string.cancel);
        String gotoSetting = getString(context,"unisdk_ccmt_permission_to_setting_ression");
        json.put("permissionName",builder.toString());
        json.put("positiveText",positive);
        json.put("negativeText",negative);
        json.put("firstText",title);
        json.put("isCallGame",true);
        json.put("shouldRetry",false);
        json.put("gotoSetting",true);

        json.put("gotoSettingReason",gotoSetting);

        SdkMgr.getInst().ntExtendFunc(json.toString());
    }

    public static void showDialog(Activity activity, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {

        // With the feature off, no dialog is shown: the positive listener is called at once with a
        // null dialog and 0, so the caller goes ahead with the request.
        boolean hasTips = SdkMgr.getInst().hasFeature("ENABLE_UNISDK_PERMISSION_TIPS");
        if (!hasTips) {
            positiveListener.onClick(null, 0);
            return;
        }

        showDialog(activity,
                SdkMgr.getInst().getPropStr("UNISDK_CCMT_PERMISSION_TIPS",getString(activity,"unisdk_ccmt_permission_tips")),
                getString(activity, android.R.string.ok),
                getString(activity, android.R.string.cancel),
                positiveListener,
                negativeListener);
    }

    private static void showDialog(Activity activity, String title, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {

        if (!sHasCheckAlter) {
            try {
                // Loading by name detects whether the Alerter class is present at runtime before
                // it is constructed below.
                Class.forName("com.netease.ntunisdk.base.view.Alerter");
                sHasAlter = true;
            } catch (Exception e) {
            }
            sHasCheckAlter = true;
        }

        if (sHasAlter) {
            new Alerter(activity).showDialog(null, title, positiveText, positiveListener,
                    negativeText, negativeListener, null);
        } else {
            // In this fallback the cancel text sits on the neutral button, not the negative one.
            new AlertDialog.Builder(activity)
                    .setMessage(title)
                    .setPositiveButton(positiveText, positiveListener)
                    .setNeutralButton(negativeText, negativeListener)
                    .create()
                    .show();
        }
    }

    private static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // getIdentifier returns 0 for an unknown name, so a missing resource yields "" instead of
        // throwing.
        if (id <= 0) {
            return "";
        }
        return getString(context, id);
    }

    private static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    private static String getString(Context context, int id) {
        return context.getString(id);
    }

    /**
     * Returns true only when respCode is 0 and every comma-separated code is 0: "0,0" gives true,
     * and "0,-1" gives false. A missing respCode defaults to -1, which gives false, and a
     * non-numeric code makes Integer.parseInt throw.
     */
    public static boolean handleRequestResult(JSONObject retJson){

        String permissionsList = retJson.optString("result");
        int respCode = retJson.optInt("respCode", -1);

        if (respCode == 0 && !TextUtils.isEmpty(permissionsList)) {
            String[] splitResult = permissionsList.split(",");
            if (splitResult.length > 0) {
                for (String permission : splitResult) {
                    int code = Integer.parseInt(permission);
                    if (code != 0) {
                        return false;
                    }
                }

                // 此时说明所有权限已经申请
                return true;
            }
        }

        return false;
    }
}
