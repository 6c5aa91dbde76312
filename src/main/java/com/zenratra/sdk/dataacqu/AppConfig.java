package com.zenratra.sdk.dataacqu;

import java.util.HashMap;
import java.util.Map;

/**
 * The ids and counters kept for one app id. getConfig and forAppId give the same record, made
 * empty on first use; DataAcquisition fills it.
 */
public class AppConfig {
    private static final Map<String, AppConfig> configs = new HashMap<>();

    /** Id the collector hands out for the app id; no upload runs without it. */
    public String fid;
    /** Install id, made once per app id on this device. */
    public String bid;
    public long firstStartTime;
    /** Number of distinct days the app was started on. */
    public int activeDays;

    public static synchronized AppConfig getConfig(String appId) {
        AppConfig config = configs.get(appId);
        if (config == null) {
            config = new AppConfig();
            configs.put(appId, config);
        }
        return config;
    }

    public static AppConfig forAppId(String appId) {
        return getConfig(appId);
    }
}
