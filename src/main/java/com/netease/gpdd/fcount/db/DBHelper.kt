/*
 * Opens the SQLite database shared by ConfigTable and EventTable, with a file name derived once
 * per process so that each process gets its own file. INSTANCE is built lazily from the
 * application context. Its construction resolves DB_NAME, which logs the chosen name. The first
 * open of the database runs both tables' create statements.
 */
package com.netease.gpdd.fcount.db

import android.app.ActivityManager
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Process
import com.netease.gpdd.fcount.util.ContextUtil

internal class DBHelper(context: Context)
    : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    companion object {
        private const val DB_NAME_PREFIX = "com.netease.gpdd.fcount"
        /**
         * For example, process name "ab" gives bytes 0x61 0x62 and the name
         * "com.netease.gpdd.fcount.6162". toUByte keeps bytes above 0x7F as two hex digits instead
         * of a negative number.
         */
        private val DB_NAME by lazy {
            val pid = Process.myPid()
            // If the service is missing or the pid is not in the running list, processName is null
            // and the bare prefix is used.
            val processName = (ContextUtil.app.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                    ?.runningAppProcesses
                    ?.firstOrNull { it.pid == pid }
                    ?.processName
            // Hex-encoded process name, so that each process uses its own database file
            val processTrail = processName?.toByteArray()
                    ?.joinToString("") { it.toUByte().toString(16).padStart(2, '0') }
            (if (processTrail == null) DB_NAME_PREFIX else "$DB_NAME_PREFIX.$processTrail")
                    .also { logDbName(Thread.currentThread().stackTrace, it, DB_VERSION) }
        }

        private const val DB_VERSION = 1

        val INSTANCE by lazy {
            DBHelper(ContextUtil.app)
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Runs the config statements, then the event statements; IF NOT EXISTS makes running them
        // again harmless.
        listOf(
                ConfigTable.CREATE_SQL_STATEMENTS,
                EventTable.CREATE_SQL_STATEMENTS
        ).forEach { statements -> statements.forEach(db::execSQL) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
