/*
 * Performs a silent Huawei ID sign-in that asks for the extra account scope and, on success,
 * merges the access token with data from an already fetched Player into Sdkhuawei login
 * properties. The Player comes from the caller, so it must be the player matching the account
 * being signed in. Success sets the session properties, clears any guest state and requests extra
 * player info; failure resets the common properties and reports a login error code.
 * getHuaweiIdAuthParams builds the same parameters for callers that need them separately.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetAgeService{
    private static final String TAG = "UniSDK huawei";
    private Context myCtx;
    private Sdkhuawei sdk;

    public GetAgeService(Context ctx, Sdkhuawei sdk)
    {
        myCtx = ctx;
        this.sdk = sdk;
    }

    public HuaweiIdAuthParams getHuaweiIdAuthParams()
    {
        // One extra scope is layered on the game's default auth parameters; setAccessToken asks
        // for an access token in the result.
        Scope bScope = new Scope("https://www.huawei.com/auth/account/birthday");

        List<Scope> scopeList = new ArrayList<Scope>();
        scopeList.add(bScope);
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
                .setScopeList(scopeList)
                .setAccessToken()
                .createParams();
        return authParams;
    }

    public void silentSignIn(final Player player)
    {
        Scope bScope = new Scope("https://www.huawei.com/auth/account/birthday");

        List<Scope> scopeList = new ArrayList<Scope>();
        scopeList.add(bScope);

        HuaweiIdAuthParams mHuaweiIdPrarams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
                .setScopeList(scopeList)
                .setAccessToken()
                .createParams();

        // silentSignIn returns a Task, so all work below runs later in the listeners, not before
        // this method returns.
        Task<AuthHuaweiId> task = HuaweiIdAuthManager.getService(myCtx, mHuaweiIdPrarams).silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                // Only the access token comes from the sign-in result; every other field is read
                // from the Player passed in.
                String accessToken = authHuaweiId.getAccessToken();
                String playername = player.getDisplayName();
                String unionId = player.getUnionId();
                String openId = player.getOpenId();

                UniSdkUtils.d(TAG, "accessToken:" + (accessToken != null ? "***" : "null"));
                UniSdkUtils.d(TAG, "displayName:"+playername);
                UniSdkUtils.d(TAG, "unionId:"+unionId);
                UniSdkUtils.d(TAG, "openId:"+openId);

                String token = player.getPlayerSign();
                String uuid = player.getPlayerId();
                String ts = player.getSignTs();
                int playerLevel = player.getLevel();

                UniSdkUtils.d(TAG, "token:" + (token != null ? "***" : "null"));
                UniSdkUtils.d(TAG, "uid:"+uuid);
                UniSdkUtils.d(TAG, "ts:"+ts);
                UniSdkUtils.d(TAG, "playerLevel:"+playerLevel);

                // Packs five fields, with the level converted to a string; any put failure is
                // ignored, leaving the object partly filled.
                JSONObject extra_data = new JSONObject();
                try {
                    extra_data.put("accessToken",accessToken);
                    extra_data.put("displayName",playername);
                    extra_data.put("unionId",unionId);
                    extra_data.put("openId",openId);
                    extra_data.put("playerLevel", String.valueOf(playerLevel));
                } catch (Exception e) {
                }

                String extra_data_str = extra_data.toString();
                // the extra data carries the access token, so only its size is logged
                UniSdkUtils.d(TAG, "extra_data length:" + extra_data_str.length());

                // UIN takes the player id and SESSION the player sign, which the login flow treats
                // as the token.
                sdk.setPropStr("UIN", uuid);
                sdk.setPropStr("SESSION", token);
                sdk.setPropStr("TIMESTAMP", ts);
                sdk.setPropStr("EXTRA_DATA", extra_data_str);
                sdk.setPropStr("HW_DISPLAY_NAME", playername);

                sdk.setJFSauth2("timestamp", ts, false);
                sdk.setJFSauth2("extra_data", extra_data_str, false);
                sdk.setJFPayMap2("pay_version", "2", false);

                // Login is marked successful before guest state is cleared, and the guest step is
                // skipped when guestService is null.
                sdk.setLoginStat(1);
                if (null != sdk.guestService) {
                    sdk.guestService.cancelGuestState();
                }
                sdk.aasService.getPlayerExtraInfo();

            }

        });
        task.addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {
                // API errors log their status code and report 1302; any other exception reports
                // 10, and both reset the common properties first.
                if (e instanceof ApiException) {
                    UniSdkUtils.d(TAG,"sign failed status:" + ((ApiException) e).getStatusCode());
                    sdk.resetCommonProp();
                    sdk.loginDone(1302);

                } else {
                    sdk.resetCommonProp();
                    sdk.loginDone(10);
                }
            }
        });
    }
}
