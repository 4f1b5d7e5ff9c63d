/*
 * Turns an epoch-millisecond timestamp into "yyyy-MM-dd HH:mm:ss.SSS" text using the default time
 * zone's calendar fields.
 */
package com.netease.gpdd.fcount.util

import java.util.Calendar
import java.util.Locale

internal object TimeUtil {

    fun formatTs(tsMillis: Long): String {
        val cal = Calendar.getInstance().apply { timeInMillis = tsMillis }
        val year = cal.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based (January is 0), hence month + 1 below.
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)
        val second = cal.get(Calendar.SECOND)
        val millis = cal.get(Calendar.MILLISECOND)
        // Locale.ROOT keeps the digit formatting independent of the device locale.
        return String.format(
            Locale.ROOT,
            "%d-%02d-%02d %02d:%02d:%02d.%03d",
            year, month + 1, day, hour, minute, second, millis
        )
    }

}
