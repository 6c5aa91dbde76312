/*
 * Holds configuration listeners in a static map keyed by string and, on request, gives each one a
 * JSON app-info object built for an appid. Listeners are registered through the singleton
 * instance, and only those under the keys "ucc" and "uabtest" are ever notified. requestConfig
 * lets one notification round run at a time through the canRequest flag. It notifies at once when
 * the app's fid and the device region are both present; otherwise it polls once a second on a
 * Timer and stops waiting after four ticks. Listener lists are read as copies taken under the
 * shared lock, so callbacks run outside it.
 */
package com.zenratra.sdk.dataacqu.config;

import android.content.Context;
import android.text.TextUtils;

import com.zenratra.sdk.dataacqu.AppConfig;
import com.zenratra.sdk.dataacqu.DataEvent;
import com.zenratra.sdk.dataacqu.DeviceInfo;
import com.zenratra.sdk.dataacqu.net.PayloadBuilder;
import com.zenratra.sdk.dataacqu.net.StringUtils;
import com.zenratra.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ConfigManager {
    private static ConfigManager instance = null;
    private static Object lock = new Object();
    /**
     * Counts the ticks of the current wait, and is reset to 0 before each new timer is started.
     */
    private static volatile int retryCount = 0;
    private static Context appContext;
    /**
     * Maps a key to its callbacks, with no duplicates by reference. Every read and write happens
     * inside synchronized(lock).
     */
    private static Map<String, ArrayList<ConfigCallback>> listeners = new HashMap();
    private static volatile boolean canRequest = true;

    private ConfigManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns a copy of the "uabtest" list, or null when that key was never registered, so callers
     * can iterate while other threads register listeners.
     */
    public static ArrayList<ConfigCallback> getAbTestListeners() {
        synchronized (lock) {
            return listeners.containsKey("uabtest") ? new ArrayList<>(listeners.get("uabtest")) : null;
        }
    }

    public static ArrayList<ConfigCallback> getUccListeners() {
        synchronized (lock) {
            return listeners.containsKey("ucc") ? new ArrayList<>(listeners.get("ucc")) : null;
        }
    }

    /**
     * One request at a time: canRequest goes back to true at the end of notifyListeners, or at once
     * when no listener is registered yet.
     */
    public static void requestConfig(final String appid) {
        LogUtils.d("TEST-- ucc&&abtest not getConfigJsonByAppid");
        if (!canRequest) {
            LogUtils.d("TEST--单次启动只允许一次请求");
            return;
        }
        canRequest = false;
        if ((getUccListeners() == null) && (getAbTestListeners() == null)) {
            LogUtils.d("TEST-- ucc&&abtest not registConfingChanedListener");
            canRequest = true;
            return;
        }

        if ((AppConfig.getConfig(appid).fid != null) && (hasGeo())) {
            notifyListeners(appid);
        } else {
            LogUtils.d("TEST--当前fid或者geo不存在，循环判断");
            retryCount = 0;
            final Timer timer = new Timer();
            // Polls after 1 s and then every 1 s. Ticks 1 to 3 notify only if fid and region have
            // appeared. On tick 4, retryCount is 4 > 3, so listeners are notified anyway and the
            // wait lasts at most about four seconds. Cancelling the timer ends its thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    retryCount++;
                    LogUtils.d("TEST--TEG-try agin fid number:" + retryCount);
                    if ((AppConfig.getConfig(appid).fid != null) && (hasGeo())) {
                        notifyListeners(appid);
                        timer.cancel();
                        return;
                    }
                    if (retryCount > 3) {
                        notifyListeners(appid);
                        timer.cancel();
                    }
                }
            }, 1000L, 1000L);
        }
    }

    /**
     * Creates the singleton lazily. Only the first caller's context is used, and it is kept as its
     * application context.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }

        return instance;
    }

    /**
     * The region counts as present when DeviceInfo's reg is not blank.
     */
    public static boolean hasGeo() {
        if (StringUtils.isBlank(DeviceInfo.getInstance().reg)) {
            LogUtils.d("TEST--当前不存在GEO");
            return false;
        }

        LogUtils.d("TEST--当前存在GEO" + DeviceInfo.getInstance().reg);
        return true;
    }

    /**
     * For each non-null callback, builds a fresh DataEvent carrying only the appid and passes it
     * through PayloadBuilder.buildAppInfo, notifying "ucc" listeners first and then "uabtest".
     * requestConfig is reopened only after the last callback has returned.
     */
    private static void notifyListeners(String appid) {
        LogUtils.d("TEST--fid和geo都存在，开始通知回调");
        if (getUccListeners() == null) {
            LogUtils.d("TEST-- ucc not regist ConfingChanedListener");
        } else {
            for (ConfigCallback configCallback : getUccListeners()) {
                if (configCallback != null) {
                    DataEvent event = new DataEvent();
                    event.appId = appid;
                    configCallback.onConfigChanged(PayloadBuilder.buildAppInfo(event), event.appId);
                    LogUtils.d("TEST--通知在线配置完成");
                }
            }
        }

        if (getAbTestListeners() == null) {
            LogUtils.d("TEST-- abtest not regist ConfingChanedListener");
        } else {
            for (ConfigCallback configCallback : getAbTestListeners()) {
                if (configCallback != null) {
                    DataEvent event = new DataEvent();
                    event.appId = appid;
                    configCallback.onConfigChanged(PayloadBuilder.buildAppInfo(event), event.appId);
                    LogUtils.d("TEST--通知ab测试完成");
                }
            }
        }

        canRequest = true;
    }

    /**
     * Appends the listener unless the same object, compared with == and not equals, is already in
     * the key's list. A new key gets a one-element list.
     */
    private static void addListener(String key, ConfigCallback listener) {
        synchronized (lock) {
            if (listeners.containsKey(key)) {
                ArrayList callbacks = listeners.get(key);

                int size = callbacks.size();
                for (int i = 0; i < size; i++)
                    if (listener == callbacks.get(i)) {
                        return;
                    }
                callbacks.add(listener);
            } else {
                ArrayList callbacks = new ArrayList();

                int size = callbacks.size();
                for (int i = 0; i < size; i++) {
                    if (listener == callbacks.get(i)) {
                        return;
                    }
                }
                callbacks.add(listener);

                listeners.put(key, callbacks);
            }
        }
    }

    /**
     * Null or empty keys and null listeners are ignored without error.
     */
    public void registerListener(String key, ConfigCallback listener) {
        if ((!TextUtils.isEmpty(key)) && (listener != null))
            addListener(key, listener);
    }
}
