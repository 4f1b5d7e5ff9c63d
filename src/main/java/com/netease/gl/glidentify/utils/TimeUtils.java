/*
 * Computes an age in whole years from a birth date string in yyyyMMdd form and returns it as text.
 */
package com.netease.gl.glidentify.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {
    public static final SimpleDateFormat YMD_SDF = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * Subtracts the birth year from the current year, and takes one off when this year's birthday
     * is still ahead; e.g. a 30-year difference checked before the birth month gives 29. A string
     * that fails to parse is printed and yields an empty string.
     */
    public static String getAge(String birthDay) {
        Calendar cal = Calendar.getInstance();
        if (cal.before(birthDay)) {
            return "";
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        try {
            cal.setTime(YMD_SDF.parse(birthDay));
            int age = year - cal.get(Calendar.YEAR);
            if (month < cal.get(Calendar.MONTH) ||
                    (month == cal.get(Calendar.MONTH) && day < cal.get(Calendar.DATE))) {
                age--;
            }
            return age + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
