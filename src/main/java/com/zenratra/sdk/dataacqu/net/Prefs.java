package com.zenratra.sdk.dataacqu.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file. init must run before getInstance is used.
 */
public class Prefs {
    private static Prefs instance;
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getSharedPreferences("dataacqu", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new Prefs(context.getApplicationContext());
        }
    }

    public static Prefs getInstance() {
        return instance;
    }

    /**
     * -1 when the key was never stored.
     */
    public int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    /**
     * null when the key was never stored.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
