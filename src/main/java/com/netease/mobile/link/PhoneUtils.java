/*
 * Helpers for phone strings in the form code-number, where an empty code, like 86, means a
 * mainland China number.
 */
package com.netease.mobile.link;

import android.text.TextUtils;

/**
 * 电话号码工具类
 */
public final class PhoneUtils {

    /**
     * Adds a plus sign and falls back to 86: "852" gives "+852", and an empty or null value gives
     * "+86".
     */
    public static String withDefaultCode(final String phone) {
        return "+" + (TextUtils.isEmpty(phone) ? "86" : phone);
    }

    public static String joinPhone(final String code, final String phone) {
        // Example: ("852", "12345678") gives "852-12345678", while an empty code returns the
        // number alone.
        return !TextUtils.isEmpty(code) ? code + "-" + phone : phone;
    }

    /**
     * 拆分电话号段号
     */
    public static PhoneParts splitPhone(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            return new PhoneParts("", "");
        }
        // With a dash, the code is the text before it and the number is the text after it; without
        // one, the whole string is the number and the code is empty.
        if (phone.contains("-")) {
            return new PhoneParts(UiUtils.substringBetween(phone, null, "-"),
                    UiUtils.substringBetween(phone, "-", null));
        } else {
            return new PhoneParts("", phone);
        }
    }

    public static String formatPhone(final String phone) {
        final PhoneParts parts = splitPhone(phone);
        StringBuilder ret = new StringBuilder();
        // Example: "86-13800000000" gives "13800000000", and "852-12345678" gives "+852 12345678".
        if (TextUtils.isEmpty(parts.code) || "86".equals(parts.code)) {
            ret.append(parts.number);
        } else {
            ret.append('+').append(parts.code).append(' ').append(parts.number);
        }
        return ret.toString();
    }

    public static boolean isChinaPhone(final String phone) {
        final PhoneParts parts = splitPhone(phone);
        return TextUtils.isEmpty(parts.code) || "86".equals(parts.code);
    }

    public static final class PhoneParts {
        public String code;
        public String number;

        public PhoneParts(final String code, final String phone) {
            this.code = code;
            this.number = phone;
        }
    }
}
