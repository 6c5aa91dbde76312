/*
 * Reports the outcome of initialization: success with no data, or failure with an error string.
 */
package com.zenratra.sdk.dataacqu.init;

/* 初始化回调接口 */
public interface InitCallback {

    void onInitSuccess();
    void onInitFailed(String error);
}
