/*
 * Reads values from the app's manifest meta-data through PackageManager. Both readers fall back to
 * false or null when the package can't be found or the manifest has no meta-data.
 */
package com.zenratra.sdk.dataacqu.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's manifest meta-data.
 */
public class AppUtils {

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * false when the key is absent.
     */
    public static boolean readBoolean(Context context, String key) {
        Bundle data = metaData(context);
        // Bundle also returns the false default when the value stored under key is not a boolean.
        return data != null && data.getBoolean(key, false);
    }

    /**
     * null when the key is absent.
     */
    public static String readString(Context context, String key) {
        Bundle data = metaData(context);
        return data != null ? data.getString(key) : null;
    }
}
