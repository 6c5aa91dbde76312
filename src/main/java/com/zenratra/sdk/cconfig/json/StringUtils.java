/*
 * Returns true for null or zero-length strings; whitespace-only strings count as non-empty.
 */
package com.zenratra.sdk.cconfig.json;

public class StringUtils {
    public static boolean isEmpty(String str){
        if (str == null || str.length() == 0){
            return true;
        }
        return false;
    }
}
