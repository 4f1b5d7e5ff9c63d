/*
 * Tracks the device's Wi-Fi hotspot state with a broadcast receiver and answers "HotspotState"
 * queries from the last state seen. onResume registers one shared receiver instance, at most once
 * per process, on the application context. Broadcasts update a static hotspotState, so any
 * HotspotInfo object, including the one the manager creates by reflection, reports the same value.
 * Until a matching broadcast arrives, the answer is "unknown".
 */
package com.netease.ntunisdk.extend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class HotspotInfo extends BroadcastReceiver implements ExtendFuncManager.ExtendFuncInterface {

    private static final String TAG = "HotspotInfo";
    /**
     * Lazily created receiver that registerReceiver and unregisterReceiver both use; it is
     * separate from the instance the manager builds, so registration state lives in statics.
     */
    private static volatile HotspotInfo hotspotInfo;
    /**
     * Guards against registering twice. It is set before the registerReceiver call, so if that
     * call throws, later attempts are skipped.
     */
    private static volatile boolean isRegister;

    private static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String EXTRA_WIFI_AP_STATE = "wifi_state";

    private static final int WIFI_AP_STATE_ENABLED_CODE = 13;
    private static final int WIFI_AP_STATE_DISABLED_CODE = 11;
    private static final int WIFI_AP_STATE_UNKNOWN_CODE = 14;

    /**
     * Static and volatile so the broadcast thread's writes are visible to extendFunc callers on
     * other threads.
     */
    private static volatile HotspotState hotspotState = HotspotState.WIFI_AP_STATE_UNKNOWN;

    private static final String[] METHODIS = {"HotspotState"};


    @Override
    public void onResume(SdkBase sdkBase, Context activity) {
        registerReceiver(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {
    }

    /**
     * Double-checked locking on the class; the volatile field keeps a half-built instance from
     * being seen.
     */
    public static HotspotInfo getInstance() {
        if (hotspotInfo == null) {
            synchronized (HotspotInfo.class) {
                if (hotspotInfo == null) {
                    hotspotInfo = new HotspotInfo();
                }
            }
        }
        return hotspotInfo;
    }

    @Override
    public void extendFunc(String methodId, JSONObject param, SdkBase sdkBase, Context context){
        if ("HotspotState".equalsIgnoreCase(methodId)){
            try {


                UniSdkUtils.i(TAG, "extendFunc: " + param.toString());
                UniSdkUtils.i(TAG, "getHotspotState");

                JSONObject ret = new JSONObject();
                ret.putOpt("methodId", "HotspotState");
                ret.putOpt("state", hotspotState.code);
                ret.putOpt("state_desc", hotspotState.describe);
                ExtendCode.formatResult(ret, ExtendCode.SUCCESS);

                UniSdkUtils.i(TAG, "extendFuncCall: " + ret);
                sdkBase.extendFuncCall(ret.toString());
                UniSdkUtils.i(TAG, "extendFunc: " + param);

            }catch(Exception e){
                try{
                    JSONObject ret = new JSONObject();
                    ret.put("methodId", "HotspotState");
                    ExtendCode.formatResult(ret, ExtendCode.UNKNOWN_ERROR);
                    sdkBase.extendFuncCall(ret.toString());
                }catch(Exception e2){

                }
                    UniSdkUtils.d(TAG, "Exception: "+e.getMessage());
            }
        }
    }

    @Override
    public void extendFunc(String methodId, JSONObject param, SdkBase sdkBase, Context context, Object... varArgs) {
    }

    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }


    /**
     * Pairs each broadcast state code with the text sent as "state_desc".
     */
    private enum HotspotState {
        WIFI_AP_STATE_DISABLED(WIFI_AP_STATE_DISABLED_CODE,"close"),//关闭
        WIFI_AP_STATE_ENABLED(WIFI_AP_STATE_ENABLED_CODE,"open"),//开启
        WIFI_AP_STATE_UNKNOWN(WIFI_AP_STATE_UNKNOWN_CODE,"unknown");//未知状态
        public int code;
        public String describe;

        HotspotState(int code, String describe) {
            this.code = code;
            this.describe = describe;
        }
    }

    /**
     * Uses the application context so the registration is not tied to the calling Activity's
     * lifetime.
     */
    public void registerReceiver(Context mContext) {
        try {
            HotspotInfo receiver = HotspotInfo.getInstance();
            UniSdkUtils.d(TAG, "start register hotpointReceiver");

            if (!isRegister) {
                isRegister = true;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WIFI_AP_STATE_CHANGED_ACTION);
                intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                mContext.getApplicationContext().registerReceiver(receiver, intentFilter);
                UniSdkUtils.d(TAG, "register hotpointReceiver success");
            } else {
                UniSdkUtils.d(TAG, "hotpointReceiver already registered");
            }

        } catch (Exception e) {
            UniSdkUtils.d(TAG, "register hotpointReceiver throw Exception: " + e.getMessage());
        }
    }



    /**
     * Must receive a context from the same application used to register, since both go through
     * getApplicationContext.
     */
    public void unregisterReceiver(Context mContext) {
        try {
            HotspotInfo receiver = HotspotInfo.getInstance();
            UniSdkUtils.d(TAG, "start unregister hotpointReceiver");

            if (isRegister) {
                isRegister = false;
                mContext.getApplicationContext().unregisterReceiver(receiver);
                UniSdkUtils.d(TAG, "unregister hotpointReceiver success");
            } else {
                UniSdkUtils.d(TAG, "hotpointReceiver already unregistered");
            }

        } catch (Exception e) {
            UniSdkUtils.d(TAG, "unregister hotpointReceiver throw Exception: " + e.getMessage());
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();

            if (WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(EXTRA_WIFI_AP_STATE, 0);
                UniSdkUtils.i(TAG, "state= " + state);
                if (state == WIFI_AP_STATE_ENABLED_CODE) {
                    hotspotState = HotspotState.WIFI_AP_STATE_ENABLED;
                    UniSdkUtils.i(TAG, "open");
                } else if (state == WIFI_AP_STATE_DISABLED_CODE) {
                    hotspotState = HotspotState.WIFI_AP_STATE_DISABLED;
                    UniSdkUtils.i(TAG, "close");
                }
            }

        } catch (Exception e) {
            UniSdkUtils.d(TAG, "onReceive throw: " + e.getMessage());
        }
    }

}
