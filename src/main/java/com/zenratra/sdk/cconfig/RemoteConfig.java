/*
 * Keeps a process-wide key/value config that getString reads under a fair read-write lock. The
 * config is built by parsing XML resource defaults into a staging map, overlaying the newest
 * stored database record and swapping the result into the live map. init performs that load and
 * registers a config listener; each config the listener reports is sent as a POST and repeated on
 * a timer. Responses flow through onRemoteResult into applyRemoteData, which records version and
 * update time in SharedPreferences and inserts the data row. setOptions must run before init,
 * since init stops early without options.
 */
package com.zenratra.sdk.cconfig;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;

import com.zenratra.sdk.cconfig.abtest.AbTestManager;
import com.zenratra.sdk.cconfig.util.Logger;
import com.zenratra.sdk.cconfig.json.HttpHelper;
import com.zenratra.sdk.cconfig.json.RemoteConfigLog;
import com.zenratra.sdk.cconfig.model2.ConfigEntry;
import com.zenratra.sdk.cconfig.model2.ConfigRecord;
import com.zenratra.sdk.cconfig.store.ConfigStore;
import com.zenratra.sdk.cconfig.store.PrefsHelper;
import com.zenratra.sdk.cconfig.task.ActivityDataTask;
import com.zenratra.sdk.cconfig.update.SimpleCallback;
import com.zenratra.sdk.cconfig.update.StatusCallback;
import com.zenratra.sdk.dataacqu.config.ConfigCallback;
import com.zenratra.sdk.dataacqu.config.ConfigManager;
import com.zenratra.sdk.dataacqu.net.AppUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemoteConfig {
    /**
     * Application-wide context, set by the first init that gets past its checks; stores,
     * preferences and XML parsing all use it, and triggerUpdate and getString treat null here as
     * not initialized.
     */
    private static Context context;
    /**
     * Requires a letter or underscore followed by 1 to 255 letters, digits or underscores, so keys
     * are 2 to 256 characters long: "a1" and "_x" match, "a" and "1a" do not. matches() requires
     * the whole trimmed key to fit.
     */
    public final static Pattern KEY_PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z0-9_]{1,255}");
    /**
     * Counts failed requests of the current request chain; sendImprintRequest resets it.
     */
    private static volatile AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Picks the request host in sendImprintRequest; each init call overwrites it with the
     * APP_INLAND value read through AppUtils.
     */
    public static boolean inland = false;
    /**
     * Global switch: when false, init, setOptions, setListener and triggerUpdate return early and
     * getString returns null.
     */
    public static boolean enabled = true;
    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms, four hours; used as both the first delay and the period
     * of the repeat timer.
     */
    public static long requestInterval =  4*60*60*1000;
    /**
     * init stops before loading anything while this is null; applyRemoteData reads its enabled
     * flag to choose between listener.onFailed and triggerUpdate.
     */
    private ConfigOptions options;
    private StatusCallback listener;
    /**
     * Handed to AbTestManager.init, so it only takes effect when set before init.
     */
    private SimpleCallback abTestListener;
    /**
     * Live map that getString reads; loadFromDatabase replaces its whole content under the write
     * lock, so readers see either the old set or the new one.
     */
    private static Map<String, ConfigEntry> cachedConfig = new HashMap<>();
    private static Map<String, String> defaultValues = new HashMap<>();
    //主要xml解析默认值和数据库中数据的合并
    private static Map<String, ConfigEntry> pendingConfig = new HashMap<>();
    private JSONObject pendingJson = null;
    private String appId = null;
    /**
     * When true, getValue delegates to AbTestManager and init initializes it; setAbTestListener
     * only accepts a listener while it is true.
     */
    private boolean abTestEnabled = false;
    private int xmlResId;
    /**
     * Holds the single active repeat timer so that a reschedule can cancel the previous one.
     */
    private Timer repeatTimer;
    /**
     * Fair and reentrant: reloadConfig holds the write lock while calling loadXmlDefaults and
     * loadFromDatabase, which lock it again, and that only works because the same thread may
     * re-acquire it.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock(true);

    /**
     * Lazy holder: the instance is built the first time InstanceHolder is touched, and JVM class
     * initialization makes that happen once even across threads.
     */
    public static RemoteConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private RemoteConfig() {}

    public static class InstanceHolder {
        private static final RemoteConfig INSTANCE = new RemoteConfig();
    }

    /**
     * Builds log text with one [K]/[V] pair per entry in map iteration order; a null map yields an
     * empty string.
     */
    private String toDebugString(Map<String, ConfigEntry> map) {
        StringBuffer sb = new StringBuffer();
        if (map != null) {
            for (Map.Entry<String, ConfigEntry> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue().toString();
                sb.append("\n[K] -> " + key + " ");
                sb.append("[V] -> " + value + "\n");
            }
        }
        return sb.toString();
    }

    //重新上报
    private void retryRequest(String url, String reqData) {
        // Reached from sendRequest on an error callback or a 400/500 reply; it sleeps on the
        // calling thread before sending again.
        RemoteConfigLog.log("YFRemoteConfigrequest error tryagin");
        try {
            // getAndIncrement returns the old count: failures one to three see 0, 1 and 2, wait 20
            // seconds and call sendRequest, which can come back here. The fourth failure sees 3,
            // waits five minutes and calls sendRequestOnce, which never retries.
            if (retryCount.getAndIncrement() >= 3) {
                Thread.sleep(5 * 60 * 1000L);
                sendRequestOnce(url, reqData);
            } else {
                Thread.sleep(20 * 1000L);
                RemoteConfigLog.log("YFRemoteConfig request agin num:" + retryCount.get());
                sendRequest(url, reqData);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the retry chain without sending again.
            e.printStackTrace();
        }
    }

    //激活相关
    private void reloadConfig(Boolean isActivation) {
        // Repeats the full load under the write lock: XML defaults into pendingConfig, then the
        // newest stored record laid over them and swapped into cachedConfig. isActivation false
        // does nothing, and any exception is swallowed while the lock is still released.
        try {
            //解析数据
            lock.writeLock().lock();
            if (isActivation) {
                loadXmlDefaults(context, xmlResId);
                loadFromDatabase(ConfigStore.getInstance(context).getLatestRecord());
                RemoteConfigLog.log("YFRemoteConfigactive new __ts success");
                if (options != null && listener != null) {
                    listener.onLoaded();
                }
            }
        } catch (Exception e) {
        } finally {
            lock.writeLock().unlock();
        }
    }

    //发起请求
    private void sendImprintRequest(JSONObject data, String appid) {
        // A null config sends nothing and leaves retryCount untouched.
        if (data == null) {
            return;
        }
        try {
            // If reading preferences or filling these fields fails, the request is still sent
            // below with whatever the object already holds.
            SharedPreferences sp = PrefsHelper.getPreferences(context);
            long lastVersion = sp.getLong("cconfig_sp_last_version", 0);
            long beforeUpdateTime = sp.getLong("cconfig_sp_last_request_time", 0);
            // Writes into the caller's object, which scheduleRepeatRequest reuses, so each timed
            // run sends the version and last update time stored at that moment.
            data.put("version", lastVersion);
            data.put("before_update_time", beforeUpdateTime); //支持首次为0
            data.put("config_version", getVersion());
            pendingJson = data;
            appId = appid;
        } catch (Exception e) {
            RemoteConfigLog.log(
                    "YFRemoteConfig[imprint] get version time fail" + e.getMessage());
        }
        try {
            RemoteConfigLog.log("YFRemoteConfig[imprint] send request. appid: " + appid);
            //国内国外上报不同的cconfiglog
            String imprintUrl = "https://config.example/param/v1/";
            if (inland) {
                imprintUrl = "https://config-cn.example/param/v1/";
            }
            RemoteConfigLog.log(
                    "YFRemoteConfig[imprint] request url:" + imprintUrl + " reqData:" + data.toString());
            // Reset so that every new request chain gets the three 20-second retries before the
            // five-minute last try.
            retryCount.set(0);
            sendRequest(imprintUrl, data.toString());
        } catch (Exception e) {
            RemoteConfigLog.log("YFRemoteConfig[imprint] fail" + e.getMessage());
        }
    }

    //发起定时请求
    private synchronized void scheduleRepeatRequest(JSONObject data, String appid) {
        RemoteConfigLog.log("TEST--getConfigJsonAgin 间隔时间" + requestInterval);
        // Cancelling first keeps at most one repeat chain running.
        if (repeatTimer != null) {
            repeatTimer.cancel();
        }
        Timer timer = new Timer();
        repeatTimer = timer;
        TimerTask task = new TimerTask() {
            public void run() {
                RemoteConfigLog.log("TEST--倒计时重新请求在线参数=======================");
                // Passes the same data object each time; sendImprintRequest refreshes its version
                // fields before sending.
                sendImprintRequest(data, appid);
            }
        };
        // The first request fires one interval after scheduling, then every interval; each call
        // replaces the previous Timer with a new one.
        timer.schedule(task, requestInterval, requestInterval);
    }

    /**
     * Overlays the stored record on whatever pendingConfig holds (normally the XML defaults) and
     * swaps the result into cachedConfig. Example: XML gives a=1 and b=2, and the record holds
     * {"k":"a","v":"3"}; cachedConfig ends with a=3 and b=2.
     */
    private void loadFromDatabase(ConfigRecord record) {
        RemoteConfigLog.log("YFRemoteConfig初始化数据库操作");
        if (record != null) {
            // record.data is a JSON array whose elements are read as strings, and each is parsed
            // as an object with the short fields k, v, t, e and g.
            String content = record.data;
            //Json string
            try {
                lock.writeLock().lock();
                if (!TextUtils.isEmpty(content)) {
                    // A malformed array throws here, before the swap, so cachedConfig keeps its
                    // old content and pendingConfig keeps its staged entries.
                    JSONArray jsonArray = new JSONArray(content);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A malformed element, or an error reading one item's fields, only drops
                        // that item.
                        try {
                            JSONObject item = new JSONObject(jsonArray.getString(i));
                            String key = "";
                            ConfigEntry configEntry = new ConfigEntry();
                            if (item.has("k")) {
                                key = item.getString("k");
                                configEntry.key = key;
                            }

                            if (item.has("v")) {
                                configEntry.value = item.getString("v");
                            }
                            if (item.has("t")) {
                                configEntry.type = item.getString("t");
                            }

                            if (item.has("e")) {
                                configEntry.entry = item.getString("e");
                            }

                            if (item.has("g")) {
                                configEntry.gName = item.getString("g");
                            }
                            // Items without a non-empty k are dropped; a repeated key keeps the
                            // last item read.
                            if (!TextUtils.isEmpty(key)) {
                                pendingConfig.put(item.getString("k"), configEntry);
                            }
                        } catch (Exception e) {
                            RemoteConfigLog.log("YFRemoteConfig[active] new __ts active false");
                        }
                    }
                }
                RemoteConfigLog.log("YFRemoteConfigxml默认配置与在线参数合并后的配置:" + toDebugString(pendingConfig));
                // Update config
                cachedConfig.clear();
                cachedConfig.putAll(pendingConfig);
                pendingConfig.clear();
                RemoteConfigLog.log("YFRemoteConfig[active] new __ts active success i");
            } catch (Exception e) {
                RemoteConfigLog.log("YFRemoteConfig[active] new __ts active false");
            } finally {
                lock.writeLock().unlock();
            }
        } else {
            // Without a record only the staged XML defaults become the live config; if nothing was
            // staged, cachedConfig ends up empty.
            try {
                RemoteConfigLog.log("YFRemoteConfig远程数据为空，加载本地xml默认配置");
                lock.writeLock().lock();
                cachedConfig.clear();
                cachedConfig.putAll(pendingConfig);
                pendingConfig.clear();
                RemoteConfigLog.log("YFRemoteConfig[active] new __ts active success ii");
            } catch (Exception e) {
            } finally {
                lock.writeLock().unlock();
            }
        }
    }

    /**
     * Reads an XML resource of entry elements, each holding key and value text, and stages the
     * valid pairs in pendingConfig and defaultValues. It returns at once, changing nothing, for a
     * null context or a resource id of zero or below.
     */
    private void loadXmlDefaults(Context context, int xmlRes) {
        RemoteConfigLog.log("YFRemoteConfig初始化xml操作");
        if (context == null) {
            return;
        }
        if (xmlRes <= 0) {
            return;
        }
        XmlResourceParser parser = null;
        try {
            lock.writeLock().lock();
            parser = context.getResources().getXml(xmlRes);
            // tagName holds the most recent start tag, which decides whether text becomes the
            // current key or the current value; the pair is committed at each closing entry tag.
            String tagName = null;
            String currentKey = null;
            String currentValue = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        RemoteConfigLog.log("YFRemoteConfigxml解析开始");
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if ("key".equals(tagName)) {
                            currentKey = parser.getText();
                        } else if ("value".equals(tagName)) {
                            currentValue = parser.getText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only pairs with both parts and a key that fits KEY_PATTERN are kept; a
                        // later entry with the same key replaces the earlier one.
                        if (parser.getName().equals("entry")) {
                            if (currentKey != null && currentValue != null) {
                                if (KEY_PATTERN.matcher(currentKey.trim()).matches()) {
                                    defaultValues.put(currentKey, currentValue);
                                    ConfigEntry configEntry = new ConfigEntry();
                                    configEntry.key= currentKey;
                                    configEntry.value = currentValue;
                                    pendingConfig.put(currentKey, configEntry);
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            RemoteConfigLog.log("YFRemoteConfigxmlentyMap 当前默认配置:" + toDebugString(pendingConfig));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            RemoteConfigLog.log("YFRemoteConfig[xmlLoad] xml load fail");
        } catch (IOException e) {
            e.printStackTrace();
            RemoteConfigLog.log("YFRemoteConfig[xmlLoad] xml load fail");
        } finally {
            if (parser != null) {
                parser.close();
            }
            lock.writeLock().unlock();
        }
    }

    //保存数据
    private boolean saveToDatabase(String data, String timeStamp, String action) {
        // Writes one row per response in table __cc: __ts holds the update time, __c the raw data
        // array and __a the action ("0" from applyRemoteData). Returns whether the row was stored.
        // endTransaction has its own try so close still runs.
        ConfigStore db = ConfigStore.getInstance(context);
        // A return of true still passes through finally, so the transaction also ends and the
        // store is closed on success.
        try {
            db.openWritable();
            db.database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("__ts", timeStamp);
            contentValues.put("__c", data);
            contentValues.put("__a", action);
            RemoteConfigLog.log(
                    "YFRemoteConfig[DbManager] insert timeStamp: "
                            + timeStamp
                            + " content: "
                            + data
                            + " active: "
                            + action);
            // insertOrThrow turns a constraint failure into an exception, which leads to false;
            // without setTransactionSuccessful, the endTransaction in finally rolls the insert
            // back.
            db.database.insertOrThrow("__cc", null, contentValues);
            db.database.setTransactionSuccessful();
            return true;
        } catch (SQLiteDatabaseCorruptException e) {
            RemoteConfigLog.log("YFRemoteConfig[DbManager] insert failed");
        } catch (Throwable e) {
            RemoteConfigLog.log("YFRemoteConfig[DbManager] insert failed" + e.getMessage());
        } finally {
            try {
                if (db.database != null) {
                    db.database.endTransaction();
                }
            } catch (Throwable ignored) {
            }
            db.close();
        }
        return false;
    }

    /**
     * Returns true only when newTime is non-zero and differs from the stored value, saving it with
     * a synchronous commit. Example: with 1000 stored, newTime 1000 gives false and
     * applyRemoteData stops, while newTime 2000 stores 2000 and returns true; with nothing stored
     * (0), any non-zero time is saved.
     */
    private boolean updateRequestTime(long newTime) {
        SharedPreferences sp = PrefsHelper.getPreferences(context);
        if (newTime == 0 || sp == null) {
            return false;
        }

        long currentTime = sp.getLong("cconfig_sp_last_request_time", 0);
        if (currentTime != 0 && newTime == currentTime) {
            RemoteConfigLog.log("YFRemoteConfig[imprint] newTimeStamp.equals(oldTimeStamp)");
            return false;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("cconfig_sp_last_request_time", newTime);
        editor.commit();
        return true;
    }

    /**
     * Posts data to url through HttpHelper. An error callback and a 400 or 500 reply both go to
     * retryRequest; any other reply body is decompressed and handed to the singleton's
     * onRemoteResult with code 1. An exception thrown by post itself is swallowed and starts no
     * retry.
     */
    private void sendRequest(String url, String data) {
        try {
            HttpHelper.HttpCallback httpCallback =
                    new HttpHelper.HttpCallback() {
                        @Override
                        public void onError(HttpHelper.HttpResponse response) {
                            RemoteConfigLog.log(
                                    "YFRemoteConfig[imprint] fail:"
                                            + response.error
                                            + " code:"
                                            + response.responseCode
                                            + " "
                                            + response.body);
                            retryRequest(url, data);
                        }

                        @Override
                        public void onSuccess(HttpHelper.HttpResponse response) {
                            RemoteConfigLog.log("YFRemoteConfig request config onSuccess code：" + response.responseCode);
                            int responseCode = response.responseCode;
                            // 错误码处理
                            if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST ||
                                    responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                retryRequest(url, data);
                                return;
                            }
                            String jsonResult = HttpHelper.decompress(response.body);
                            RemoteConfigLog.log("YFRemoteConfig request config onSuccess respse：" + jsonResult);
                            RemoteConfig.getInstance().onRemoteResult(1, jsonResult);
                        }
                    };
            HttpHelper.post(url, null, data, false, httpCallback);
        } catch (Exception e) {
        }
    }

    /**
     * Last attempt of a chain: unlike sendRequest, it never retries, and every success callback is
     * decompressed and passed on whatever its status code.
     */
    private void sendRequestOnce(String url, String data) {
        try {
            HttpHelper.HttpCallback httpCallback =
                    new HttpHelper.HttpCallback() {
                        @Override
                        public void onError(HttpHelper.HttpResponse response) {
                            RemoteConfigLog.log(
                                    "YFRemoteConfig[imprint] request2 fail:"
                                            + response.error
                                            + " code:"
                                            + response.responseCode
                                            + " "
                                            + response.body);
                        }

                        @Override
                        public void onSuccess(HttpHelper.HttpResponse response) {
                            String jsonResult = HttpHelper.decompress(response.body);
                            RemoteConfigLog.log(
                                    "YFRemoteConfigrequest2 code:" + response.responseCode + "\n" + " reponse:" + jsonResult);
                            RemoteConfig.getInstance().onRemoteResult(1, jsonResult);
                        }
                    };
            HttpHelper.post(url, null, data, false, httpCallback);
        } catch (Exception e) {
        }
    }

    /**
     * Same rule as updateRequestTime, applied to the version sent back in the next request: 0 or
     * an unchanged value is not written. applyRemoteData ignores the result.
     */
    private boolean saveVersion(long version) {
        SharedPreferences sp = PrefsHelper.getPreferences(context);
        if (version == 0 || sp == null) {
            return false;
        }
        long oldVersion = sp.getLong("cconfig_sp_last_version", 0);
        if (oldVersion != 0 && version == oldVersion) {
            return false;
        }
        SharedPreferences.Editor editor = sp.edit();
        RemoteConfigLog.log("YFRemoteConfig[imprint]--save version :" + version);
        editor.putLong("cconfig_sp_last_version", version);
        editor.commit();
        return true;
    }

    /**
     * Sent as config_version in every request body.
     */
    public static String getVersion() {
        return "1.0.6";
    }

    /**
     * Does nothing until init has stored a context. ActivityDataTask.run is called directly rather
     * than started on a new thread, and any exception it throws is swallowed; when called from
     * applyRemoteData it runs while the write lock is held.
     */
    public void triggerUpdate() {
        if (!enabled) {
            RemoteConfigLog.log("YFRemoteConfigremote __ts disable");
            return;
        }

        if (context == null) {
            RemoteConfigLog.log("YFRemoteConfigUMRemoteConfig did not init");
            return;
        }

        try {
            new ActivityDataTask(context).run();
        } catch (Exception e) {
        }
    }

    /*
     * 将value转为所需的数据类型
     * abTest 未开启时直接返回默认值
     *  keyName      key
     *  defaultvalue 默认值
     * */
    public <T> T getValue(String keyName, T defaultValue) {
        // With A/B testing off, defaultValue comes back unchanged; cachedConfig is never consulted
        // here.
        if (abTestEnabled) {
            return AbTestManager.getInstance().getValue(keyName, defaultValue);
        }
        return defaultValue;
    }

    /*
     * 获取key对应的值
     * */
    public String getString(String key) {
        // Returns null when disabled, before init, or when the key is absent or its entry has a
        // null value.
        if (!enabled) {
            RemoteConfigLog.log("YFRemoteConfigremote __ts disable");
            return null;
        }
        if (context == null) {
            RemoteConfigLog.log("YFRemoteConfigUMRemoteConfig did not init");
            return null;
        }
        String value = null;
        try {
            // Read lock: many lookups may run at once, but each waits while a load or
            // applyRemoteData holds the write lock.
            lock.readLock().lock();
            ConfigEntry configEntry = cachedConfig.get(key);
            if (configEntry != null) {
                value = configEntry.value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.readLock().unlock();
        }
        return value;
    }

    /**
     * Only result code 1 is handled, the code both request paths use for a received body; other
     * codes are ignored.
     */
    public void onRemoteResult(int result, String rawData) {
        switch (result) {
            case 1:
                applyRemoteData(rawData);
                break;
        }
    }

    /**
     *
     *true 刚激活，需要重新加载
     * */
    public void onActivationChanged(int result, boolean isActivation) {
        // Only code 3 reaches reloadConfig; other codes are ignored.
        switch (result) {
            case 3:
                reloadConfig(isActivation);
                break;
        }
    }

    /**
     * Setup order matters: setOptions, and setAbTestEnabled and setAbTestListener if used, must
     * come first, because init returns before loading when options are missing and passes
     * abTestListener to AbTestManager.
     */
    public void init(Context ctx) {
        if (!enabled) {
            return;
        }
        if (ctx == null) {
            return;
        }
        // Only the first context is kept; later calls reuse it, though the inland flag, the load
        // and the listener registration below run again.
        if (context == null) {
            context = ctx;
        }
        if(options == null){
            return;
        }
        inland = AppUtils.readBoolean(ctx, "APP_INLAND");

        // init abTest
        try {
            if (abTestEnabled) {
                AbTestManager.init(ctx, abTestListener);
            } else {
                RemoteConfigLog.log("YFRemoteConfig 当前abTest未打开");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YFRemoteConfig YFABTest.initABTest error " + e.getMessage());
        }
        //xml默认解析
        loadXmlDefaults(context, xmlResId);
        // loadFromDatabase merges this record with the XML defaults staged just above, so the
        // parse has to come first.
        ConfigRecord record = ConfigStore.getInstance(context).getLatestRecord();
        RemoteConfigLog.log(
                "YFRemoteConfig--cconfig version:"
                        + getVersion()
                        + " isInland是否使用国内地址:"
                        + inland);
        RemoteConfigLog.log(
                "YFRemoteConfigentyOne __a："
                        + record.source
                        + " __c"
                        + record.data
                        + " __ts"
                        + record.name);
        //数据库加载
        loadFromDatabase(record);
        ConfigCallback callBack =
                new ConfigCallback() {
                    @Override
                    public void onConfigChanged(JSONObject config, String appid) {
                        sendImprintRequest(config, appid);
                        // A null config reaches sendImprintRequest, which returns at once, and
                        // schedules no repeat. Each change with a config restarts the repeating
                        // timer.
                        if (config != null) {
                            scheduleRepeatRequest(config, appid);
                        }
                    }
                };
        // Config changes reported under the "ucc" name drive requests: each one is posted at once
        // and, when non-null, repeated every requestInterval.
        ConfigManager.getInstance(context).registerListener("ucc", callBack);
    }

    /**
     * Handles a body such as {"version":5,"updateTime":2000,"data":"[...]"} under the write lock.
     * It stores version 5 and, if 2000 differs from the saved time, stores 2000 and inserts data
     * with timestamp "2000" and action "0". It then refreshes the store and calls
     * listener.onFailed when options are disabled, or triggerUpdate when they are enabled. A
     * missing or repeated updateTime returns before anything is inserted.
     */
    public void applyRemoteData(String rawData) {
        if (TextUtils.isEmpty(rawData)) {
            return;
        }
        try {
            lock.writeLock().lock();
            JSONObject originalObject = new JSONObject(rawData);
            String content = "";
            long updateTime = 0;
            if (originalObject.has("version")) {
                saveVersion(originalObject.getLong("version"));
            }

            if (originalObject.has("updateTime")) {
                updateTime = originalObject.getLong("updateTime");
            }
            String timeStamp;
            if (updateRequestTime(updateTime)) {
                if (originalObject.has("data")) {
                    content = originalObject.getString("data");
                }
                timeStamp = String.valueOf(updateTime);
            } else {
                return;
            }
            // An empty data string stops here, with the new update time already saved.
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(timeStamp)) {
                if (!saveToDatabase(content, timeStamp, "0")) {
                    // Not stored: forget the update time, so the next request fetches it again.
                    PrefsHelper.getPreferences(context).edit().putLong("cconfig_sp_last_request_time", 0).commit();
                    return;
                }
                ConfigStore.getInstance(context).refresh();
                RemoteConfigLog.log("YFRemoteConfigget new config success:"+options.getEnabled());
                if(options != null) {
                    if (!options.getEnabled()) {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    } else {
                        //刷新配置
                        triggerUpdate();
                    }
                }
            }
        } catch (Exception e) {
            RemoteConfigLog.log("YFRemoteConfig[imprint] apply fail" + e.getMessage());
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Must be set before setAbTestListener and init, which both read it.
     */
    public synchronized void setAbTestEnabled(boolean enabled) {
        this.abTestEnabled = enabled;
    }


    /**
     * The listener is kept only when A/B testing is on and options are already set; otherwise the
     * call is dropped.
     */
    public synchronized void setAbTestListener(SimpleCallback completion) {
        if (!abTestEnabled) {
            RemoteConfigLog.log("YFRemoteConfigabetst  disable");
            return;
        }
        if (options != null) {
            this.abTestListener = completion;
        }
    }

    /*
     * 设置cconfig参数
     * enabled  开关控制
     * */
    public synchronized void setOptions(ConfigOptions options) {
        // A null argument is ignored, so options, once set, can be replaced but not cleared.
        if (!enabled) {
            RemoteConfigLog.log("YFRemoteConfigremote __ts disable");
            return;
        }
        if (options == null) {
            return;
        }
        this.options = options;
    }

    /**
     * Same rules as setOptions: ignored when disabled or null. The listener gets onLoaded from
     * reloadConfig and onFailed from applyRemoteData.
     */
    public synchronized void setListener(StatusCallback callback) {
        if (!enabled) {
            RemoteConfigLog.log("YFRemoteConfigremote __ts disable");
            return;
        }
        if (callback == null) {
            return;
        }
        this.listener = callback;
    }
}
