/*
 * Keeps one SQLite-backed event store per pair of app key and sub app key, each holding a writable
 * database opened once at construction. Events become rows of event_table, with the segmentation
 * and header JSON stored as strings. They are read back oldest first through a cursor wrapper that
 * rebuilds each record, and they are removed by id, by key, by age or all together. Every public
 * instance method locks on the store, so operations on one store run one at a time. trimEvents
 * re-enters that lock through getEventCount and the delete methods, which Java's reentrant
 * monitors allow.
 */
package com.netease.mcount.storage.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.netease.mcount.device.MCountUtils;
import com.netease.mcount.report.EventRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDatabase {

    /**
     * Keyed by the two app keys joined with an underscore; the concurrent map lets the first
     * lookup in getInstance run without taking the lock.
     */
    private static final Map<String, EventDatabase> instances = new ConcurrentHashMap<>();

    private String appKey, subAppKey;

    private SQLiteDatabase db;

    private EventDatabase(Context context, String appKey, String subAppKey) {
        this.appKey = appKey;
        this.subAppKey = subAppKey;

        // Falls back to the given context only when getApplicationContext returns null; a
        // statically cached instance otherwise keeps only the application context alive.
        final Context appContext =
                context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This single handle is reused by every method of the instance and is never closed here.
        this.db = new EventDatabaseHelper(appContext, appKey, subAppKey).getWritableDatabase();
    }

    public static EventDatabase getInstance(Context context, String appKey, String subAppKey) {
        String key = MCountUtils.joinWithUnderscore(appKey, subAppKey);
        // The second check under the map lock stops two threads that both missed the first check
        // from each opening a database for the same key.
        if (!instances.containsKey(key)) {
            synchronized (instances) {
                if (!instances.containsKey(key)) {
                    EventDatabase instance = new EventDatabase(context, appKey, subAppKey);
                    instances.put(key, instance);
                }
            }
        }
        return instances.get(key);
    }

    /**
     * Column names must match those read in EventCursor.readEvent. Segmentation and raw info must
     * be non-null, because insertEvent calls this before its try block.
     */
    private static ContentValues toContentValues(EventRecord event) {
        ContentValues cv = new ContentValues();
        cv.put("id", event.getEventId());
        cv.put("ev_key", event.getKey());
        cv.put("timestamp", event.getTimestamp());
        cv.put("carrier", event.getCarrier());
        cv.put("network_type", event.getNetworkType());
        cv.put("vpn", event.getVpn());
        cv.put("install_time", event.getInstallTime());
        cv.put("segmentation", event.getSegmentation().toString());
        cv.put("client_log_header", event.getRawInfo().toString());
        return cv;
    }

    /**
     * Returns at most limit rows in ascending timestamp order; with 120 stored rows and limit 50,
     * the 50 oldest come back. On an exception, whatever rows were read so far are returned.
     */
    public List<EventRecord> queryEvents(long limit) {
        synchronized (this) {
            Cursor cursor = null;
            List<EventRecord> events = new ArrayList<>();

            try {
                final String SQL = "select * from event_table order by timestamp limit ?";
                cursor = db.rawQuery(SQL, new String[] {String.valueOf(limit)});
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // The wrapper only reads the current row and is not closed itself; the
                    // underlying cursor is closed in finally.
                    EventCursor wrappedCursor = new EventCursor(cursor);
                    EventRecord event = wrappedCursor.readEvent();
                    events.add(event);
                    cursor.moveToNext();
                }
                return events;
            } catch (Exception e) {
                MCountUtils.logException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return events;
        }
    }

    public void deleteAllEvents() {
        synchronized (this) {
            MCountUtils.logDebug(appKey, subAppKey, "DatabaseManager: deleteAllEvents");
            try {
                int ret = db.delete("event_table", null, null);
                // Removing event_table's entry from sqlite_sequence resets any AUTOINCREMENT
                // counter kept for it; an error here is caught and logged like a failed delete.
                final String format = "delete from sqlite_sequence where name = '%s'";
                final String sql = String.format(format,"event_table");
                db.execSQL(sql);
                MCountUtils.logDebug(appKey, subAppKey, "DatabaseManager: deleteAllEvents: deleted size=" + ret);
            } catch (Exception e2) {
                MCountUtils.logException(e2);
            }
        }
    }

    public void insertEvent(EventRecord event) {
        synchronized (this) {
            ContentValues cv = toContentValues(event);
            try {
                // A failure is only logged, so the event is dropped without telling the caller.
                db.insert("event_table", null, cv);
            } catch (Exception e) {
                MCountUtils.logException(e);
            }
        }
    }

    public void deleteEventsByKey(String key) {
        synchronized (this) {
            try {
                // Removes every row whose event key equals key, not just one.
                db.delete("event_table", "ev_key = ?", new String[] {key});
            } catch (Exception e) {
                MCountUtils.logException(e);
            }
        }
    }

    public void deleteEvents(List<EventRecord> events) {
        synchronized (this) {
            // Each id is deleted in its own statement with no surrounding transaction, so one
            // failed delete is logged and the rest still run.
            MCountUtils.logDebug(appKey, subAppKey, "DatabaseManager: deleteEvents: size=" + events.size());
            for (EventRecord event : events) {
                String eventId = event.getEventId();
                try {
                    db.delete("event_table", "id = ?", new String[] {eventId});
                } catch (Exception e) {
                    MCountUtils.logException(e);
                }
            }
        }
    }

    public long getEventCount() {
        synchronized (this) {
            long count = 0;
            try {
                final SQLiteStatement statement = db.compileStatement("select count(*) from event_table");
                // Reads the single count value; on failure the method returns 0, which trimEvents
                // then treats as a count at or below its target.
                count = statement.simpleQueryForLong();
            } catch (Exception e) {
                MCountUtils.logException(e);
            }

            return count;
        }
    }

    /**
     * When the row count is at most target, every row is deleted; otherwise rows older than the
     * row at position target in timestamp order are removed.
     */
    public void trimEvents(long target) {
        synchronized (this) {
            long count = getEventCount();
            if (count <= target) {
                deleteAllEvents();
            } else {
                // Get excess event timestamp.
                String sql = String.format("select timestamp from event_table order by timestamp limit %s,1", String.valueOf(target));
                long timestamp = 0;
                try {
                    // With target 100 and 250 rows, 'limit 100,1' skips the 100 oldest rows and
                    // yields the 101st timestamp t. Deleting rows with timestamp below t then
                    // removes those 100 rows and leaves 150, or removes fewer when several rows
                    // share t.
                    final SQLiteStatement statement = db.compileStatement(sql);
                    timestamp = statement.simpleQueryForLong();
                } catch (Exception e) {
                    MCountUtils.logException(e);
                    // Returning here leaves the table untouched when the timestamp lookup fails.
                    return;
                }

                // Delete the events before the excess event.
                deleteEventsBefore(timestamp);
            }
        }
    }

    public void deleteEventsBefore(long timestampSeconds) {
        synchronized (this) {
            try {
                // The comparison is strict and uses the stored timestamp column as is, so the
                // argument must be in the same unit as EventRecord timestamps.
                int deleted = db.delete("event_table", "timestamp < ?", new String[] {String.valueOf(timestampSeconds)});
                MCountUtils.logDebug(appKey, subAppKey, String.format("DatabaseManager: deleteEventsBefore: timestamp=%s, deleted size=%s", timestampSeconds, deleted));
            } catch (Exception e) {
                MCountUtils.logException(e);
            }
        }
    }

    /**
     * Rebuilds an EventRecord from the cursor's current row by looking up each column by name.
     */
    private static class EventCursor extends CursorWrapper {
        public EventCursor(Cursor cursor) {
            super(cursor);
        }

        public EventRecord readEvent() {
            String eventId = getString(getColumnIndex("id"));
            String key = getString(getColumnIndex("ev_key"));
            long timestamp = getLong(getColumnIndex("timestamp"));
            String carrier = getString(getColumnIndex("carrier"));
            String networkType = getString(getColumnIndex("network_type"));
            String vpn = getString(getColumnIndex("vpn"));
            long installTime = getLong(getColumnIndex("install_time"));

            String segmentationStr = getString(getColumnIndex("segmentation"));
            String clientLogHeader = getString(getColumnIndex("client_log_header"));
            // A parse failure is logged and leaves that field null, so a row with bad JSON still
            // yields a record.
            JSONObject segmentation = null, rawInfo = null;
            try {
                segmentation = new JSONObject(segmentationStr);
            } catch (JSONException e) {
                MCountUtils.logException(e);
            }

            try {
                rawInfo = new JSONObject(clientLogHeader);
            } catch (JSONException e) {
                MCountUtils.logException(e);
            }

            return new EventRecord(eventId, key, timestamp, carrier, networkType, vpn, installTime, segmentation, rawInfo);
        }
    }

}
