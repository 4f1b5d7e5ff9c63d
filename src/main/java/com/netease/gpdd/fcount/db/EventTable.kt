/*
 * Stores events as rows of a SQLite table so they can be read back in batches and deleted once
 * handled. add inserts one event, page reads the oldest batch in insertion order, and remove
 * deletes a given batch by uuid inside one transaction. The writable database comes from the
 * shared DBHelper. If opening it fails, add does nothing, page returns an empty list and remove
 * returns false.
 */
package com.netease.gpdd.fcount.db

import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteFullException
import com.netease.gpdd.fcount.FCount
import com.netease.gpdd.fcount.model.FCountEvent
import com.netease.gpdd.fcount.util.contentValuesOf

internal object EventTable {
    private const val TABLE_NAME = "events"

    private const val COL_ID = "id"
    private const val COL_UUID = "uuid"
    private const val COL_APP_KEY = "app_key"
    private const val COL_EVENT_NAME = "name"
    private const val COL_EVENT_PARAMS = "params"

    private val COLUMNS = arrayOf(
            COL_ID,
            COL_UUID,
            COL_APP_KEY,
            COL_EVENT_NAME,
            COL_EVENT_PARAMS
    )

    /**
     * An opening failure is caught and stored as null. lazy keeps that null, so later calls do not
     * try to open the database again.
     */
    private val db by lazy {
        try {
            DBHelper.INSTANCE.writableDatabase
        } catch (e: SQLiteException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The unique index on uuid rejects a second row for the same event.
     */
    val CREATE_SQL_STATEMENTS = listOf(
            """
        CREATE TABLE IF NOT EXISTS $TABLE_NAME (
            `$COL_ID` INTEGER PRIMARY KEY AUTOINCREMENT,
            `$COL_UUID` TEXT NOT NULL,
            `$COL_APP_KEY` TEXT NOT NULL,
            `$COL_EVENT_NAME` TEXT NOT NULL,
            `$COL_EVENT_PARAMS` TEXT NOT NULL
        );
        """,
            """
        CREATE UNIQUE INDEX IF NOT EXISTS $COL_UUID ON $TABLE_NAME ($COL_UUID);
        """
    )

    fun add(event: FCountEvent) {
        // A duplicate uuid violates the unique index; SQLiteDatabase.insert reports that by
        // returning -1 rather than by throwing.
        db?.insert(TABLE_NAME, null, contentValuesOf(
                COL_UUID to event.uuid,
                COL_APP_KEY to event.appKey,
                COL_EVENT_NAME to event.eventName,
                COL_EVENT_PARAMS to event.eventParams
        ))
    }

    /**
     * Returns up to FCount.MAX_UPLOAD_BATCH_SIZE events, lowest id first, so repeated
     * read-then-remove cycles work through the table from the oldest events. null signals a
     * full-database error, which is kept distinct from an empty list.
     */
    val page: List<FCountEvent>?
        get() {
            // A database that could not be opened reads as having no events, not as an error.
            val db = this.db ?: return emptyList<FCountEvent>()
            try {
                return db.query(
                        TABLE_NAME,
                        COLUMNS,
                        "",
                        null,
                        "",
                        "",
                        "$COL_ID ASC",
                        FCount.MAX_UPLOAD_BATCH_SIZE.toString()
                ).use { cursor ->
                    val uuidIndex = cursor.getColumnIndex(COL_UUID)
                    val appKeyIndex = cursor.getColumnIndex(COL_APP_KEY)
                    val nameIndex = cursor.getColumnIndex(COL_EVENT_NAME)
                    val paramsIndex = cursor.getColumnIndex(COL_EVENT_PARAMS)
                    mutableListOf<FCountEvent>().also {
                        while (cursor.moveToNext()) {
                            val event = FCountEvent(
                                    cursor.getString(uuidIndex),
                                    cursor.getString(appKeyIndex),
                                    cursor.getString(nameIndex),
                                    cursor.getString(paramsIndex),
                                    null
                            )
                            it.add(event)
                        }
                    }
                }
            } catch (e: SQLiteFullException) {
                e.printStackTrace()
                return null
            }
        }

    /**
     * Returns false when the database is unavailable or a SQLite error occurred; the rows are then
     * left in place.
     */
    fun remove(events: List<FCountEvent>): Boolean = db?.run {
        try {
            beginTransaction()
            try {
                // There is one placeholder per event, so three events give "uuid in (?,?,?)", and
                // whereArgs binds their uuids in the same order.
                val whereClause = "$COL_UUID in (${events.joinToString(separator = ",") { "?" }})"
                val whereArgs = events.map { it.uuid }.toTypedArray()
                delete(
                        TABLE_NAME,
                        whereClause,
                        whereArgs
                )
                setTransactionSuccessful()
            } finally {
                // If setTransactionSuccessful was not reached, endTransaction rolls the delete
                // back, and the exception then reaches the outer catch.
                endTransaction()
            }
            true
        } catch (e: SQLiteException) {
            e.printStackTrace()
            false
        }
    } ?: false
}
