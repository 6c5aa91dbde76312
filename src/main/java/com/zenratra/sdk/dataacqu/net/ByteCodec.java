package com.zenratra.sdk.dataacqu.net;

import android.util.Base64;

/**
 * Turns the gzip bytes of a request body into text and back: Base64 on one line.
 */
public class ByteCodec {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
