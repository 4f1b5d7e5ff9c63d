package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

/**
 * Stand-in for the carrier authentication helper: operator type from the SIM's MCC/MNC (1 mobile,
 * 2 unicom, 3 telecom, 0 other) and network type from the active connection (1 mobile data,
 * 2 wifi, 0 none).
 */
public class AuthnHelper {
    private AuthnHelper() {
    }

    public static AuthnHelper getInstance(Context context) {
        return new AuthnHelper();
    }

    public JSONObject getNetworkType(Context context) {
        JSONObject json = new JSONObject();
        int operator = 0;
        int network = 0;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm == null ? null : tm.getSimOperator();
            if (op != null) {
                switch (op) {
                    case "46000": case "46002": case "46004": case "46007": case "46008":
                        operator = 1;
                        break;
                    case "46001": case "46006": case "46009":
                        operator = 2;
                        break;
                    case "46003": case "46005": case "46011":
                        operator = 3;
                        break;
                    default:
                        break;
                }
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                network = info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
            }
            json.put("operatortype", operator);
            json.put("networktype", network);
        } catch (Exception e) {
            // an empty object reads as operator 0 / network 0
        }
        return json;
    }
}
