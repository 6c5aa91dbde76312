package com.zenratra.sdk.cconfig.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 在线参数的 SharedPreferences（文件 cconfig_sp）：保存上次的 version 和 updateTime。
 */
public class PrefsHelper {

    /**
     * Null without a context; callers check for null before reading.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        return context.getApplicationContext().getSharedPreferences("cconfig_sp", Context.MODE_PRIVATE);
    }
}
