package com.zenratra.sdk.cconfig.storage;

import android.content.Context;

/**
 * 存储提供者（存储实例单例管理器）
 * 
 * 功能说明：
 * - 提供存储实例的全局访问点
 * - 双重检查锁定获取实例
 * - 未初始化时返回空实现（避免空指针异常）
 */
public class StorageProvider {
    
    /** 
     * 存储实例（单例）
     * 使用 volatile 确保多线程可见性
     */
    private static volatile Storage instance;


    /**
     * 获取存储实例（单例访问点）
     * 
     * 功能说明：
     * - 双重检查锁定单例实现
     * - 如果 instance 为 null，返回 NoOpStorage 空实现
     * - 避免空指针异常，保证调用方安全
     * 
     * @return Storage 存储实例（永不返回 null）
     */
    public static Storage getInstance() {
        // Before init, every call returns a new NoOpStorage that is not cached, so calls made
        // after init reach the real storage. Its reads ignore the caller's defaults.
        if (instance == null) {
            synchronized (StorageProvider.class) {
                if (instance == null) {
                    // 返回空实现，避免空指针异常
                    return new NoOpStorage();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化存储实例（线程安全）
     * 
     * 功能说明：
     * - 初始化基于 SharedPreferences 的存储实现
     * - 必须在使用存储之前调用此方法
     * - 内部使用 application context
     * 
     * @param context Android 上下文
     */
    public static synchronized void init(Context context) {
        // A second init replaces the instance, but PreferenceUtils keeps the SharedPreferences
        // from its first init.
        instance = new SharedPrefsStorage(context);
    }

}
