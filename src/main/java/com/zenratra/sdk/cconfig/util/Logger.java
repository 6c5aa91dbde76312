/*
 * Writes Android log lines under one fixed tag when the static enabled flag is set, prefixing each
 * message with the file and line of whoever called debug, error or info. Each of these captures a
 * stack trace, stores the caller's position in shared static fields through recordCaller, then
 * formats from those fields. Because the three methods are synchronized, another thread cannot
 * overwrite the fields between those steps.
 */
package com.zenratra.sdk.cconfig.util;

import android.util.Log;

public class Logger {
    static String tag = "YFRemoteABTest";

    private static String callerFile;
    private static String callerMethod;
    private static int callerLine;

    private static boolean enabled;

    private static String formatMessage(String message) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("(").append(callerFile).append(":").append(callerLine).append(")==>:").append(message);
        return buffer.toString();
    }

    public static synchronized void debug(String message) {
        if (isEnabled()) {
            // Index 0 of this trace is this method itself, so index 1 is the caller that
            // recordCaller reads.
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            recordCaller(stackTraceElements);
            Log.d(tag, formatMessage(message));
        }
    }

    public static synchronized void error(String message) {
        if (isEnabled()) {
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            recordCaller(stackTraceElements);
            Log.e(tag, formatMessage(message));
        }
    }

    // 记录调用日志方法的位置（栈的第二层）
    private static void recordCaller(StackTraceElement[] stackTraceElements) {
        callerFile = stackTraceElements[1].getFileName();
        callerMethod = stackTraceElements[1].getMethodName();
        callerLine = stackTraceElements[1].getLineNumber();
    }

    public static synchronized void info(String message) {
        if (isEnabled()) {
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            recordCaller(stackTraceElements);
            Log.i(tag, formatMessage(message));
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }
}
