/*
 * Produces hex identifiers: an MD5 digest of a string as 32 lowercase hex characters, and a random
 * UUID with its hyphens removed.
 */
package com.zenratra.sdk.dataacqu.net;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class IdUtils {

    /**
     * Returns "" for null or empty input and also when MD5 is unavailable, so these cases cannot
     * be told apart from the result.
     */
    public static String md5(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        try {
            //拿到一个MD5转换器
            MessageDigest digest = MessageDigest.getInstance("MD5");
            //输入的字符串转换成字节数组
            byte[] inputByteArray = str.getBytes();
            //inputByteArray是输入字符串转换得到的字节数组
            byte[] outputByteArray = digest.digest(inputByteArray);
            //转换并返回结果，也是字节数组，包含16个元素
            //字符数组转换成字符串返回
            StringBuilder builder = new StringBuilder();
            for (byte byteData : outputByteArray) {
                // Masking with 0xFF makes the byte unsigned first; a byte of 0x0A formats as "a",
                // so a zero is prepended to keep two digits per byte and 32 characters in all.
                String hex = Integer.toHexString(0xFF & byteData);
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            }

            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String randomUuid() {
        // The 36-character UUID text minus its four hyphens leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

}
