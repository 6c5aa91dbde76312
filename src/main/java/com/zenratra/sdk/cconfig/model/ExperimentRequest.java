/*
 * Builds the JSON body for an experiment request by merging three sources into one object in a
 * fixed order: the cached history array under history_test, the stored last update time under
 * before_update_time, and then every non-empty key of experimentData. Because experimentData is
 * copied last, any of its keys named history_test or before_update_time replace the earlier
 * values. The constructor only stores its arguments, and all reading from the cache and
 * StorageProvider happens on each buildRequestBody call.
 */
package com.zenratra.sdk.cconfig.model;

import android.text.TextUtils;

import com.zenratra.sdk.cconfig.abtest.ABTestCacheManager;
import com.zenratra.sdk.cconfig.storage.StorageProvider;
import com.zenratra.sdk.cconfig.util.JsonFormatter;
import com.zenratra.sdk.cconfig.util.Logger;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实验请求数据构建器
 * 
 * 功能说明：
 * - 构建实验请求数据
 * - 整合历史实验参数、上次更新时间和实时实验数据
 * 
 * 数据来源：
 * - history_test: 从 ABTestCacheManager 获取（仅非测试模式）
 * - before_update_time: 从 StorageProvider 获取
 * - 其他数据: 从构造函数传入的 experimentData 复制
 * 
 * @see ABTestCacheManager
 */
public class ExperimentRequest {

    /** 用户传入的参数 */
    private Map<String, String> params;
    
    /** 应用标识 */
    private String appKey;

    /** 实时实验数据 */
    private JSONObject experimentData;

    /**
     * 构造函数
     * 
     * @param params 用户传入的参数
     * @param appKey 应用标识
     * @param experimentData 实时实验数据
     */
    public ExperimentRequest(Map<String, String> params, String appKey,
                             JSONObject experimentData) {
        // References are kept as given, so changes made to the same experimentData object before
        // buildRequestBody show up in the body.
        this.params = params;
        this.experimentData = experimentData;
        this.appKey = appKey;
    }

    /**
     * 构建请求体数据
     * 
     * 处理流程：
     * 1. 从缓存管理器获取历史实验参数
     * 2. 从存储中获取上次更新时间
     * 3. 遍历 experimentData，添加到请求体
     * 4. 返回完整的 JSON 对象
     * 
     * 参数处理说明：
     * - params 参数在此处未使用
     * 
     * @return JSON 格式的请求体数据
     */
    public JSONObject buildRequestBody() {
        JSONObject requestBody = new JSONObject();

        try {
            // 1. 获取历史实验参数
            JSONArray historyExperiments = ABTestCacheManager
                    .getInstance()
                    .getHistoryExperiments();

            boolean isDebug = StorageProvider.getInstance().getBoolean("key_with_isdebug", false);

            // Before StorageProvider.init the debug flag reads false, since NoOpStorage ignores
            // the default, so history is then included whenever the cache returns a non-null
            // array.
            if (!isDebug){
                //当前不是调试模式才需要添加
                Logger.debug("当前不是测试模式，需要添加上次实验参数");

                // 2. 添加历史实验参数（如果存在）
                if (historyExperiments != null) {
                    requestBody.put("history_test", historyExperiments);
                }
            }


            // 3. 添加上次更新时间
            long lastUpdateTime = StorageProvider.getInstance()
                    .getLong("key_with_updateTime", 0);
            // Zero is both the stored default and what NoOpStorage returns, so the field is left
            // out when no time has been saved.
            if (lastUpdateTime > 0) {
                requestBody.put("before_update_time", lastUpdateTime);
            }

            // 4. 添加实时实验数据
            if (this.experimentData != null) {
                // 遍历所有实时实验数据
                Iterator<String> keys = this.experimentData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!TextUtils.isEmpty(key)) {
                        // 添加到请求体（会覆盖已添加的同名字段）
                        requestBody.put(key, this.experimentData.opt(key));
                    }
                }
            }

            // 5. 打印调试日志
            Logger.debug("ExperimentRequestgetRequestParams | request:\n" +
                    JsonFormatter.format(requestBody.toString()));
        } catch (Exception e) {
            // On any exception the fields already put are kept, and the partial object is returned
            // rather than null.
            e.printStackTrace();
            Logger.error("ExperimentRequest createRequestBody " + e.getMessage());
        }

        return requestBody;
    }

}
