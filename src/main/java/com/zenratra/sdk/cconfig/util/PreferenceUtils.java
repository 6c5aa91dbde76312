package com.zenratra.sdk.cconfig.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类（单例）
 * 
 * 功能说明：
 * - 封装 Android SharedPreferences API
 * - 提供统一的配置存储读写接口
 * - 支持同步和异步写入（commit vs apply）
 * 
 * 存储位置：
 * - 文件名：spUtils
 * - 访问权限：仅本应用可访问（MODE_PRIVATE）
 * 
 * 写入说明：
 * - putLong/putString/putBoolean 使用 apply()（异步写入磁盘）
 * - putXxxWithCommit 在 commit=true 时使用 commit()（同步写入磁盘）
 * - commit() 会阻塞调用线程
 */
public final class PreferenceUtils {
    
    /** SharedPreferences 实例（单例缓存） */
    private SharedPreferences preferences;
    
    /** PreferenceUtils 单例实例 */
    private static PreferenceUtils instance;

    /**
     * 获取 PreferenceUtils 单例实例
     * 
     * 功能说明：
     * - 双重检查锁定单例实现
     * - 避免重复创建实例
     * 
     * @return PreferenceUtils 单例实例
     */
    public static PreferenceUtils getInstance() {
        // preferences stays null until init runs on this instance.
        if (instance == null) {
            synchronized (PreferenceUtils.class) {
                if (instance == null) {
                    instance = new PreferenceUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 读取 boolean 值
     * 
     * @param key 键名
     * @param defaultValue 默认值（键不存在时返回）
     * @return 存储的布尔值，不存在时返回 defaultValue
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        // Throws NullPointerException if init has not been called. A key stored with another type
        // throws ClassCastException, as SharedPreferences does.
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * 读取 long 值
     * 
     * @param key 键名
     * @param defaultValue 默认值（键不存在时返回）
     * @return 存储的长整型值，不存在时返回 defaultValue
     */
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * 读取字符串值
     * 
     * @param key 键名
     * @param defaultValue 默认值（键不存在时返回）
     * @return 存储的字符串值，不存在时返回 defaultValue
     */
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * 初始化 PreferenceUtils
     * 
     * 功能说明：
     * - 创建 SharedPreferences 实例（仅首次调用生效）
     * - 必须在使用其他方法之前调用
     * - 使用 application context 避免内存泄漏
     * 
     * @param context Android 上下文
     */
    public void init(Context context) {
        // Only the first context is used, and later calls keep the existing preferences. Taking
        // the application context keeps any Activity passed in from being held.
        if (preferences == null) {
            // 获取 application context 并创建 SharedPreferences
            // 文件名：spUtils
            // 模式：MODE_PRIVATE（仅本应用可访问）
            preferences = context.getApplicationContext()
                    .getSharedPreferences("spUtils", Context.MODE_PRIVATE);
        }
    }

    /**
     * 保存 long 值（异步写入）
     * 
     * @param key 键名
     * @param value long 值
     */
    public void putLong(String key, long value) {
        // 调用 putLongWithCommit，commit=false 表示异步写入
        putLongWithCommit(key, value, false);
    }

    /**
     * 保存 long 值（可选同步/异步写入）
     * 
     * @param key 键名
     * @param value long 值
     * @param commit true=同步写入（commit），false=异步写入（apply）
     */
    public void putLongWithCommit(String key, long value, boolean commit) {
        // Each put opens its own editor, so consecutive puts are separate writes and are not
        // applied together as one unit.
        if (commit) {
            // 同步写入：立即写入磁盘，会阻塞调用线程
            preferences.edit().putLong(key, value).commit();
        } else {
            // 异步写入：内存中立即更新，后台线程写入磁盘
            preferences.edit().putLong(key, value).apply();
        }
    }

    /**
     * 保存字符串值（异步写入）
     * 
     * @param key 键名
     * @param value 字符串值
     */
    public void putString(String key, String value) {
        // 调用 putStringWithCommit，commit=false 表示异步写入
        putStringWithCommit(key, value, false);
    }

    /**
     * 保存字符串值（可选同步/异步写入）
     * 
     * @param key 键名
     * @param value 字符串值
     * @param commit true=同步写入（commit），false=异步写入（apply）
     */
    public void putStringWithCommit(String key, String value, boolean commit) {
        if (commit) {
            // 同步写入：立即写入磁盘
            preferences.edit().putString(key, value).commit();
        } else {
            // 异步写入：后台线程写入磁盘
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * 保存 boolean 值（异步写入）
     * 
     * @param key 键名
     * @param value boolean 值
     */
    public void putBoolean(String key, boolean value) {
        // 调用 putBooleanWithCommit，commit=false 表示异步写入
        putBooleanWithCommit(key, value, false);
    }

    /**
     * 保存 boolean 值（可选同步/异步写入）
     * 
     * @param key 键名
     * @param value boolean 值
     * @param commit true=同步写入（commit），false=异步写入（apply）
     */
    public void putBooleanWithCommit(String key, boolean value, boolean commit) {
        if (commit) {
            // 同步写入：立即写入磁盘
            preferences.edit().putBoolean(key, value).commit();
        } else {
            // 异步写入：后台线程写入磁盘
            preferences.edit().putBoolean(key, value).apply();
        }
    }
}
