/*
 * Answers "registerGameMode" and "getGameMode" with the mode and text from GameModeUtil. A
 * successful register turns on the enable flag. After that, each onResume pushes an unsolicited
 * getGameMode result.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.gamemode.GameModeUtil;

import org.json.JSONObject;

public class GameMode implements ExtendFuncManager.ExtendFuncInterface {
    private static final String[] METHODIS = {"registerGameMode", "getGameMode"};
    /**
     * True only after the last registerGameMode found a game mode; a later registration that finds
     * none turns the resume pushes off again.
     */
    private boolean enable = false;

    @Override
    public void onResume(SdkBase sdkBase, Context activity) {
        if (!enable) {
            return;
        }
        try {
            GameModeUtil.Unit unit = GameModeUtil.getGameMode(activity);
            if (null != unit) {
                JSONObject ret = new JSONObject();

                ret.putOpt("methodId", "getGameMode");
                ret.putOpt("mode", unit.mode);
                ret.putOpt("text", unit.text);

                ret.putOpt("respMsg", "success");
                ret.putOpt("respCode", 0);

                sdkBase.extendFuncCall(ret.toString());
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {

    }

    @Override
    public void extendFunc(String methodId, JSONObject param, SdkBase sdkBase, Context context) {

        GameModeUtil.Unit unit = GameModeUtil.getGameMode(context);
        try {

            if ("registerGameMode".equalsIgnoreCase(methodId)) {
                enable = null != unit;
                param.putOpt("result", enable);
                param.putOpt("respMsg", "success");
                param.putOpt("respCode", 0);
            } else if ("getGameMode".equalsIgnoreCase(methodId)) {
                if (null != unit) {
                    param.putOpt("mode", unit.mode);
                    param.putOpt("text", unit.text);

                    param.putOpt("respMsg", "success");
                    param.putOpt("respCode", 0);
                } else {
                    param.putOpt("mode", 0);
                    param.putOpt("text", "UNSUPPORTED");

                    param.putOpt("respMsg", "no game mode");
                    param.putOpt("respCode", 1000);
                }

            }
            sdkBase.extendFuncCall(param.toString());
        } catch (Exception e) {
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
