/*
 * Queues analytics events and user records into local caches and uploads them in batches over
 * HTTP. Saves go through a small thread pool to SaveTask, which stores the payload and may start a
 * batch send once the event count reaches a threshold; a periodic timer and sendDataAsync also
 * start sends. The V5 path keeps one pending batch in preferences, tagged with its MD5, and
 * resends it until a 200 reply, sending an attempt counter and the MD5 of the last accepted batch
 * along with it. A separate V3 path, started by init only when the event cache's database file
 * exists, uploads user data the same way without those counters. init has to run first, since it
 * sets the static caches that the save and send paths use.
 */
package com.zenratra.sdk.dataacqu.upload;

import android.content.Context;

import com.zenratra.sdk.dataacqu.AppConfig;
import com.zenratra.sdk.dataacqu.DataEvent;
import com.zenratra.sdk.dataacqu.DeviceInfo;
import com.zenratra.sdk.dataacqu.net.HttpClient;
import com.zenratra.sdk.dataacqu.net.IdUtils;
import com.zenratra.sdk.dataacqu.net.NetworkMonitor;
import com.zenratra.sdk.dataacqu.net.PayloadBuilder;
import com.zenratra.sdk.dataacqu.net.Prefs;
import com.zenratra.sdk.dataacqu.net.StringUtils;
import com.zenratra.sdk.dataacqu.net.TimeSyncClock;
import com.zenratra.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class DataSender {
    private static DataSender instance;
    /**
     * Has three core threads, at most five threads, and a queue of 50. When the queue is full,
     * execute throws RejectedExecutionException; the callers catch and log it, and that task is
     * dropped.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS, new LinkedBlockingDeque<>(50));
    private static EventCache eventCache;
    private static UserCache userCache;
    /**
     * Lets only one V5 upload be in flight at a time. sendData clears it and reopens it on each
     * early return, on both HTTP callbacks and on a thrown exception.
     */
    private static volatile boolean canSend = true;
    /**
     * Gate for the V3 upload, cleared in sendV3Data.
     */
    private static volatile boolean canSendV3 = true;
    /**
     * MD5 of the last batch that got a 200 reply. It is "UNKNOWN" when preferences hold none.
     */
    private static volatile String sucessMd;
    /**
     * MD5 of the pending batch, persisted so it survives a restart.
     */
    private static volatile String cacheMd;
    /**
     * Number of attempts for the pending batch, persisted under "__requestsum_yf" and reset to 0
     * after a success.
     */
    private static AtomicInteger requestSum;
    /**
     * Maps a batch MD5 to the server second at which it was recorded. While the pending batch's
     * MD5 is present, each attempt adds one to requestSum.
     */
    private HashMap cacheTimes = new HashMap();
    /**
     * Wall-clock millis of the last sendData pass, used for the two-second throttle.
     */
    private long lastSendTime = 0L;
    private static boolean initialized = false;

    private DataSender() {
    }

    /**
     * Restores the counters from preferences; a getInt result of -1 is read as no stored value.
     * Putting cacheMd into cacheTimes means a batch left pending before a restart keeps counting
     * its attempts.
     */
    private void loadState() {
        if (Prefs.getInstance().getInt("__requestsum_yf") == -1) {
            requestSum = new AtomicInteger(0);
        } else {
            requestSum = new AtomicInteger(Prefs.getInstance().getInt("__requestsum_yf"));
        }

        sucessMd = Prefs.getInstance().getString("__sucessMd_yf");
        if (StringUtils.isBlank(sucessMd)) {
            sucessMd = "UNKNOWN";
        }

        cacheMd = Prefs.getInstance().getString("__cacheMd_yf");
        if (StringUtils.isBlank(cacheMd)) {
            cacheMd = "UNKNOWN";
        }

        this.cacheTimes.put(cacheMd, TimeSyncClock.getInstance().getServerTimeMillis() / 1000L);
    }

    public static DataSender getInstance() {
        if (instance == null) {
            instance = new DataSender();
        }
        return instance;
    }

    /**
     * Starts a type-2 send once the cached event count reaches DeviceInfo.sendThreshold. For
     * example, with a threshold of 30, a count of 30 sends and a count of 29 waits.
     */
    private void checkAndSend() {
        if (eventCache.count() >= DeviceInfo.sendThreshold)
            try {
                sendData(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private void sendDataSafely(int type) {
        try {
            sendData(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips queueing while an upload is in flight, so saves do not pile check tasks onto the pool.
     */
    private void checkSend() {
        if (canSend)
            try {
                this.executor.execute(() -> checkAndSend());
            } catch (Exception e) {
                LogUtils.e("checkSend threadPoolExecutor execute failed exception: " + e.getMessage());
            }
    }

    private void saveData(DataEvent data) {
        try {
            executor.execute(new SaveTask(data));
        } catch (Exception e) {
            LogUtils.e("Save data threadPoolExecutor execute failed exception: " + e.getMessage());
        }
    }

    /**
     * Synchronized so that the timer, the pool and async callers run one pass at a time. The type
     * argument only chooses the log line.
     */
    private synchronized void sendData(int type) {
        switch (type) {
            case 1:
                LogUtils.d("duplicate sendData type is time gap");
                break;
            case 2:
                LogUtils.d("duplicate sendData type is limit");
                break;
            case 3:
                LogUtils.d("duplicate sendData type is pause");
                break;
            case 4:
                LogUtils.d("duplicate sendData type is flush");
                break;
        }
        // Calls within 2000 ms of the previous pass are dropped. The timestamp is taken before the
        // network, clock and fid checks, so a pass that stops at those checks still starts a new
        // window.
        if (System.currentTimeMillis() - this.lastSendTime < 2000L) {
            LogUtils.d(" two seconds dones't sendData type:" + type);
            return;
        }
        this.lastSendTime = System.currentTimeMillis();

        boolean isNetworkAvailable = NetworkMonitor.getInstance().isNetworkAvailable();
        boolean isCalibrated = TimeSyncClock.getInstance().isSynced();
        LogUtils.d("send check v5 isNetworkAvailable:" + isNetworkAvailable + ",isCalibrated:" + isCalibrated + " ,hasSend: " + canSend);

        // Sends only with a connection and a synced server clock, because the payload carries
        // server time.
        if (isNetworkAvailable && isCalibrated) {
            String fid = AppConfig.getConfig(DeviceInfo.getInstance().appId).fid;
            // The literal string "null" is treated as a missing fid too.
            if (StringUtils.isEmpty(fid) || fid.equals("null")) {
                LogUtils.d("send check v5 fid is null");
                return;
            }

            if (!canSend)
                return;
            canSend = false;
            // A stored payload means an earlier batch was not acknowledged. That payload is resent
            // unchanged instead of reading new events.
            String eventsCacheMd5Data = Prefs.getInstance().getString("data_cache_yf");
            if (StringUtils.isBlank(eventsCacheMd5Data)) {
                String eventData = eventCache.getEventData();
                if (StringUtils.isBlank(eventData)) {
                    LogUtils.d("eventData and getEventDatas isBlank");
                    canSend = true;
                    return;
                }
                // The payload is "md5#data". Its MD5 becomes cacheMd and gets a cacheTimes entry,
                // so this attempt is counted.
                String eventsMd5 = IdUtils.md5(eventData);

                eventsCacheMd5Data = (eventsMd5 + "#" + eventData);
                this.cacheTimes.put(eventsMd5, TimeSyncClock.getInstance().getServerTimeMillis() / 1000L);
                cacheMd = eventsMd5;
                Prefs.getInstance().put("__cacheMd_yf", cacheMd);
            }

            if (StringUtils.isBlank(eventsCacheMd5Data)) {
                LogUtils.d("eventData isBlan");
                canSend = true;
                return;
            }

            // Saved before posting, so a crash or a failed reply leaves the batch in place to
            // resend.
            Prefs.getInstance().put("data_cache_yf", eventsCacheMd5Data);
            long time = TimeSyncClock.getInstance().getServerTimeMillis() / 1000L;
            // Counts this attempt. For example, after a success has reset the count to 0, the next
            // batch goes out with 1 and its resends with 2, 3 and so on.
            if (this.cacheTimes.containsKey(cacheMd)) {
                int sum = requestSum.incrementAndGet();
                Prefs.getInstance().putInt("__requestsum_yf", sum);
            }

            // For example, server second 100, two attempts, no earlier success and payload m#d
            // give "100#2::UNKNOWN::m#d".
            final String params = (time + "#" + requestSum + "::" + sucessMd + "::" + eventsCacheMd5Data);

            try {
                HttpClient.post(HttpClient.getUrlForAppid("V5DATA", DeviceInfo.getInstance().appId), null, params, false, new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(HttpClient.HttpResponse response) {
                        // Any status other than 200 keeps the stored payload and the counters for
                        // the next pass.
                        if (response.statusCode != 200) {
                            canSend = true;
                            return;
                        }

                        // Acknowledged: drops the pending payload, promotes its MD5 to sucessMd
                        // and resets the attempt count, so the next pass builds a new batch.
                        Prefs.getInstance().remove("data_cache_yf");
                        sucessMd = cacheMd;
                        Prefs.getInstance().put("__sucessMd_yf", sucessMd);
                        Prefs.getInstance().remove("__cacheMd_yf");
                        cacheTimes.remove(cacheMd);

                        requestSum = null;
                        requestSum = new AtomicInteger(0);
                        Prefs.getInstance().putInt("__requestsum_yf", 0);

                        LogUtils.d("Test--duplicate--onSuccess--sucessMd：" + sucessMd + " cacheMd：" + cacheMd + "\nparams：" + params);
                        canSend = true;
                    }

                    @Override
                    public void onError(HttpClient.HttpResponse response) {
                        LogUtils.d("Test--duplicate--send error:" + response.statusCode + ":" + response.body);
                        canSend = true;
                    }
                });
            } catch (Exception e) {
                LogUtils.e("send error:" + e.getMessage());
                canSend = true;
            }
        }
    }

    /**
     * Uploads user data like the V5 path, keeping the pending payload under "data_cache" until a
     * 200 reply. It sends only "time#md5#data", with no attempt count and no last-success MD5.
     */
    private void sendV3Data(Context context) {
        boolean isNetworkAvailable = NetworkMonitor.getInstance().isNetworkAvailable();
        boolean isCalibrated = TimeSyncClock.getInstance().isSynced();
        LogUtils.d("Test--DBV3--send check v3 isNetworkAvailable:" + isNetworkAvailable + ",isCalibrated:" + isCalibrated + " ,hasSendv3: " + canSendV3);
        if (isNetworkAvailable && isCalibrated) {
            if (!canSendV3)
                return;
            canSendV3 = false;
            String userCacheMd5Data = Prefs.getInstance().getString("data_cache");
            if (StringUtils.isBlank(userCacheMd5Data)) {
                if (userCache == null) {
                    return;
                }
                String userData = userCache.getUserData();
                // With no user data left, clears the database through eventCache.clearDb and
                // reopens the gate. The init timer stops once isDbExists reports false.
                if (StringUtils.isBlank(userData)) {
                    eventCache.clearDb(context);
                    canSendV3 = true;
                    return;
                }
                String userMd5 = IdUtils.md5(userData);
                userCacheMd5Data = userMd5 + "#" + userData;
            }
            if (StringUtils.isBlank(userCacheMd5Data)) {
                eventCache.clearDb(context);
                canSendV3 = true;
                return;
            }
            Prefs.getInstance().put("data_cache", userCacheMd5Data);
            long time = TimeSyncClock.getInstance().getServerTimeMillis() / 1000L;
            final String params = (time + "#" + userCacheMd5Data);
            try {
                HttpClient.post(HttpClient.getUrlForAppid("V3DATA", DeviceInfo.getInstance().appId), null, params, false, new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(HttpClient.HttpResponse response) {
                        // As for V5, only a 200 response drops the pending V3 payload; any other
                        // status keeps it for the next attempt.
                        if (response.statusCode != 200) {
                            canSendV3 = true;
                            return;
                        }
                        Prefs.getInstance().remove("data_cache");
                        LogUtils.d("Test--DBV3--send success:" + params);
                        canSendV3 = true;
                    }

                    @Override
                    public void onError(HttpClient.HttpResponse response) {
                        LogUtils.d("Test--DBV3--send error:" + response.statusCode + ":" + response.body);
                        canSendV3 = true;
                    }
                });
            } catch (Exception e) {
                LogUtils.e("Test--DBV3--send error:" + e.getMessage());
                canSendV3 = true;
            }
        }
    }

    /**
     * Runs once per process, and later calls do nothing. If the first call stops early because the
     * database file is missing, userCache stays null and no V3 timer starts.
     */
    public void init(final Context context) {
        if (!initialized) {
            initialized = true;
            loadState();
            eventCache = createEventCache(context);

            if (!eventCache.isDbExists(context)) {
                return;
            }
            userCache = createUserCache(context);

            Timer scheduler;
            try {
                scheduler = new Timer();

                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (!eventCache.isDbExists(context)) {
                            LogUtils.d("senddata v3 db file not find timer cancel");
                            if (scheduler != null)
                                scheduler.cancel();
                            return;
                        }

                        try {
                            sendV3Data(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // The first V3 pass runs after 5 s, then every uploadInterval seconds. A
                // non-positive period makes Timer.schedule throw IllegalArgumentException, which
                // the catch logs.
                scheduler.schedule(task, 5000L, DeviceInfo.uploadInterval * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * These factories are protected, so a subclass can supply other caches.
     */
    protected EventCache createEventCache(Context context) {
        return EventCache.getInstance(context);
    }

    protected UserCache createUserCache(Context context) {
        return UserCache.getInstance(context);
    }

    public void saveEvent(DataEvent data) {
        data.type = "event";
        saveData(data);
    }

    public void saveUser(DataEvent data) {
        data.type = "user";
        saveData(data);
    }

    /**
     * Deletes cached events older than a cutoff in server-time millis: retainTime back from now,
     * or startTime back when retainTime is 0. For example, a retainTime of 3,600,000 at server
     * time T removes everything before T minus one hour. eventCache is set only by init, so init
     * must run first.
     */
    public static void cleanData() {
        long cutoffTime;
        if (DeviceInfo.retainTime == 0L)
            cutoffTime = TimeSyncClock.getInstance().getServerTimeMillis() - DeviceInfo.startTime;
        else
            cutoffTime = TimeSyncClock.getInstance().getServerTimeMillis() - DeviceInfo.retainTime;
        Date date = new Date(cutoffTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss.SSS");
        sdf.format(date);
        LogUtils.d("clean data befor time:" + sdf.format(date));
        eventCache.deleteBefore(cutoffTime);
    }

    /**
     * Queues a send of the given type unless an upload is in flight. sendData's two-second
     * throttle may still drop it.
     */
    public void sendDataAsync(int type) {
        if (canSend)
            try {
                executor.execute(() -> sendDataSafely(type));
            } catch (Exception e) {
                LogUtils.e("sendData threadPoolExecutor execute failed exception: " + e.getMessage());
            }
    }

    /**
     * Runs sendData(1) 5 s after the call and then every uploadInterval seconds. Each call starts
     * another Timer thread.
     */
    public void startTimer() {
        Timer scheduler;
        try {
            scheduler = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        sendData(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            scheduler.schedule(task, 5000L, DeviceInfo.uploadInterval * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the JSON payload off the caller's thread and stores it under the event's type,
     * "event" or "user" as set by the save methods. It then checks whether a batch send is due.
     */
    private class SaveTask implements Runnable {
        private DataEvent event;

        public SaveTask(DataEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            try {
                JSONObject payload = PayloadBuilder.buildPayload(this.event);
                eventCache.save(this.event.type, payload);
                checkSend();
            } catch (Exception e) {
                LogUtils.e("Save data failed exception: " + e.getMessage());
            }
        }
    }
}
