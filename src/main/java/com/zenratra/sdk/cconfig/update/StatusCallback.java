/*
 * Callback with one method for a completed load and one for a failed load.
 */
package com.zenratra.sdk.cconfig.update;

/**
 * 状态回调接口
 */
public interface StatusCallback {

    public void onLoaded();

    public void onFailed();
}
