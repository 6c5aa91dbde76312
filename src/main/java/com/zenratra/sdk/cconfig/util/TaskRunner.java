package com.zenratra.sdk.cconfig.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 后台任务执行器（静态单例）
 * 
 * 功能说明：
 * - 提供一个专用的后台线程用于执行异步任务
 * - 基于 HandlerThread 实现，任务按提交顺序执行
 * - 延迟初始化，第一次使用时才创建线程和 Handler
 */
public class TaskRunner {

    /** 用于发送任务的 Handler（绑定后台线程的 Looper） */
    private Handler handler;


    // 判断是否已存在实例
    public static synchronized Handler getHandler() {
        // The class-level lock ensures only one HandlerThread is started even when first calls
        // overlap. The thread is never quit and lives as long as the process.
        Handler handler = LazyHolder.instance.handler;
        if (handler == null) {
            // 实例不存在就创建新的实例
            HandlerThread handlerThread = new HandlerThread("SAB.TaskRunner");
            // getLooper waits for the thread's looper, so the thread must be started before the
            // Handler is built.
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            LazyHolder.instance.handler = handler;
        }
        return handler;
    }

    /**
     * 延迟单例（静态内部类）
     * 
     * TaskRunner 实例在 LazyHolder 第一次被加载时才创建，
     * 由 JVM 类加载机制保证只创建一次
     */
    private static class LazyHolder {
        static TaskRunner instance = new TaskRunner();
    }
}
