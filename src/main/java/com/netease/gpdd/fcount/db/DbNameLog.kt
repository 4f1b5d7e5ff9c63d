/*
 * Logs the database name and version at debug level, tagged by Logger from the caller's stack
 * trace.
 */
package com.netease.gpdd.fcount.db

import android.util.Log
import com.netease.gpdd.fcount.util.Logger

internal inline fun logDbName(stack: Array<StackTraceElement>, name: String, version: Int) {
    Logger.generateTagAndPrefix(stack)
            .let {
                Log.d(it.first, "${it.second}: Using db name of $name, version $version")
            }
}
