package com.zenratra.sdk.cconfig.abtest;

import android.content.Context;

import com.zenratra.sdk.cconfig.storage.StorageProvider;
import com.zenratra.sdk.cconfig.update.SimpleCallback;

/**
 * ab 测试入口：初始化存储和请求，按 key 读取实验参数。
 */
public class AbTestManager {

    private static final AbTestManager instance = new AbTestManager();

    private final ABTestHelper helper = new ABTestHelper();

    public static AbTestManager getInstance() {
        return instance;
    }

    /**
     * Storage comes first: the helper loads the cached experiments from it at once.
     */
    public static void init(Context context, SimpleCallback listener) {
        StorageProvider.init(context);
        instance.helper.init(context, listener);
    }

    /**
     * The experiment's value in the type of defaultValue; defaultValue when there is no running
     * experiment for the key or its value can't be read in that type.
     */
    public <T> T getValue(String key, T defaultValue) {
        T value = ABTestCacheManager.getInstance().getExperimentValue(key, defaultValue);
        return value != null ? value : defaultValue;
    }
}
