package com.zenratra.sdk.dataacqu.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenratra.sdk.dataacqu.net.TimeSyncClock;
import com.zenratra.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live store of payloads waiting for upload (database "dataacqu_events.db"). The database of
 * the older V3 uploader ("dataacqu_v3.db") is a separate file: isDbExists and clearDb look only
 * at that one.
 */
public class EventCache extends SQLiteOpenHelper {
    static final String LEGACY_DB = "dataacqu_v3.db";
    private static EventCache instance;

    private EventCache(Context context) {
        super(context, "dataacqu_events.db", null, 1);
    }

    public static synchronized EventCache getInstance(Context context) {
        if (instance == null) {
            instance = new EventCache(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, data TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized int count() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM events", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Keeps the payload with its type and its event time (server ms), which deleteBefore compares.
     */
    public synchronized void save(String type, JSONObject json) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("data", json.toString());
        values.put("time", json.optLong("__event_ms", TimeSyncClock.getInstance().getServerTimeMillis()));
        getWritableDatabase().insert("events", null, values);
    }

    /**
     * Hands out every pending row as one batch and removes them: a JSON object with an array per
     * type, for example {"event":[...],"user":[...]}. "" when nothing is pending.
     */
    public synchronized String getEventData() {
        SQLiteDatabase db = getWritableDatabase();
        JSONObject batch = new JSONObject();
        long lastId = -1;
        Cursor cursor = db.rawQuery("SELECT id, type, data FROM events ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                lastId = cursor.getLong(0);
                String type = cursor.getString(1);
                JSONArray rows = batch.optJSONArray(type);
                if (rows == null) {
                    rows = new JSONArray();
                    batch.put(type, rows);
                }
                rows.put(new JSONObject(cursor.getString(2)));
            }
        } catch (JSONException e) {
            LogUtils.e("read event data failed: " + e.getMessage());
        } finally {
            cursor.close();
        }
        if (lastId == -1) {
            return "";
        }
        db.delete("events", "id <= ?", new String[]{String.valueOf(lastId)});
        return batch.toString();
    }

    /**
     * Removes rows whose event time is before timeMillis.
     */
    public synchronized void deleteBefore(long timeMillis) {
        getWritableDatabase().delete("events", "time < ?", new String[]{String.valueOf(timeMillis)});
    }

    public boolean isDbExists(Context context) {
        return context.getDatabasePath(LEGACY_DB).exists();
    }

    public void clearDb(Context context) {
        context.deleteDatabase(LEGACY_DB);
    }
}
