/*
 * Sends GET and POST requests asynchronously over HttpURLConnection and builds the endpoint URLs
 * the SDK talks to. get and post both hand off to enqueue, which submits a task to a shared pool
 * of eight threads. That task runs doRequest, then calls onSuccess for a 2xx status or onError
 * otherwise, on the pool thread rather than the caller's. doRequest can gzip the body through
 * gzipCompress, writes it with a fixed length, reads the reply through readAll and releases
 * everything through closeQuietly. The URL builders choose global or inland hosts from the
 * DeviceInfo singleton's inland flag, and a test host when its environment is 0.
 */
package com.zenratra.sdk.dataacqu.net;

import com.zenratra.sdk.dataacqu.DeviceInfo;
import com.zenratra.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * HTTP 客户端，提供基于 HttpURLConnection 的异步 GET/POST 请求能力。
 *
 * 特性：
 * - 线程池异步执行，不阻塞调用线程
 * - GZIP 压缩请求体（通过 apiZip 开关）
 * - 压缩请求使用正确的 UTF-8 Content-Length
 * - 成功回调 onSuccess / 失败回调 onError
 */
public class HttpClient {

    /**
     * Static and shared by every request in the process: at most eight requests run at once, and
     * further tasks wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(8);

    /**
     * statusCode and body are set only when a response was read, and errorMessage only when an
     * exception was thrown, so a failed request keeps statusCode at 0.
     */
    public static class HttpResponse {
        public int statusCode;
        public String body;
        public String errorMessage;
    }

    /**
     * Both methods are called on a pool thread, so work that must run on a particular thread has
     * to be handed over by the implementation.
     */
    public interface ResponseCallback {
        void onSuccess(HttpResponse response);
        void onError(HttpResponse response);
    }

    /**
     * Each resource is closed in its own try block, so a failure on one still lets the later ones
     * close and disconnect; errors are only logged. The buffered stream is closed first so its
     * pending bytes are flushed into the raw stream before that one closes.
     */
    private static void closeQuietly(BufferedOutputStream bufferedOutputStream, OutputStream outputStream, InputStream inputStream, HttpURLConnection connection) {
        try {
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
        } catch (Exception e) {
            LogUtils.i(e.getMessage());
        }

        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception e) {
            LogUtils.i(e.getMessage());
        }

        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            LogUtils.i(e.getMessage());
        }

        try {
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {
            LogUtils.i(e.getMessage());
        }
    }

    /**
     * gzip压缩
     */
    public static String gzipCompress(String data) throws IOException {
        // The uncompressed length is only an initial capacity; the buffer grows if the output is
        // larger.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.getBytes().length);
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data.getBytes());
        // Closing the gzip stream writes the trailer; reading bos before this would give an
        // incomplete stream.
        gzip.close();

        byte[] compressed = bos.toByteArray();
        bos.close();

        // The compressed bytes go through ByteCodec.encode and the result becomes a String, which
        // doRequest then encodes as UTF-8 for sending.
        return new String(ByteCodec.encode(compressed));
    }

    public static void get(String url, Map<String, String> headers, String data, boolean apiZip, ResponseCallback callback) {
        enqueue("GET", url, headers, data, apiZip, callback);
    }

    public static String getUrl(String type) {
        String urlString = null;
        // The inland flag switches to getUrlInland. Only "REG" maps to an address; any other
        // type yields null, and a null type throws.
        if (DeviceInfo.getInstance().inland) {
            return getUrlInland(type);
        }
        // Matching is exact and case-sensitive, so "reg" yields null.
        if (type.equals("REG")) {
            urlString = "https://spatial.analytics-global.example/egs";
        }
        LogUtils.d("http request getUrl url TYPE:" + type + " URL:" + urlString);
        return urlString;
    }

    public static String getUrlInland(String type, String appid) {
        String urlString = null;
        // Uses the same type keys as getUrlForAppid but with inland hosts; an unknown type returns
        // null.
        if (type.equals("CONFIG")) {
            urlString = "https://epcfg.analytics-cn.example/sapi/v5/config/" + appid;
        } else if (type.equals("V5DATA")) {
            String url = DeviceInfo.v5DataUrlInland;
            if (DeviceInfo.getInstance().environment == 0) {
                //测试环境
                url = "https://e5log1.analytics-cn.example/track/test/";
            }
            // Appends the appId held by DeviceInfo, not the appid argument; only CONFIG and FID
            // use the argument.
            url += DeviceInfo.getInstance().appId;
            urlString = url;
        } else if (type.equals("V3DATA")) {
            // V3DATA has no inland variant: it uses the same base URL and global test host as
            // getUrlForAppid.
            String url = DeviceInfo.v3DataUrl;
            if (DeviceInfo.getInstance().environment == 0) {
                //测试环境
                url = "https://e3log1.analytics-global.example/track/test/";
            }
            url += DeviceInfo.getInstance().appId;
            urlString = url;
        } else if (type.equals("FID")) {
            urlString = "https://epcfg.analytics-cn.example/sapi/v5/1/" + appid;
        }
        LogUtils.d("http request getUrlForAppid_Inland url TYPE:" + type + " URL:" + urlString);
        return urlString;
    }

    public static String getUrlForAppid(String type, String appid) {
        // With inland set, this delegates to getUrlInland; otherwise the global hosts below are
        // used. An unknown type returns null.
        if (DeviceInfo.getInstance().inland) {
            return getUrlInland(type, appid);
        }
        String urlString = null;
        if (type.equals("CONFIG")) {
            urlString = "https://epcfg.analytics-global.example/sapi/v5/config/" + appid;
        } else if (type.equals("V5DATA")) {
            String url = DeviceInfo.v5DataUrlOverseas;
            if (DeviceInfo.getInstance().environment == 0) {
                //测试环境
                url = "https://e5log1.analytics-global.example/track/test/";
            }
            url += DeviceInfo.getInstance().appId;
            urlString = url;
        } else if (type.equals("V3DATA")) {
            String url = DeviceInfo.v3DataUrl;
            if (DeviceInfo.getInstance().environment == 0) {
                //测试环境
                url = "https://e3log1.analytics-global.example/track/test/";
            }
            url += DeviceInfo.getInstance().appId;
            urlString = url;
        } else if (type.equals("FID")) {
            urlString = "https://epcfg.analytics-global.example/sapi/v5/1/" + appid;
        }

        LogUtils.d("http request getUrlForappid com url TYPE:" + type + " URL:" + urlString);
        return urlString;
    }

    public static String getUrlInland(String type) {
        String urlString = null;
        if (type.equals("REG")) {
            urlString = "https://spatial.analytics-cn.example/egs";
        }
        LogUtils.d("http request getUrl_For url TYPE:" + type + " URL:" + urlString);
        return urlString;
    }

    public static void post(String url, Map<String, String> headers, String data, boolean apiZip, ResponseCallback callback) {
        enqueue("POST", url, headers, data, apiZip, callback);
    }

    /**
     * Returns a response object for every input: any exception, including a malformed URL, a
     * timeout or an I/O failure, is caught and stored in errorMessage.
     */
    private static HttpResponse doRequest(String method, String urlString, Map<String, String> headers, String data, boolean apiZip) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        BufferedOutputStream bos = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // Allows 30 seconds for connecting and another 30 seconds while waiting for data.
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod(method);

            // Only POST turns on output explicitly, but the body below is written whenever data is
            // non-null.
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
            }

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (data != null) {
                String writeData = apiZip ? HttpClient.gzipCompress(data) : data;
                byte[] dataBytes = writeData.getBytes("UTF-8");
                // The length must count bytes, not chars: the body "中a" is 2 chars but 4 UTF-8
                // bytes, and fixed-length streaming requires exactly the declared number of bytes
                // to be written.
                connection.setFixedLengthStreamingMode(dataBytes.length);
                outputStream = connection.getOutputStream();
                bos = new BufferedOutputStream(outputStream);
                bos.write(dataBytes);
                bos.flush();
            }

            // Sends the request and reads the status line; the code is taken before choosing which
            // stream holds the body.
            int code = connection.getResponseCode();
            // For error statuses such as 404, getInputStream throws FileNotFoundException, so the
            // error stream is read instead to keep the server's error body.
            try {
                inputStream = connection.getInputStream();
            } catch (FileNotFoundException e) {
                inputStream = connection.getErrorStream();
            }

            byte[] body = readAll(inputStream);
            inputStream.close();

            // Decodes the body as UTF-8 whatever charset the response declares.
            String result = new String(body, "UTF-8");
            response.statusCode = code;
            response.body = result;
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        } finally {
            closeQuietly(bos, outputStream, inputStream, connection);
        }
        return response;
    }

    /**
     * Returns at once; the request and its callback run later on the executor.
     */
    private static void enqueue(String method, String urlString, Map<String, String> headers, String data, boolean apiZip, ResponseCallback callback) {
        Runnable task = () -> {
            HttpResponse httpResponse = doRequest(method, urlString, headers, data, apiZip);
            int statusCode = httpResponse.statusCode;
            // statusCode stays 0 when doRequest caught an exception, so transport failures also
            // reach onError, with errorMessage set and body null.
            if (statusCode >= 200 && statusCode < 300) {
                callback.onSuccess(httpResponse);
            } else {
                callback.onError(httpResponse);
            }
        };
        executor.submit(task);
    }

    /**
     * Reads in 8 KB chunks until read returns -1, holding the whole body in memory.
     */
    private static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, len);
        }
        output.flush();
        return output.toByteArray();
    }
}
