/*
 * Runs guest login through anonymous AGConnect auth and the later binding of that guest to a
 * Huawei game account. setGuestState and cancelGuestState keep the isGuestLogin field, the guest
 * feature flag, the anonymous auth flag and the saved login type in step. Binding runs in stages:
 * onBindResult parses the auth intent, fetches the player, keeps a credential in mCredential,
 * stores native-built bind JSON and reports 230. guestBind_tttt sends that JSON as an HTTP GET,
 * and guestBindAfterJF, given code 200, links the credential to a fresh anonymous user. The static
 * block loads the native library that buildHuaweiGuestBindJson needs.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.HWGameAuthProvider;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.NetUtil;

import org.json.JSONObject;

public class GuestService {
    private static final String TAG = "UniSDK huawei";
    private Context myCtx;
    private Sdkhuawei sdk;
    private AGConnectAuthCredential mCredential;
    /**
     * True only between setGuestState and cancelGuestState; logout checks it to decide whether to
     * act.
     */
    private boolean isGuestLogin;
    public GuestService(Context ctx, Sdkhuawei sdk)
    {
        myCtx = ctx;
        this.sdk = sdk;
    }

    public void setGuestState() {
        isGuestLogin = true;
        sdk.setFeature("HW_GUEST_LOGIN_STATE", true);
        sdk.setJFSauth2("anonymous", "true", false);
        HuaweiSDKUtil.saveLoginSuccessType(myCtx, "guest");
    }

    /**
     * Besides undoing setGuestState, also sets FEATURE_HAS_HUAWEI_LOGIN to 0.
     */
    public void cancelGuestState() {
        isGuestLogin = false;
        sdk.setFeature("HW_GUEST_LOGIN_STATE", false);
        sdk.setJFSauth2("anonymous", "", false);
        HuaweiSDKUtil.saveLoginSuccessType(myCtx, "");
        sdk.setPropInt("FEATURE_HAS_HUAWEI_LOGIN", 0);
    }

    public void huaweiGuestLogin(){
        UniSdkUtils.d(TAG,"huaweiGuestLogin -- ");
        // A non-null current user is reused directly without a network call; only a null user
        // triggers anonymous sign-in.
        AGConnectUser user = AGConnectAuth.getInstance().getCurrentUser();
        if (user == null) {
            UniSdkUtils.d(TAG, "signInAnonymously -- ");
            AGConnectAuth.getInstance().signInAnonymously().addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                @Override
                public void onSuccess(SignInResult signInResult) {
                    UniSdkUtils.d(TAG, "signInAnonymously onsuccess");
                    setGuestState();
                    AGConnectUser u = signInResult.getUser();
                    sdk.setPropStr("UIN", u.getUid());
                    // SESSION gets a fixed string here; the AGConnect uid is the only per-user
                    // value.
                    sdk.setPropStr("SESSION", "session");
                    sdk.setLoginStat(1);
                    sdk.loginDone(0);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    HuaweiSDKUtil.printException("signInAnonymously", e);
                    // Guest state is cleared before the common properties are reset, then the
                    // error is reported as 10.
                    cancelGuestState();
                    sdk.resetCommonProp();
                    sdk.loginDone(10);
                }
            });
        }
        else
        {
            setGuestState();
            sdk.setPropStr("UIN", user.getUid());
            sdk.setPropStr("SESSION", "session");
            sdk.setLoginStat(1);
            sdk.loginDone(0);
        }
    }

    public void logout() {
        UniSdkUtils.d(TAG,"logout");
        // Only a guest login is signed out and reported with logoutDone; otherwise the method does
        // nothing.
        if (isGuestLogin) {
            AGConnectAuth.getInstance().signOut();
            cancelGuestState();
            sdk.resetCommonProp();
            sdk.logoutDone(0);
        }
    }

    public void guestBindAfterJF(JSONObject result)
    {
        // optInt yields 0 when code is missing, so a missing code counts as failure.
        int code = result.optInt("code");
        if(200 == code){
            // mCredential is only set by onBindResult, so binding requires that step to have
            // succeeded first.
            if (null != mCredential) {

                huaweiLink();
            } else {
                sdk.loginDone(-230);
            }

        }else{
            sdk.loginDone(-230);
        }
    }
    /**
     * Signs out and in again anonymously so the credential is linked to a fresh anonymous user;
     * success clears guest state and reports 12, and any failure reports -230.
     */
    private void huaweiLink() {
        AGConnectAuth.getInstance().signOut();
        AGConnectAuth.getInstance().signInAnonymously().addOnSuccessListener(new OnSuccessListener<SignInResult>() {
            @Override
            public void onSuccess(SignInResult signInResult) {
                UniSdkUtils.d(TAG, "signInAnonymously onsuccess");
                AGConnectAuth.getInstance().getCurrentUser().link(mCredential).addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                    @Override
                    public void onSuccess(SignInResult signInResult) {
                        UniSdkUtils.d(TAG, "=====LINK success");
                        cancelGuestState();
                        sdk.loginDone(12);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        HuaweiSDKUtil.printException("link", e);
                        sdk.loginDone(-230);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HuaweiSDKUtil.printException("signInAnonymously", e);
                sdk.loginDone(-230);
            }
        });
    }

    private native String buildHuaweiGuestBindJson(String gameUid, String gameToken);
    /**
     * Builds the bind request from HW_GUEST_BIND_JSON stored by onBindResult, with each field
     * URI-encoded and missing fields sent as empty strings; returns whatever NetUtil.doGet gives,
     * or null if parsing or the request throws.
     */
    public String guestBind_tttt(){
        String bindUrl = null;
        String response = null;
        String json = sdk.getPropStr("HW_GUEST_BIND_JSON");

        try{
            JSONObject json_obj = new JSONObject(json);

            bindUrl = String.format(
                    "https://guestbind.example/dm0/gb/bind_guest?gameid=dm0&login_channel=%s&platform=%s&old_username=%s&new_username=%s&old_token=%s&new_token=%s&sdk_version=%s",
                    Uri.encode(json_obj.optString("login_channel")),
                    Uri.encode(json_obj.optString("platform")),
                    Uri.encode(json_obj.optString("old_username")),
                    Uri.encode(json_obj.optString("new_username")),
                    Uri.encode(json_obj.optString("old_token")),
                    Uri.encode(json_obj.optString("new_token")),
                    Uri.encode(json_obj.optString("sdk_version")));
            // the query carries tokens, so only the path is logged
            UniSdkUtils.d(TAG, "url : " + bindUrl.substring(0, bindUrl.indexOf('?')));
            response = NetUtil.doGet(bindUrl);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }

    public void onBindResult(Intent data) {
        if (null == data) {
            UniSdkUtils.d(TAG, "onBindResult intent is null");
            sdk.loginDone(-230);
            return;
        }

        Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
        authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId)
            {
                UniSdkUtils.d(TAG, "onBindResult parseAuthResultFromIntent success.");
                // Casts myCtx to Activity, so this path requires the service to be built with an
                // Activity context.
                final Task<Player> getPlayerInfoTask = Games.getPlayersClient((Activity)myCtx).getGamePlayer(true);
                getPlayerInfoTask.addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player)
                    {
                        if (null == player) {
                            sdk.loginDone(-230);
                            return;
                        }
                        UniSdkUtils.d(TAG,"getPlayerInfo Success, player info: " + player.toString());
                        // Prefers the high-resolution image when the player reports one, otherwise
                        // the icon; the URL stays empty if the chosen URI is null.
                        String iconImageUrl = "";
                        if (player.hasHiResImage()) {
                            Uri huaweiImgUrl = player.getHiResImageUri();
                            if (huaweiImgUrl!=null)
                            {
                                iconImageUrl = huaweiImgUrl.toString();
                            }
                        }
                        else
                        {
                            Uri huaweiImgUrl = player.getIconImageUri();
                            if (huaweiImgUrl!=null)
                            {
                                iconImageUrl = huaweiImgUrl.toString();
                            }
                        }
                        //Huawei ID
                        mCredential = new HWGameAuthProvider.Builder()
                                .setPlayerSign(player.getPlayerSign())
                                .setPlayerId(player.getPlayerId())
                                .setDisplayName(player.getDisplayName())
                                .setImageUrl(iconImageUrl)
                                .setPlayerLevel(player.getLevel())
                                .setSignTs(player.getSignTs()).build();

                        // The credential built above stays in mCredential for huaweiLink; the bind
                        // JSON from player id and sign is stored for guestBind_tttt, with 230
                        // reporting it ready and an empty result reporting -230.
                        String jf_bind_data = buildHuaweiGuestBindJson(player.getPlayerId(), player.getPlayerSign());
                        if (TextUtils.isEmpty(jf_bind_data)) {
                            sdk.loginDone(-230);
                        }
                        else {
                            sdk.setPropStr("HW_GUEST_BIND_JSON", jf_bind_data);
                            sdk.loginDone(230);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        HuaweiSDKUtil.printException("getGamePlayer", e);
                        sdk.loginDone(-230);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HuaweiSDKUtil.printException("parseAuthResultFromIntent", e);
                sdk.loginDone(-230);
            }
        });
    }

    public boolean isGuestLogin() {
        return isGuestLogin;
    }

    static {
        // Runs when the class loads, so the native method is linked before any instance can call
        // it.
        System.loadLibrary("androidmainruns");
    }
}
