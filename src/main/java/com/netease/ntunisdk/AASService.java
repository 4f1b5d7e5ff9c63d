/*
 * Fetches the signed-in player's adult status from the Huawei PlayersClient during login, caches
 * it per player id in SharedPreferences, and reports it to the SDK as a realname JSON before
 * completing login. setPlayersClient must run before setGameTrialProcess or getPlayerExtraInfo can
 * do anything. mIsAdult is the state shared by the success and failure callbacks, the cache load
 * and save, and resetAASInfo. Each outcome of getPlayerExtraInfo ends in loginDone(0): fresh data
 * is saved, a null result or an ordinary failure falls back to the cached value, and an overseas
 * error code reports realname_type 2 with an oversea flag.
 */
package com.netease.ntunisdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/**
 * 防沉迷工具
 *
 */

public class AASService {

    private Sdkhuawei sdk;
    private Context myCtx;
    //是否是成年人
    private boolean mIsAdult;
    /**
     * Assigned only through setPlayersClient; getPlayerExtraInfo does nothing while it is null.
     */
    private PlayersClient playersClient;
    private String transactionId;
    private long transactionIdTime;
    private BroadcastReceiver shutdownBroadcastReceiver;

    private static final String TAG = "UniSDK huawei";


    public AASService(Context context, Sdkhuawei sdk) {
        myCtx = context;
        this.sdk = sdk;
    }

    public void setPlayersClient(PlayersClient playersClient) {
        this.playersClient = playersClient;
    }

    /**
     * 注册实名检查与试玩超时回调
     *
     */
    public void setGameTrialProcess() {
        // setPlayersClient must have been called first, because playersClient is dereferenced here
        // without a null check.
        playersClient.setGameTrialProcess(new GameTrialProcess() {
            @Override
            public void onCheckRealNameResult(boolean hasRealName) {
                // Whatever hasRealName is, the handler clears the common properties and reports
                // logout with code 0, sending the user back to the login flow.
                UniSdkUtils.d(TAG, "onCheckRealNameResult,hasRealName = " + hasRealName);
                //注销到注册界面
                sdk.resetCommonProp();
                sdk.logoutDone(0);
            }

            @Override
            public void onTrialTimeout() {
                UniSdkUtils.d(TAG, "onTrialTimeout");
            }
        });
    }



    /**
     * 7002 counts as overseas only while the network is available, so a 7002 raised offline takes
     * the cached-value path instead; 7006 counts regardless of network state.
     */
    private boolean isOverseaUser(Exception e) {
        if ((checkErrorCode(e, "7002") && UniSdkUtils.isNetworkAvailable(myCtx))
                || checkErrorCode(e, "7006")) {
            return true;
        }
        return false;
    }

    /**
     * Matches either an ApiException status code equal to the number or any message that contains
     * the digits as a substring, so a plain Exception whose message includes "7006" also matches.
     */
    private boolean checkErrorCode(Exception e, String errorCode) {
        if (e == null) {
            return false;
        }

        if (e instanceof ApiException) {
            ApiException apiE = (ApiException) e;
            if (apiE.getStatusCode() == Integer.parseInt(errorCode)) {
                return true;
            }
        }

        if (e.getMessage() != null && e.getMessage().trim().contains(errorCode)) {
            return true;
        }

        return false;
    }

    public void getPlayerExtraInfo() {
        if (playersClient != null) {
            UniSdkUtils.d(TAG, "Call getPlayerExtraInfo");
            playersClient.getPlayerExtraInfo(transactionId)
                    .addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
                        @Override
                        public void onSuccess(PlayerExtraInfo playerExtraInfo) {
                            UniSdkUtils.d(TAG, "getPlayerExtraInfo onSuccess");
                            if(playerExtraInfo!=null){
                                //更新记录信息
                                mIsAdult = playerExtraInfo.getIsAdult();
                                UniSdkUtils.d(TAG, "getPlayerExtraInfo,isAdult = " + mIsAdult);
                                // Persisting the fresh value lets a later null result or failure
                                // restore it through resumePlayerExtraInfo.
                                savePlayerExtraInfo();
                            } else {
                                //回调为空，使用缓存实名信息
                                sdk.saveLoginClientLog("hw_login_success", "getPlayerExtraInfo", "onSuccess_extra_null", null, 0, 0);
                                // If nothing is cached for this UIN, mIsAdult keeps its current
                                // value, which is false after resetAASInfo.
                                resumePlayerExtraInfo();
                                // Rebuilding an entity from mIsAdult makes getRealnameJson emit 0
                                // or 1 rather than the default 2.
                                playerExtraInfo = newLastPlayerExtraInfo();
                            }

                            String realnamejson = getRealnameJson(playerExtraInfo, false);
                            // The same JSON goes both to the auth payload and to the HW_REALNAME
                            // property.
                            sdk.setJFSauth2("realname", realnamejson, false);
                            sdk.setPropStr("HW_REALNAME", realnamejson);
                            sdk.loginDone(0);
                            sdk.saveLoginClientLog("hw_login_success", "playerTask.onSuccess", "loginDone", null, 0, 0);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            HuaweiSDKUtil.printException("getPlayerExtraInfo", e);
                            sdk.saveLoginClientLog(null, "getPlayerExtraInfo", "onFailure", HuaweiSDKUtil.getApiMsg(e), HuaweiSDKUtil.getApiStatusCode(e), 10);

                            // A null entity gives realname_type 2, so the result is
                            // {"realname_type":2,"oversea":true}.
                            if (isOverseaUser(e)) {
                                String realnamejson = getRealnameJson(null, true);
                                sdk.setJFSauth2("realname", realnamejson, false);
                                sdk.setPropStr("HW_REALNAME", realnamejson);
                                sdk.loginDone(0);
                            } else {
                                resumePlayerExtraInfo();
                                PlayerExtraInfo playerExtraInfo = newLastPlayerExtraInfo();
                                String realnamejson = getRealnameJson(playerExtraInfo, false);
                                sdk.setJFSauth2("realname", realnamejson, false);
                                sdk.setPropStr("HW_REALNAME", realnamejson);
                                sdk.loginDone(0);
                            }

                        }
                    });
        }

    }


    /**
     * Maps adult to 0, minor to 1 and a null entity to 2. For example, an entity with isAdult
     * false and isOversea false gives {"realname_type":1}.
     */
    private String getRealnameJson(PlayerExtraInfo entityData, boolean isOversea) {
        int realnameType = 2; //默认值
        if (entityData != null) {
            realnameType = entityData.getIsAdult() ? 0 : 1;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("realname_type", realnameType);
            if (isOversea) {
                json.put("oversea", true);
            }
        } catch (Exception e) {

        }

        UniSdkUtils.d(TAG, "getRealnameJson : " + json.toString());
        return json.toString();
    }

    /**
     * Builds a PlayerExtraInfo from JSON holding the UIN property as playerId and the current
     * mIsAdult.
     */
    private PlayerExtraInfo newLastPlayerExtraInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("playerId", sdk.getPropStr("UIN"));
            json.put("isAdult", mIsAdult);
        } catch (Exception e) {

        }

        UniSdkUtils.d(TAG, "newPlayerExtraInfo : " + json.toString());
        return new PlayerExtraInfo(json.toString());
    }

    /**
     * Reads the "PlayerExtraInfo" preferences file keyed by the UIN property. An empty UIN or a
     * missing entry leaves mIsAdult unchanged. A stored "true" gives true, and any other text
     * gives false.
     */
    private void resumePlayerExtraInfo() {
        String playerId = sdk.getPropStr("UIN");
        if (!TextUtils.isEmpty(playerId)) {
            SharedPreferences prefs = myCtx.getSharedPreferences("PlayerExtraInfo", Context.MODE_PRIVATE);
            String lastIsAdult = prefs.getString(playerId, "");

            if (!TextUtils.isEmpty(lastIsAdult)) {
                mIsAdult = Boolean.parseBoolean(lastIsAdult);
            }
        }
    }

    /**
     * Stores mIsAdult as the string "true" or "false" under the UIN, using commit so the write
     * finishes before the callback continues.
     */
    private void savePlayerExtraInfo() {
        String playerId = sdk.getPropStr("UIN");
        if (!TextUtils.isEmpty(playerId)) {
            UniSdkUtils.d(TAG, "savePlayerExtraInfo : " + mIsAdult);
            SharedPreferences prefs = myCtx.getSharedPreferences("PlayerExtraInfo", Context.MODE_PRIVATE);

            prefs.edit()
                    .putString(playerId, mIsAdult + "")
                    .commit();
        }
    }

    /**
     * The false set here becomes the fallback when no cached value exists for the next player.
     */
    public void resetAASInfo() {
        mIsAdult = false;
    }


}
