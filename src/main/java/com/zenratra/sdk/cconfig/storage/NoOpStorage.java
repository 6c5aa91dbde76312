/*
 * Returned by StorageProvider.getInstance while no storage has been set up: each put discards its
 * value and each get ignores defaultValue, returning "", 0 or false.
 */
package com.zenratra.sdk.cconfig.storage;

/**
 * 空操作存储实现（空对象模式）
 * 
 * 功能说明：
 * - 存储未初始化时返回的默认实例
 * - 所有写操作都不执行任何操作（no-op）
 * - 读操作返回空字符串、0 或 false，忽略传入的默认值
 * 
 * @hide 包私有，不对外暴露
 */
class NoOpStorage implements Storage {
    
    @Override
    public void putString(String key, String value) {
        // 空操作，不保存任何数据
    }

    @Override
    public String getString(String key, String defaultValue) {
        // 始终返回空字符串
        return "";
    }

    @Override
    public void putLong(String key, long value) {
        // 空操作，不保存任何数据
    }

    @Override
    public long getLong(String key, long defaultValue) {
        // 始终返回 0
        return 0;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        // 空操作，不保存任何数据
    }

    /**
     * So getBoolean(key, true) still yields false, and callers reading the debug flag see it off.
     */
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // 始终返回 false
        return false;
    }

}
