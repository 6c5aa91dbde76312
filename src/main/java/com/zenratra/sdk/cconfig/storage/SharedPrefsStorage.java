package com.zenratra.sdk.cconfig.storage;

import android.content.Context;

import com.zenratra.sdk.cconfig.util.PreferenceUtils;

/**
 * 基于 SharedPreferences 的存储实现
 * 
 * 功能说明：
 * - 使用 Android SharedPreferences 持久化数据
 * - 所有写入操作都使用异步写入（apply）
 * 
 * 存储位置：
 * - 文件名：spUtils
 * 
 * @see PreferenceUtils 底层 SharedPreferences 工具类
 */
class SharedPrefsStorage implements Storage {

    /**
     * 构造函数
     * 
     * 初始化 PreferenceUtils（创建 SharedPreferences 实例），
     * 后续所有操作都通过 PreferenceUtils 完成
     * 
     * @param context Android 上下文
     */
    public SharedPrefsStorage(Context context) {
        // 初始化 PreferenceUtils（内部会提取 application context）
        PreferenceUtils.getInstance().init(context);
    }


    /**
     * Every SharedPrefsStorage reads through the one PreferenceUtils instance, so all of them
     * share the same spUtils file. The constructor's init call is what makes these reads work.
     */
    @Override
    public long getLong(String key, long defaultValue) {
        // 从 SharedPreferences 读取长整型值
        return PreferenceUtils.getInstance().getLong(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // 从 SharedPreferences 读取布尔值
        return PreferenceUtils.getInstance().getBoolean(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        // 从 SharedPreferences 读取字符串值
        return PreferenceUtils.getInstance().getString(key, defaultValue);
    }

    /**
     * All three writes use apply. A read right after a write sees the new value in memory, but the
     * disk write may be lost if the process ends first.
     */
    @Override
    public void putBoolean(String key, boolean value) {
        // 使用 apply() 异步写入布尔值到 SharedPreferences
        PreferenceUtils.getInstance().putBoolean(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        // 使用 apply() 异步写入长整型值到 SharedPreferences
        PreferenceUtils.getInstance().putLong(key, value);
    }

    @Override
    public void putString(String key, String value) {
        // 使用 apply() 异步写入字符串值到 SharedPreferences
        PreferenceUtils.getInstance().putString(key, value);
    }


}
