package com.huawei.hms.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.network.AccessNetworkManager;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the HMS Core app on the device: the HUAWEI ID signed in on the phone (plain: the
 * sign-in screen signs in the device's local account), the game's JOS init state, and the player
 * record built from the account.
 */
public final class HmsCore {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.signIn";
    public static final String EXTRA_UID = "hms_uid";
    public static final String EXTRA_NAME = "hms_display_name";
    private static Context context;
    private static volatile boolean josInited;

    private HmsCore() {
    }

    public static synchronized Context context(Context any) {
        if (any != null) {
            context = any.getApplicationContext();
        }
        return context;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("hms_core_account", Context.MODE_PRIVATE);
    }

    public static ApiException error(int code, String msg) {
        return new ApiException(new Status(code, msg, null));
    }

    public static boolean networkUsable() {
        if (!AccessNetworkManager.getInstance().canAccessNetwork()) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String appId() {
        return AGConnectServicesConfig.fromContext(context).getString("client/app_id");
    }

    /** JOS init: needs AGConnect, the app id from the overlaid config and a network. */
    public static ApiException initGame() {
        if (AGConnectInstance.getInstance() == null || appId() == null || appId().isEmpty()) {
            return error(907135000, "app id missing from agconnect-services.json");
        }
        if (!networkUsable()) {
            return error(7002, "network error");
        }
        josInited = true;
        return null;
    }

    public static boolean isGameInited() {
        return josInited;
    }

    /** The sign-in screen: it offers the phone's local account; the screen returns this intent when the user confirms. */
    public static Intent signInIntent() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid = UUID.nameUUIDFromBytes((androidId + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        return new Intent(ACTION_SIGN_IN).setPackage("com.huawei.hwid")
                .putExtra(EXTRA_UID, uid).putExtra(EXTRA_NAME, "user_" + uid.substring(0, 6));
    }

    public static void signIn(String uid, String name) {
        prefs().edit().putString("uid", uid).putString("name", name)
                .putString("token", UUID.randomUUID().toString()).commit();
    }

    public static void signOut() {
        prefs().edit().clear().commit();
    }

    public static String uid() {
        return prefs().getString("uid", null);
    }

    public static String displayName() {
        return prefs().getString("name", null);
    }

    public static String accessToken() {
        return prefs().getString("token", null);
    }

    public static String openId() {
        return UUID.nameUUIDFromBytes((uid() + "/" + appId()).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** The player's sign over playerId and time, keyed with the app id. */
    public static String sign(String playerId, String ts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(appId()).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal((playerId + ts).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
