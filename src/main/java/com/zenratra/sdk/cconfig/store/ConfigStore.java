/*
 * Keeps fetched online-config rows in SQLite and reads back the newest fetched row and the newest
 * activated row. Each public method opens the database through openWritable, runs one statement
 * and closes it in finally, so database is non-null only during a call. refresh prunes old rows,
 * latestRow does the reads for both getters, and hasActivityData and applyActivityData look a row
 * up and mark it active by its __ts key.
 */
package com.zenratra.sdk.cconfig.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zenratra.sdk.cconfig.json.RemoteConfigLog;
import com.zenratra.sdk.cconfig.model2.ConfigRecord;

/**
 * 在线参数数据库（cconfig.db，表 __cc）。每次拉取到的新配置存为一行：__ts 为更新时间，也是这一行的
 * key；__c 为参数数组的 json 字符串；__a 为激活标记，"0" 已拉取未激活，"1" 已激活。
 */
public class ConfigStore {
    private static final String TABLE = "__cc";
    private static final String ACTIVE = "1";
    private static ConfigStore instance;

    private final Context context;
    /**
     * Open between openWritable and close, null otherwise.
     */
    public SQLiteDatabase database;

    private ConfigStore(Context context) {
        // The singleton keeps the application context, never the caller's, so it can outlive an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later ones are ignored.
            instance = new ConfigStore(context);
        }
        return instance;
    }

    public void openWritable() {
        database = context.openOrCreateDatabase("cconfig.db", Context.MODE_PRIVATE, null);
        // IF NOT EXISTS lets every open create the table on first use without a separate setup
        // step.
        database.execSQL("CREATE TABLE IF NOT EXISTS __cc (__ts TEXT, __c TEXT, __a TEXT)");
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * 清理旧数据：只保留最新拉取的一行和最新激活的一行。
     */
    public void refresh() {
        try {
            openWritable();
            // Keeps the row with the highest rowid and the activated row with the highest rowid.
            // IFNULL turns a missing activated row into -1, because comparing with NULL would make
            // the whole condition NULL and delete nothing. For example, with rows 1 and 2 active
            // and row 3 only fetched, row 1 is deleted and rows 2 and 3 stay.
            int count = database.delete(TABLE, "rowid != (SELECT MAX(rowid) FROM __cc)"
                    + " AND rowid != IFNULL((SELECT MAX(rowid) FROM __cc WHERE __a = ?), -1)", new String[]{ACTIVE});
            RemoteConfigLog.log("YFRemoteConfig[DbManager] refresh deleted: " + count);
        } finally {
            close();
        }
    }

    /**
     * 最新激活的配置：name = __ts，data = __c，source = __a。表中没有激活的行时返回空记录。
     */
    public ConfigRecord getLatestRecord() {
        ConfigRecord record = new ConfigRecord();
        String[] row = latestRow("__a = ?", ACTIVE);
        if (row != null) {
            record.name = row[0];
            record.data = row[1];
            record.source = row[2];
        }
        return record;
    }

    /**
     * 最新拉取的一行，供 ActivityDataTask 判断是否激活：data = __a，source = __ts（这一行的 key）。
     * 表为空时返回空记录。
     */
    public ConfigRecord getActivityRecord() {
        ConfigRecord record = new ConfigRecord();
        // A null selection takes the newest row whatever its __a flag.
        String[] row = latestRow(null);
        if (row != null) {
            record.source = row[0];
            record.data = row[2];
        }
        return record;
    }

    public boolean hasActivityData(String key) {
        try {
            openWritable();
            return DatabaseUtils.queryNumEntries(database, TABLE, "__ts = ?", new String[]{key}) > 0;
        } finally {
            close();
        }
    }

    /**
     * 激活 key 对应的行。
     */
    public void applyActivityData(String key) {
        try {
            openWritable();
            ContentValues values = new ContentValues();
            values.put("__a", ACTIVE);
            // A key with no row updates nothing and raises no error.
            database.update(TABLE, values, "__ts = ?", new String[]{key});
        } finally {
            close();
        }
    }

    // 按插入顺序取最新一行的 __ts, __c, __a，没有时返回 null
    private String[] latestRow(String selection, String... args) {
        try {
            openWritable();
            // This column order fixes the indexes 0, 1 and 2 that getLatestRecord and
            // getActivityRecord map to record fields.
            try (Cursor cursor = database.query(TABLE, new String[]{"__ts", "__c", "__a"},
                    selection, args, null, null, "rowid DESC", "1")) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                return new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)};
            }
        } finally {
            close();
        }
    }
}
