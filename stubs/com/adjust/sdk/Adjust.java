package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Adjust SDK (4.x API). There is no attribution server here: the events given to
 * trackEvent are kept in trackedEvents, in order, and no attribution or device id ever arrives.
 */
public class Adjust {

    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        synchronized (trackedEvents) {
            trackedEvents.add(event);
        }
    }

    /**
     * Null, as before the SDK has heard from its server.
     */
    public static AdjustAttribution getAttribution() {
        return null;
    }

    /**
     * Null, as before the SDK has heard from its server.
     */
    public static String getAdid() {
        return null;
    }
}
