package com.zenratra.sdk.cconfig.update;

/**
 * 简单回调接口
 */
public interface SimpleCallback {

    /**
     * 完成时回调。
     */
    void onComplete();
}
