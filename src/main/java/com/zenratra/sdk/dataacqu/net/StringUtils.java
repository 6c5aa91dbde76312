package com.zenratra.sdk.dataacqu.net;

/**
 * Null-safe checks on the strings kept in Prefs and DeviceInfo.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Also true for a string of only whitespace.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
