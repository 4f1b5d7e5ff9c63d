/*
 * Opens a per-key SQLite file of queued events, one row per event along with its context columns.
 */
package com.netease.mcount.storage.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The event database of one appKey/subAppKey pair.
 */
public class EventDatabaseHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    public EventDatabaseHelper(Context context, String appKey, String subAppKey) {
        // Both keys go into the file name, so appKey A with subAppKey B uses mcount_A_B.db.
        super(context, "mcount_" + appKey + "_" + subAppKey + ".db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising in insertion order, and SQLite never reuses them.
        db.execSQL("CREATE TABLE IF NOT EXISTS event_table (id INTEGER PRIMARY KEY AUTOINCREMENT, ev_key TEXT, "
                + "timestamp INTEGER, carrier TEXT, network_type TEXT, vpn TEXT, install_time INTEGER, "
                + "segmentation TEXT, client_log_header TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, discarding every queued event, then recreates it
        // empty.
        db.execSQL("DROP TABLE IF EXISTS event_table");
        onCreate(db);
    }
}
