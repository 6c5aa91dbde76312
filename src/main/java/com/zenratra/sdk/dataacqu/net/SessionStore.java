package com.zenratra.sdk.dataacqu.net;

/**
 * Ids that tie payloads together, one per key, kept in Prefs so they outlive a restart.
 */
public class SessionStore {

    /**
     * Returns the id kept under key. When there is none, create 1 makes a new one and keeps it;
     * any other value returns "".
     */
    public static synchronized String getSessionId(String key, int create) {
        String id = Prefs.getInstance().getString(key);
        if (StringUtils.isBlank(id)) {
            if (create != 1) {
                return "";
            }
            id = IdUtils.randomUuid();
            Prefs.getInstance().put(key, id);
        }
        return id;
    }
}
