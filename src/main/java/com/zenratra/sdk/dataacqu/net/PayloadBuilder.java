/*
 * Turns a DataEvent into the JSON object sent to the server, merging fields from the event, its
 * app's AppConfig and the DeviceInfo singleton. buildPayload is the entry point: it first
 * lowercases the event's prop keys, then uses buildEventPayload for type "event" and
 * buildUserPayload for every other type. buildAppInfo separately describes the app and the device.
 * Empty optional strings become JSONObject.NULL, so their keys are still present as null. If a put
 * throws JSONException, each builder returns whatever it had filled in up to that point.
 */
package com.zenratra.sdk.dataacqu.net;

import com.zenratra.sdk.dataacqu.AppConfig;
import com.zenratra.sdk.dataacqu.DataEvent;
import com.zenratra.sdk.dataacqu.DeviceInfo;
import com.zenratra.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上报 JSON payload 构造器。
 *
 * 职责：将 DataEvent + AppConfig + DeviceInfo 组装为服务端可识别的 JSON。
 * - 事件数据（category=event）：完整设备信息 + 网络信息 + session
 * - 其他数据：精简设备信息
 * - appInfo：应用及设备基础信息
 */
public class PayloadBuilder {

    /**
     * 构建应用信息 payload。
     */
    public static JSONObject buildAppInfo(DataEvent event) {
        JSONObject json = new JSONObject();
        try {
            DeviceInfo devInfo = DeviceInfo.getInstance();
            AppConfig cfg = AppConfig.forAppId(event.appId);

            json.put("__current_version", devInfo.currentVersion);
            json.put("__pkg_name", devInfo.pkgName);
            json.put("__platform", devInfo.platform);
            json.put("__sdk_version", devInfo.sdkVersion);
            json.put("__os_version", devInfo.osVersion);
            json.put("__device_vender", devInfo.deviceVendor);
            json.put("__device_model", devInfo.deviceModel);
            json.put("__device_type", devInfo.deviceType);
            json.put("__did", devInfo.did);
            // org.json drops a key that is put with a Java null, so JSONObject.NULL keeps "__fid"
            // in the output as null when it is empty.
            json.put("__fid", StringUtils.isNotEmpty(cfg.fid) ? cfg.fid : JSONObject.NULL);
            json.put("__store", StringUtils.isNotEmpty(devInfo.store) ? devInfo.store : JSONObject.NULL);
            json.put("__reg", StringUtils.isNotEmpty(devInfo.reg) ? devInfo.reg : JSONObject.NULL);
            json.put("__language", devInfo.language);
            json.put("__first_start_time", cfg.firstStartTime);
            // This payload uses the key "appid", while both event builders use "__appid".
            json.put("appid", event.appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 构建事件数据 payload（category=event 的完整设备 + 网络信息）。
     *
     * props 原样透传，不做额外解析。
     */
    public static JSONObject buildEventPayload(DataEvent event) {
        JSONObject json = new JSONObject();
        try {
            // props is passed through as it is; its keys are lowercased only when this builder is
            // reached through buildPayload.
            json.put("props", event.props != null ? event.props : JSONObject.NULL);
            json.put("__appid", event.appId);
            json.put("__event_name", event.eventName);
            // Integer division gives seconds, so 12345678 ms becomes 12345, while __event_ms keeps
            // the full value.
            json.put("__event_time", (event.eventTime / 1000));
            json.put("__event_ms", event.eventTime);
            json.put("elapsed_real_time", event.elapsedRealTime);
            json.put("__data_status", event.dataStatus);
            // A fresh UUID is made on every build, so building the same event twice gives two
            // different ids.
            json.put("__none_id", IdUtils.randomUuid());

            AppConfig cfg = AppConfig.forAppId(event.appId);
            DeviceInfo devInfo = DeviceInfo.getInstance();

            json.put("__bid", StringUtils.isNotEmpty(cfg.bid) ? cfg.bid : JSONObject.NULL);
            json.put("__fid", StringUtils.isNotEmpty(cfg.fid) ? cfg.fid : JSONObject.NULL);
            json.put("__first_start_time", cfg.firstStartTime);
            json.put("__activite_days", cfg.activeDays);
            json.put("__did", devInfo.did);
            json.put("__environment", devInfo.environment);
            json.put("__os_version", devInfo.osVersion);
            json.put("__device_vender", devInfo.deviceVendor);
            json.put("__device_model", devInfo.deviceModel);
            json.put("__device_type", devInfo.deviceType);
            json.put("__dpi_h", devInfo.dpiH);
            json.put("__dpi_w", devInfo.dpiW);
            json.put("__language", devInfo.language);
            json.put("__zone", devInfo.zone);
            json.put("__store", StringUtils.isNotEmpty(devInfo.store) ? devInfo.store : JSONObject.NULL);
            json.put("__reg", StringUtils.isNotEmpty(devInfo.reg) ? devInfo.reg : JSONObject.NULL);

            // The network type is read from the NetworkMonitor singleton when the payload is
            // built, not when the event happened.
            String networkType = NetworkMonitor.getInstance().getNetworkType();
            json.put("__network_type", StringUtils.isNotEmpty(networkType) ? networkType : JSONObject.NULL);

            json.put("__platform", devInfo.platform);
            json.put("__pkg_name", devInfo.pkgName);
            json.put("__current_version", devInfo.currentVersion);
            json.put("__sdk_version", devInfo.sdkVersion);
            // Session ids are looked up per app by key prefix; event and user payloads use
            // separate lifetime keys, "event__lifetime_session_id" and
            // "user__lifetime_session_id", each followed by the appId.
            json.put("__session_id", SessionStore.getSessionId("__session_id_" + event.appId, 1));
            json.put("__lifetime_session_id", SessionStore.getSessionId("event__lifetime_session_id" + event.appId, 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 构建数据 payload 入口。
     */
    public static JSONObject buildPayload(DataEvent event) {
        // Changes the caller's event: its props object is replaced by a new one, not edited in
        // place.
        lowercaseProps(event);
        // Any type other than "event", null included, takes the reduced user layout.
        if ("event".equals(event.type)) {
            return buildEventPayload(event);
        }
        return buildUserPayload(event);
    }

    /**
     * 构建非 event 类型数据 payload（精简设备信息）。
     *
     * 比事件数据少网络信息、reg、activite_days 等字段。
     */
    public static JSONObject buildUserPayload(DataEvent event) {
        JSONObject json = new JSONObject();
        try {
            json.put("__appid", event.appId);
            // __data_type appears only in this layout, just as __event_name appears only in event
            // payloads.
            json.put("__data_type", event.dataType);
            json.put("props", event.props != null ? event.props : JSONObject.NULL);
            json.put("__event_time", (event.eventTime / 1000));
            json.put("__event_ms", event.eventTime);
            json.put("elapsed_real_time", event.elapsedRealTime);

            json.put("__data_status", event.dataStatus);

            AppConfig cfg = AppConfig.forAppId(event.appId);
            DeviceInfo devInfo = DeviceInfo.getInstance();

            json.put("__bid", StringUtils.isNotEmpty(cfg.bid) ? cfg.bid : JSONObject.NULL);
            json.put("__fid", StringUtils.isNotEmpty(cfg.fid) ? cfg.fid : JSONObject.NULL);
            json.put("__none_id", IdUtils.randomUuid());

            json.put("__did", devInfo.did);
            json.put("__environment", devInfo.environment);
            json.put("__platform", devInfo.platform);
            json.put("__pkg_name", devInfo.pkgName);
            json.put("__current_version", devInfo.currentVersion);
            json.put("__sdk_version", devInfo.sdkVersion);

            json.put("__lifetime_session_id", SessionStore.getSessionId("user__lifetime_session_id" + event.appId, 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 将事件 props 中的 key 统一转小写，新建 props 对象替换。
     */
    public static void lowercaseProps(DataEvent event) {
        if (event == null || event.props == null) {
            return;
        }
        // Keys that differ only in case collide: of "Name" and "name", only the one iterated last
        // survives, because HashMap.put overwrites the earlier entry.
        Iterator<String> iterator = event.props.keys();
        Map<String, Object> map = new HashMap<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                Object value = event.props.get(key);
                map.put(key.toLowerCase(), value);
            } catch (JSONException e) {
                LogUtils.e("parse error:" + e.getMessage());
            }
        }
        event.props = new JSONObject(map);
    }
}
