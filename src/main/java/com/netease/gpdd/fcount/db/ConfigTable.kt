/*
 * Keeps string settings as key/value rows in a SQLite table, read and written through the shared
 * writable database of DBHelper. Each key maps to at most one row: setting a value replaces that
 * row and setting null deletes it. The install id is exposed as a delegated property, while
 * per-app-key configs are stored under prefixed keys in the same table.
 */
package com.netease.gpdd.fcount.db

import com.netease.gpdd.fcount.util.contentValuesOf
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal object ConfigTable {
    private const val TABLE_NAME = "config"

    private const val COL_ID = "id"
    private const val COL_KEY = "key"
    private const val COL_VALUE = "value"

    private val VALUE_COLUMNS = arrayOf(COL_VALUE)

    /**
     * Opened on the first read or write of any config value; the table must already exist by then,
     * which DBHelper.onCreate ensures by running CREATE_SQL_STATEMENTS.
     */
    private val db by lazy {
        DBHelper.INSTANCE.writableDatabase
    }

    private object Key {
        const val INSTALL_ID = "install_id"
        const val APP_KEY_CONFIG_PREFIX = "appKey_"
    }

    /**
     * The unique index on the key column keeps at most one row per key, which the replace call in
     * set relies on.
     */
    val CREATE_SQL_STATEMENTS = listOf(
            """
        CREATE TABLE IF NOT EXISTS $TABLE_NAME (
            `$COL_ID` INTEGER PRIMARY KEY AUTOINCREMENT,
            `$COL_KEY` TEXT NOT NULL,
            `$COL_VALUE` TEXT NOT NULL
        );
        """,
            """
        CREATE UNIQUE INDEX IF NOT EXISTS $COL_KEY ON $TABLE_NAME ($COL_KEY);
        """
    )

    /**
     * For example appKey "abc" is stored under "appKey_abc", which keeps app-key entries apart
     * from install_id.
     */
    private fun appKeyDbKey(appKey: String) = "${Key.APP_KEY_CONFIG_PREFIX}$appKey"

    // Stores a property as a row of the config table; null removes the row
    private class StringField(private val key: String) : ReadWriteProperty<ConfigTable, String?> {
        override fun getValue(thisRef: ConfigTable, property: KProperty<*>): String? = thisRef.get(key)

        override fun setValue(thisRef: ConfigTable, property: KProperty<*>, value: String?) =
                thisRef.set(key, value)
    }

    var installId: String? by StringField(Key.INSTALL_ID)

    fun getAppKeyConfig(appKey: String) = get(appKeyDbKey(appKey))

    fun putAppKeyConfig(appKey: String, config: String) = set(appKeyDbKey(appKey), config)

    private fun get(key: String): String? =
            db.query(TABLE_NAME, VALUE_COLUMNS, "$COL_KEY = ?", arrayOf(key), null, null, null).use { cursor ->
                val valueIndex = cursor.getColumnIndex(COL_VALUE)
                // Returns the first match's value, or null when the key has no row.
                if (cursor.moveToNext()) cursor.getString(valueIndex) else null
            }

    private fun remove(key: String) {
        db.delete(TABLE_NAME, "$COL_KEY = ?", arrayOf(key))
    }

    private fun set(key: String, value: String?) {
        if (value == null) {
            remove(key)
        } else {
            // replace is INSERT OR REPLACE, so an existing row with the same key is deleted and a
            // new one inserted; a second set overwrites instead of adding a duplicate.
            db.replace(TABLE_NAME, null, contentValuesOf(
                    COL_KEY to key,
                    COL_VALUE to value
            ))
        }
    }
}
