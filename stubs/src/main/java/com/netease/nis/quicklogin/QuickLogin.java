package com.netease.nis.quicklogin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

/**
 * Stand-in for the carrier one-pass (quick login) SDK: reads the device's own line number, masks
 * it, and issues per-call tokens (a one-pass token names the line number, which the bind server
 * checks); with no SIM number or no business id it reports an error.
 */
public class QuickLogin {
    private final Context context;
    private final String businessId;
    private int prefetchTimeout = 3;

    private QuickLogin(Context context, String businessId) {
        this.context = context;
        this.businessId = businessId;
    }

    public static QuickLogin getInstance(Context context, String businessId) {
        return new QuickLogin(context.getApplicationContext() != null ? context.getApplicationContext() : context, businessId);
    }

    public void setPrefetchNumberTimeout(int seconds) {
        prefetchTimeout = seconds;
    }

    private String lineNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (Throwable e) {
            return null;
        }
    }

    /** The last 11 digits of a line number. */
    private static String digits(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        return digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
    }

    private static String mask(String number) {
        String digits = digits(number);
        if (digits.length() < 7) {
            return digits;
        }
        return digits.substring(0, 3) + "****" + digits.substring(digits.length() - 4);
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        String token = UUID.randomUUID().toString();
        String number = lineNumber();
        if (TextUtils.isEmpty(businessId)) {
            listener.onGetMobileNumberError(token, "no business id");
        } else if (TextUtils.isEmpty(number)) {
            listener.onGetMobileNumberError(token, "no sim number (timeout " + prefetchTimeout + "s)");
        } else {
            listener.onGetMobileNumberSuccess(token, mask(number));
        }
    }

    /** The token names the business id and the line number it was made for: "id:number:uuid". */
    public void onePass(QuickLoginTokenListener listener) {
        String token = UUID.randomUUID().toString();
        String number = lineNumber();
        if (TextUtils.isEmpty(businessId) || TextUtils.isEmpty(number)) {
            listener.onGetTokenError(token, "one pass unavailable");
        } else {
            listener.onGetTokenSuccess(businessId + ":" + digits(number) + ":" + token, UUID.randomUUID().toString());
        }
    }
}
