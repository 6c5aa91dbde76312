/*
 * Holds one config entry's key, value, entry, gName and type as public strings, with a toString
 * that prints gName under the label g_name.
 */
package com.zenratra.sdk.cconfig.model2;

/**
 * A single config entry.
 */
public class ConfigEntry {
    public String key;
    public String value;
    public String entry;
    public String gName;
    public String type;

    @Override
    public String toString() {
        return "Entry{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", entry='" + entry + '\'' +
                ", g_name='" + gName + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
