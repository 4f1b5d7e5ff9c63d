/*
 * Bridges JSON requests to the CpuCore singleton and returns results through callBack. extendFunc
 * parses methodId and picks one of three operations by substring match: reading all core
 * capacities, binding a thread named in the request, or binding a thread id, each to the listed
 * cpus. callBack wraps the method id, an int code and an optional JSON result into one message for
 * the SdkMgr instance's extendFuncCall. The login, logout and payment entry points are empty, and
 * uid and session come from the base props once logged in.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.cpucore.CpuCore;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkCpuCore extends SdkBase {
    private final static String VER = "1.0.0";
    private final static String TAG = "SdkCpuCore";
    private Context mContext = null;
    private final static String CHANNEL = "cpucore";

    /**
     * The stored context is checked in extendFunc, which drops every request while it is null.
     */
    public SdkCpuCore(Context ctx) {
        super(ctx);
        UniSdkUtils.i(TAG, "SDKCpuCore [SDKCpuCore] start");
        mContext = ctx;
        setPropInt("INNER_MODE_NO_PAY", 1);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
    }


    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public String getUniSDKVersion() {
        return VER;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getLoginUid() {
        // Returns an empty string before login and the "UIN" prop after.
        if (!hasLogin()) {
            return "";
        }
        return getPropStr("UIN");
    }

    @Override
    public String getLoginSession() {
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    @Override
    public void init(OnFinishInitListener onfinishinitlistener) {
        UniSdkUtils.i(TAG, "SDKCpuCore [init] start");

        onfinishinitlistener.finishInit(2);
    }

    @Override
    public void login() {

    }


    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    // 向sdk发送消息
    @Override
    public void extendFunc(String params) {

        UniSdkUtils.i(TAG, "ntExtendFunc..., param json:" + params);
        // Requests are ignored when there is no context, empty params, or no "methodId" key, and
        // no callback is sent for any of these.
        if (mContext == null) {
            UniSdkUtils.i(TAG, "SDKCpuCore Context is null");
            return;
        }



        if (TextUtils.isEmpty(params)) {
            UniSdkUtils.i(TAG, "SDKCpuCore params error");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject == null || !jsonObject.has("methodId")) {
                return;
            }

            String methodId = jsonObject.optString("methodId");
            UniSdkUtils.i(TAG, "SDKCpuCore methodId=" + methodId);
            if (!TextUtils.isEmpty(methodId)) {
                // contains() is used, so any id holding the name matches. The checks run in order,
                // so an id containing both "getBigCores" and a bind name goes to getBigCores.
                if (methodId.contains("getBigCores")) {
                    String cores = CpuCore.getInstance().getAllCpuCoreCapacity();

                    // The capacity string must parse as a JSON object; if it doesn't, the catch
                    // below logs it and no callback is sent.
                    JSONObject joCapacity = new JSONObject(cores);
                    callBack("getBigCores", 1, joCapacity);
                } else if (methodId.contains("bindThreadToBigCoresViaThreadName")) {
                    String threadName = jsonObject.optString("threadName");
                    // If "cpus" is absent, optJSONArray returns null and the length call throws
                    // into the catch; a non-integer element also throws there.
                    JSONArray jaCpus = jsonObject.optJSONArray("cpus");

                    int[] cpus = new int[jaCpus.length()];
                    for (int i = 0; i < jaCpus.length(); i++) {
                        cpus[i] = jaCpus.getInt(i);
                    }
                    // An empty thread name or an empty cpus array gets code 0 with no result.
                    if (TextUtils.isEmpty(threadName) || cpus == null || cpus.length <= 0) {
                        UniSdkUtils.w(TAG, "SDKCpuCore bindThreadToBigCoresViaThreadName params error");
                        callBack("bindThreadToBigCoresViaThreadName", 0, null);
                        return;
                    }

                    int result = CpuCore.getInstance().bindThreadToBigCoresViaThreadName(threadName, cpus);
                    callBack("bindThreadToBigCoresViaThreadName", result, null);
                } else if (methodId.contains("bindThreadToBigCoresViaTid")) {
                    // A missing tid reads as 0 and is passed to CpuCore as is.
                    int tid = jsonObject.optInt("tid");
                    JSONArray jaCpus = jsonObject.optJSONArray("cpus");

                    int[] cpus = new int[jaCpus.length()];
                    for (int i = 0; i < jaCpus.length(); i++) {
                        cpus[i] = jaCpus.getInt(i);
                    }
                    if (cpus == null || cpus.length <= 0) {
                        UniSdkUtils.w(TAG, "SDKCpuCore bindThreadToBigCoresViaTid params error");
                        callBack("bindThreadToBigCoresViaTid", 0, null);
                        return;
                    }

                    // CpuCore's own return value is forwarded as the callback code.
                    int result = CpuCore.getInstance().bindThreadToBigCoresViaTid(tid, cpus);
                    callBack("bindThreadToBigCoresViaTid", result, null);
                }
            }




        } catch (Exception e) {
            UniSdkUtils.i(TAG, "SDKCpuCore Exception=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Null results are allowed: org.json's put with null removes the key, so the bind callbacks
     * carry only methodId and code.
     */
    private void callBack(String methodId, int code, JSONObject result) {
        UniSdkUtils.i(TAG, "SDKCpuCore [callBack] start");
        if (TextUtils.isEmpty(methodId)) {
            UniSdkUtils.i(TAG, "SDKCpuCore [callBack] methodId is null");
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("methodId", methodId);
            json.put("code", code);
            json.put("result", result);
            ((SdkBase) SdkMgr.getInst()).extendFuncCall(json.toString());
        } catch (Exception e) {
            UniSdkUtils.i(TAG, "SDKCpuCore [callBack] Exception=" + e.toString());
            e.printStackTrace();
        }

    }


    private boolean checkCtx() {
        return myCtx != null && myCtx instanceof Activity;
    }
}
