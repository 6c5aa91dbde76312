/*
 * Sends HTTP requests on a shared eight-thread pool and hands each result to a callback. post
 * queues a task through requestAsync. The task runs doRequest, which opens the connection, writes
 * the optional and optionally compressed body, reads the whole response into an HttpResponse, and
 * then lets requestAsync choose onSuccess or onError from the status code. compress and decompress
 * pair GZIP with ByteCodec so a payload can travel as a string.
 */
package com.zenratra.sdk.cconfig.json;

import android.os.Build;

import com.zenratra.sdk.dataacqu.net.ByteCodec;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HttpHelper {

    // 固定大小线程池
    private static final ExecutorService executor = Executors.newFixedThreadPool(8);

    // 关闭流与连接，忽略关闭时的异常
    private static void closeQuietly(BufferedOutputStream bufferedOut, OutputStream rawOut, InputStream input, HttpURLConnection conn) {
        // Each resource is closed in its own try, so one failure still lets the rest close; the
        // errors reach the log only when debug logging is on.
        if (bufferedOut != null) {
            try {
                bufferedOut.close();
            } catch (Exception e) {
                RemoteConfigLog.log("YFRemoteConfig" + e.getMessage());
            }
        }

        if (rawOut != null) {
            try {
                rawOut.close();
            } catch (Exception e) {
                RemoteConfigLog.log("YFRemoteConfig" + e.getMessage());
            }
        }

        if (input != null) {
            try {
                input.close();
            } catch (Exception e) {
                RemoteConfigLog.log("YFRemoteConfig" + e.getMessage());
            }
        }

        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception e) {
                RemoteConfigLog.log("YFRemoteConfig" + e.getMessage());
            }
        }
    }

    /**
     * 解压 GZIP -> 文本
     */
    public static String decompress(String compressed) {
        // Stays null for null or empty input, for an IOException such as input that is not GZIP
        // data, and on platform versions below KITKAT, where the string is never built.
        String decompressed = null;
        if (compressed != null && compressed.length() != 0){
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] decoded = ByteCodec.decode(compressed);

            try (ByteArrayInputStream bis = new ByteArrayInputStream(decoded);
                 GZIPInputStream gis = new GZIPInputStream(bis)) {
                byte[] buffer = new byte[1024];
                int len;
                // Reads 1024-byte chunks until end of stream, so output of any size accumulates in
                // out.
                while ((len = gis.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    decompressed = new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return decompressed;
    }

    /**
     * 压缩
     */
    public static String compress(String str) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.getBytes().length);

        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes());
        // Closing the GZIP stream before toByteArray writes the GZIP trailer; reading out any
        // earlier would give an incomplete stream.
        gzip.close();
        byte[] compressed = out.toByteArray();
        out.close();
        // ByteCodec.encode turns the compressed bytes into something that can be returned as a
        // String.
        return new String(ByteCodec.encode(compressed));
    }


    /**
     * HTTP POST （支持 GZIP 压缩）
     */
    public static void post(String url, Map<String, String> headers, String outStr, boolean needCompress, HttpCallback callback) {
        // Returns at once; the callback later fires on a pool thread, not on the caller's thread.
        requestAsync("POST", url, headers, outStr, needCompress, callback);
    }

    // === 内部实现 ===

    private static HttpResponse doRequest(String method, String path, Map<String, String> headers, String outStr, boolean needCompress) {
        // Starts with responseCode 0 and a null body and error; any exception below leaves
        // responseCode at 0.
        HttpResponse response = new HttpResponse();
        HttpURLConnection conn = null;
        OutputStream out = null;
        BufferedOutputStream bufferedOutputStream=null;
        InputStream inputStream=null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30* 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod(method);

            if ("POST".equals(method)) {
                conn.setDoOutput(true);
            }

            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }

            // A null outStr sends no body; with needCompress the text is compressed and
            // ByteCodec-encoded first, then sent as UTF-8 bytes.
            if (outStr != null) {
                byte[] bytes;
                if (needCompress) {
                    bytes = compress(outStr).getBytes(StandardCharsets.UTF_8);
                } else {
                    bytes = outStr.getBytes(StandardCharsets.UTF_8);
                }
                // Must come before getOutputStream connects; the exact length is sent up front
                // instead of buffering or chunking the body.
                conn.setFixedLengthStreamingMode(bytes.length);

                out= conn.getOutputStream();
                bufferedOutputStream = new BufferedOutputStream(out);
                bufferedOutputStream.write(bytes);
                bufferedOutputStream.flush();
            }

            int responseCode = conn.getResponseCode();
            try {
                inputStream = conn.getInputStream();
            } catch (FileNotFoundException e) {
                // HttpURLConnection throws FileNotFoundException from getInputStream for error
                // statuses such as 404, so the error body is read instead.
                inputStream = conn.getErrorStream();
            }
            // If getErrorStream returned null, this throws, and the catch records the error with
            // responseCode still 0.
            byte[] inputAllBytes = readAllBytes(inputStream);
            inputStream.close();
            String body = new String(inputAllBytes, StandardCharsets.UTF_8);
            // 响应码只在完整读取响应体后才写入
            response.responseCode = responseCode;
            response.body = body;

        } catch (Exception e) {
            response.error = e.getMessage();
        } finally {
            closeQuietly(bufferedOutputStream, out, inputStream, conn);
        }
        return response;
    }

    private static void requestAsync(final String method, final String path, final Map<String, String> headers, final String outStr, final boolean needCompress, final HttpCallback callback) {
        Runnable runnable = () -> {
            HttpResponse response = doRequest(method, path, headers, outStr, needCompress);
            // Only 200 through 299 count as success: 204 goes to onSuccess, while 304, 404 or the
            // 0 left by an exception go to onError.
            if (response.responseCode >= 300 || response.responseCode < 200) {
                callback.onError(response);
            } else {
                callback.onSuccess(response);
            }
        };
        // With eight threads, a ninth concurrent request waits in the pool's queue until one
        // finishes.
        executor.submit(runnable);
    }

    // 读取输入流的全部字节
    private static byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[8192];
        int read;
        while ((read = is.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, read);
        }
        buffer.flush();
        return buffer.toByteArray();
    }

    /**
     * HTTP 回调接口
     */
    public interface HttpCallback {
        void onSuccess(HttpResponse response);
        void onError(HttpResponse response);
    }

    /**
     * HTTP 响应封装
     */
    public static class HttpResponse {
        public int responseCode;
        /**
         * Decoded as UTF-8 from either the normal or the error stream.
         */
        public String body;
        /**
         * Exception message when the request failed, otherwise null.
         */
        public String error;
    }
}
