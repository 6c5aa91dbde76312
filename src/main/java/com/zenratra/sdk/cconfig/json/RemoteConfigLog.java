/*
 * Writes debug-only log lines prefixed with the calling file and source line, and turns this
 * logger and Logger on or off together.
 */
package com.zenratra.sdk.cconfig.json;

import android.util.Log;

import com.zenratra.sdk.cconfig.util.Logger;

public class RemoteConfigLog {

    /**
     * Off by default, so log does nothing until setDebug(true).
     */
    static boolean debug = false;
    static String tag = "YFRemoteConfig";
    static int lineNumber;
    static String methodName;
    static String fileName;

    private static String formatMessage(String msg){
        StringBuffer buffer = new StringBuffer();
        return buffer.append("(").append(fileName).append(":").append(lineNumber).append(")==>:").append(msg).toString();
    }

    /**
     * Synchronized because the caller's location sits in shared static fields between recordCaller
     * and formatMessage.
     */
    public static synchronized void log(String msg) {
        if (isDebug()) {
            StackTraceElement[] trace = (new Throwable()).getStackTrace();
            recordCaller(trace);
            Log.d(tag, formatMessage(msg));
        }
    }

    private static void recordCaller(StackTraceElement[] trace){
        // Index 0 is log itself, so index 1 is the method that called log.
        fileName = trace[1].getFileName();
        methodName = trace[1].getMethodName();
        lineNumber = trace[1].getLineNumber();
    }

    public static boolean isDebug(){
        return debug;
    }

    public static void  setDebug(boolean debug){
        RemoteConfigLog.debug = debug;

        if (debug){
            Logger.setEnabled(true);
        }else {
            Logger.setEnabled(false);
        }
    }

}
