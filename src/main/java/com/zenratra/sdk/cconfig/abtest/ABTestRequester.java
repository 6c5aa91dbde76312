/*
 * Builds an experiment request body from the caller's params and experimentData, posts it, and
 * turns the answer into a callback. A successful answer is decompressed, checked to be JSON,
 * merged by ABTestCacheManager, stamped with the update time in storage, and handed to onSuccess.
 * An empty or unreadable body, a failing merge or an HTTP failure goes to onError with the
 * response code.
 */
package com.zenratra.sdk.cconfig.abtest;

import android.text.TextUtils;

import com.zenratra.sdk.cconfig.json.HttpHelper;
import com.zenratra.sdk.cconfig.model.ExperimentRequest;
import com.zenratra.sdk.cconfig.storage.StorageProvider;
import com.zenratra.sdk.cconfig.util.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * 请求 ab 测试配置：请求体由 ExperimentRequest 生成，返回的 {"experiments":[...]} 与本地配置合并后
 * 回调合并结果（按参数 key 索引的进行中实验）。返回体与在线参数一样是压缩编码后的文本。
 */
public class ABTestRequester<T> {

    public void request(Map<String, String> params, JSONObject experimentData, final ABTestCallback<T> callback) {
        // Without experimentData the request carries a null app key; with it but no "appid" field,
        // optString gives "".
        String appKey = experimentData != null ? experimentData.optString("appid") : null;
        JSONObject body = new ExperimentRequest(params, appKey, experimentData).buildRequestBody();
        String url = "https://abtest.example/abtest/v1/";
        Logger.debug("YFABTestRequester request url:" + url + " reqData:" + body);

        HttpHelper.post(url, null, body.toString(), false, new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(HttpHelper.HttpResponse response) {
                String json = HttpHelper.decompress(response.body);
                Logger.debug("YFABTestRequester response:" + json);
                if (TextUtils.isEmpty(json)) {
                    callback.onError(response.responseCode, "empty response");
                    return;
                }
                Map<String, ?> experiments;
                try {
                    // A body that isn't JSON is an error, not an empty config.
                    new JSONObject(json);
                    // The merged map, not the raw answer, is what onSuccess receives.
                    experiments = ABTestCacheManager.getInstance().mergeNewConfig(json);
                } catch (Exception e) {
                    callback.onError(response.responseCode, e.getMessage());
                    return;
                }
                // Written only after a merge succeeds, so a failed request keeps the previous
                // update time.
                StorageProvider.getInstance().putLong("key_with_updateTime", System.currentTimeMillis());
                callback.onSuccess((T) experiments);
            }

            @Override
            public void onError(HttpHelper.HttpResponse response) {
                // Prefers the client's error text and falls back to the response body.
                callback.onError(response.responseCode, response.error != null ? response.error : response.body);
            }
        });
    }
}
