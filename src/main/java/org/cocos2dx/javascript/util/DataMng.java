/*
 * Stores app settings as key/value pairs in the private "setting" SharedPreferences file, reached
 * through one lazily created shared instance. Every read and write goes through the Activity
 * passed to setActive, so setActive must be called first. Until then the null activity throws
 * inside each try block: getters return the caller's default and setters save nothing. Strings and
 * ints share one file under keys the caller chooses.
 */
package org.cocos2dx.javascript.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DataMng {

    private static DataMng instance;
    private Activity active = null;

    public static DataMng getInstance() {

        // The instance is created on the first call, and later calls return that same object with
        // whatever activity was last set.
        if (instance == null) {
            instance = new DataMng();

        }
        return instance;
    }

    public Activity getActive()  {
        return active;
    }

    public String getData(String key, String defaultStr) {
        try {
            SharedPreferences prefs = active.getSharedPreferences("setting",
                    Context.MODE_PRIVATE);
            return prefs.getString(key, defaultStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultStr;
    }

    public int getIntData(String key, int defaultValue) {
        try {
            SharedPreferences prefs = active.getSharedPreferences("setting",
                    Context.MODE_PRIVATE);
            // Reading a key that was saved as a string makes getInt throw ClassCastException,
            // which is caught here so the default is returned.
            return prefs.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public void setActive(Activity active) {
        this.active = active;
    }

    public void setData(String key, String value) {
        SharedPreferences.Editor editor = null;
        try {
            editor = active.getSharedPreferences("setting",
                    Context.MODE_PRIVATE).edit();

            editor.putString(key, value);;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The editor stays null when the activity is missing or the lookup fails, and then
            // nothing is committed; commit writes to disk synchronously before returning.
            if (editor != null) {
                editor.commit();
            }
        }
    }

    public void setIntData(String key, int value) {
        SharedPreferences.Editor editor = null;
        try {
            editor = active.getSharedPreferences("setting",
                    Context.MODE_PRIVATE).edit();
            editor.putInt(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (editor != null) {
                editor.commit();
            }
        }
    }
}
