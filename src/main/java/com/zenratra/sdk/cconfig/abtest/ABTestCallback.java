package com.zenratra.sdk.cconfig.abtest;

/**
 * 请求 ab 测试配置的结果回调
 */
public interface ABTestCallback<T> {

    void onSuccess(T result);

    /**
     * code is the HTTP status, 0 when no answer came back.
     */
    void onError(int code, String msg);
}
