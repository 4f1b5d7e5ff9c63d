/*
 * Answers "gameContextInfo" by adding the app channel, game ID and full user name read from SdkMgr
 * properties to the caller's param object. It then sends that object back natively, to the web
 * view, or both, depending on param's "callback_mode".
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class GameExtraInfo implements ExtendFuncManager.ExtendFuncInterface{

    private static final String TAG = "GameExtraInfo";
    private static final String[] METHODIS = {"gameContextInfo"};

    @Override
    public void onResume(SdkBase sdkBase, Context activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {
    }

    @Override
    public void extendFunc(String methodId, JSONObject param, SdkBase sdkBase, Context context){
        try{
            String callbackMode = param.optString("callback_mode");
            param.put("app_channel", SdkMgr.getInst().getPropStr( "APP_CHANNEL"));
            param.put("game_id", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            param.put("user_name", SdkMgr.getInst().getPropStr("FULL_UIN"));
            param.put("executed_methodId", "gameContextInfo");
            
            UniSdkUtils.i(TAG, "callback_mode: " + callbackMode);
            UniSdkUtils.i(TAG, "app_channel:  " + SdkMgr.getInst().getPropStr("APP_CHANNEL"));
            UniSdkUtils.i(TAG, "game_id: " + SdkMgr.getInst().getPropStr("JF_GAMEID"));
            UniSdkUtils.i(TAG, "user_name: " + SdkMgr.getInst().getPropStr("FULL_UIN"));
            if (TextUtils.isEmpty(callbackMode) || callbackMode.contains("native")) {
                sdkBase.extendFuncCall(param.toString());
            }
            if (!TextUtils.isEmpty(callbackMode) && callbackMode.contains("web")) {
                param.put("methodId", "NGWebViewCallbackToWeb");
                SdkMgr.getInst().ntExtendFunc(param.toString());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void extendFunc(String methodId, JSONObject param, SdkBase sdkBase, Context context, Object... varArgs) {
    }

    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }


}
