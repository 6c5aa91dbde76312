package com.zenratra.sdk.dataacqu;

import org.json.JSONObject;

/**
 * One event or user-property record on its way to the cache. type is "event" or "user" and picks
 * the payload layout; dataType tells the user kinds apart.
 */
public class DataEvent {
    public String appId;
    public String type;
    public String eventName;
    public String dataType;
    public JSONObject props;
    /** Server time in ms. */
    public long eventTime;
    public long elapsedRealTime;
    /** 1 when eventTime comes from an NTP-synced clock, 0 when from the device clock. */
    public int dataStatus;
}
