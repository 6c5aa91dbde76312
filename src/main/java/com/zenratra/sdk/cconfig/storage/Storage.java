package com.zenratra.sdk.cconfig.storage;

/**
 * 存储接口（存储抽象层）
 * 
 * 功能说明：
 * - 定义统一的键值存储操作接口
 * 
 * @see StorageProvider 存储提供者
 * @see SharedPrefsStorage 基于 SharedPreferences 的实现
 */
public interface Storage {
    
    /**
     * 保存字符串值
     * 
     * @param key 键名
     * @param value 字符串值
     */
    void putString(String key, String value);

    /**
     * 读取字符串值
     * 
     * @param key 键名
     * @param defaultValue 默认值
     * @return 存储的字符串值
     */
    String getString(String key, String defaultValue);

    /**
     * 保存长整型值
     * 
     * @param key 键名
     * @param value 长整型值
     */
    void putLong(String key, long value);

    /**
     * 读取长整型值
     * 
     * @param key 键名
     * @param defaultValue 默认值
     * @return 存储的长整型值
     */
    long getLong(String key, long defaultValue);

    /**
     * 保存布尔值
     * 
     * @param key 键名
     * @param value 布尔值
     */
    void putBoolean(String key, boolean value);

    /**
     * 读取布尔值
     * 
     * @param key 键名
     * @param defaultValue 默认值
     * @return 存储的布尔值
     */
    boolean getBoolean(String key, boolean defaultValue);
}
