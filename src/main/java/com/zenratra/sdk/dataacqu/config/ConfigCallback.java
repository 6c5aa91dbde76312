/*
 * Receives a JSON object and an appid whenever ConfigManager notifies its registered listeners.
 */
package com.zenratra.sdk.dataacqu.config;

import org.json.JSONObject;

/* 在线配置回调接口 */
public interface ConfigCallback {

    void onConfigChanged(JSONObject config, String appid);
}
