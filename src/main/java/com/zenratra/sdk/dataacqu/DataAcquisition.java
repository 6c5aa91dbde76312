package com.zenratra.sdk.dataacqu;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.zenratra.sdk.dataacqu.config.ConfigManager;
import com.zenratra.sdk.dataacqu.init.InitCallback;
import com.zenratra.sdk.dataacqu.net.HttpClient;
import com.zenratra.sdk.dataacqu.net.IdUtils;
import com.zenratra.sdk.dataacqu.net.NetworkMonitor;
import com.zenratra.sdk.dataacqu.net.Prefs;
import com.zenratra.sdk.dataacqu.net.RegistrationReporter;
import com.zenratra.sdk.dataacqu.net.StringUtils;
import com.zenratra.sdk.dataacqu.net.TimeSyncClock;
import com.zenratra.sdk.dataacqu.upload.DataSender;
import com.zenratra.utils.LogUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Entry of the analytics SDK. init starts the pipeline; track records an event; userAdd, userSet
 * and userSetOnce record a user add, set and set-once, told apart by the payload's __data_type.
 */
public class DataAcquisition {
    private static boolean started = false;
    private static volatile boolean fetchingFid = false;

    /**
     * Starts the pipeline on the first call only. Every call fetches the fid while it is still
     * missing, reports the registration (RegistrationReporter retries a failed one and skips a
     * recent one) and asks for the online config (ConfigManager lets one request run at a time).
     */
    public static synchronized void init(Application application, InitCallback callback) {
        try {
            if (!started) {
                started = true;
                start(application);
            }
            fetchFid();
            RegistrationReporter.report();
            ConfigManager.requestConfig(DeviceInfo.getInstance().appId);
        } catch (Exception e) {
            LogUtils.e("init failed: " + e.getMessage());
            if (callback != null) {
                callback.onInitFailed(e.getMessage());
            }
            return;
        }
        if (callback != null) {
            callback.onInitSuccess();
        }
    }

    private static void start(Application application) {
        Context context = application.getApplicationContext();
        Prefs.init(context);
        DeviceInfo.getInstance().init(context);
        loadConfig(DeviceInfo.getInstance().appId);

        NetworkMonitor.getInstance().init(context);
        // The network callback may report only later changes; start the clock sync at once when
        // already online, as register() does below API 21. startSync runs once.
        if (NetworkMonitor.getInstance().isNetworkAvailable()) {
            NetworkMonitor.startTimeSync();
        }
        DataSender.getInstance().init(context);
        DataSender.getInstance().startTimer();
    }

    /**
     * Restores the app id's record from Prefs: fid, bid (made on the first start), first start
     * time, and active days (counted once per server date).
     */
    private static void loadConfig(String appId) {
        Prefs prefs = Prefs.getInstance();
        AppConfig config = AppConfig.getConfig(appId);
        config.fid = prefs.getString("__fid_" + appId);

        config.bid = prefs.getString("__bid_" + appId);
        if (StringUtils.isBlank(config.bid)) {
            config.bid = IdUtils.randomUuid();
            prefs.put("__bid_" + appId, config.bid);
        }

        String first = prefs.getString("__first_start_time_" + appId);
        if (StringUtils.isBlank(first)) {
            first = String.valueOf(TimeSyncClock.getInstance().getServerTimeMillis());
            prefs.put("__first_start_time_" + appId, first);
        }
        config.firstStartTime = Long.parseLong(first);

        String today = TimeSyncClock.getInstance().formatServerTime("yyyyMMdd");
        int days = Math.max(prefs.getInt("__active_days_" + appId), 0);
        if (!today.equals(prefs.getString("__active_day_" + appId))) {
            days++;
            prefs.putInt("__active_days_" + appId, days);
            prefs.put("__active_day_" + appId, today);
        }
        config.activeDays = days;
    }

    /**
     * Asks the collector for the app id's fid unless one is kept or a request is in flight. The
     * answer is {"fid":"..."}; the fid is kept in Prefs.
     */
    private static void fetchFid() {
        final String appId = DeviceInfo.getInstance().appId;
        final AppConfig config = AppConfig.getConfig(appId);
        if ((StringUtils.isNotEmpty(config.fid) && !config.fid.equals("null")) || fetchingFid) {
            return;
        }
        fetchingFid = true;
        HttpClient.get(HttpClient.getUrlForAppid("FID", appId), null, null, false, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(HttpClient.HttpResponse response) {
                try {
                    String fid = new JSONObject(response.body).optString("fid");
                    if (StringUtils.isNotEmpty(fid)) {
                        config.fid = fid;
                        Prefs.getInstance().put("__fid_" + appId, fid);
                    }
                } catch (Exception e) {
                    LogUtils.e("fid answer unreadable: " + e.getMessage());
                }
                fetchingFid = false;
            }

            @Override
            public void onError(HttpClient.HttpResponse response) {
                LogUtils.d("fid request error: " + response.statusCode + " " + response.errorMessage);
                fetchingFid = false;
            }
        });
    }

    private static DataEvent newEvent(Map map) {
        DataEvent event = new DataEvent();
        event.appId = DeviceInfo.getInstance().appId;
        event.props = map != null ? new JSONObject(map) : null;
        event.eventTime = TimeSyncClock.getInstance().getServerTimeMillis();
        event.elapsedRealTime = SystemClock.elapsedRealtime();
        event.dataStatus = TimeSyncClock.getInstance().synced ? 1 : 0;
        return event;
    }

    /** Records an event. */
    public static void track(String eventName, Map map) {
        DataEvent event = newEvent(map);
        event.eventName = eventName;
        DataSender.getInstance().saveEvent(event);
    }

    /** Records a user add: the collector adds the numbers to the user's totals. */
    public static void userAdd(Map map) {
        saveUser("user_add", map);
    }

    /** Records a user set: the values replace the user's. */
    public static void userSet(Map map) {
        saveUser("user_set", map);
    }

    /** Records a user set-once: the values are kept only where the user has none. */
    public static void userSetOnce(Map map) {
        saveUser("user_setOnce", map);
    }

    private static void saveUser(String dataType, Map map) {
        DataEvent event = newEvent(map);
        event.dataType = dataType;
        DataSender.getInstance().saveUser(event);
    }
}
