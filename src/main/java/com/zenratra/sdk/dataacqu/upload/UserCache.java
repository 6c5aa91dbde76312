package com.zenratra.sdk.dataacqu.upload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenratra.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User data left by the older V3 uploader in its database (EventCache.LEGACY_DB, table "user_data"
 * with a JSON text column "data"). DataSender sends it to the V3 endpoint until none is left.
 */
public class UserCache {
    private static UserCache instance;
    private final Context context;

    private UserCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserCache getInstance(Context context) {
        if (instance == null) {
            instance = new UserCache(context);
        }
        return instance;
    }

    /**
     * Hands out the remaining rows as a JSON array and removes them. "" when there are none, or
     * when the database or table is missing.
     */
    public synchronized String getUserData() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(context.getDatabasePath(EventCache.LEGACY_DB).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            JSONArray rows = new JSONArray();
            long lastId = -1;
            Cursor cursor = db.rawQuery("SELECT id, data FROM user_data ORDER BY id", null);
            try {
                while (cursor.moveToNext()) {
                    lastId = cursor.getLong(0);
                    rows.put(new JSONObject(cursor.getString(1)));
                }
            } finally {
                cursor.close();
            }
            if (lastId == -1) {
                return "";
            }
            db.delete("user_data", "id <= ?", new String[]{String.valueOf(lastId)});
            return rows.toString();
        } catch (Exception e) {
            LogUtils.e("read user data failed: " + e.getMessage());
            return "";
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
