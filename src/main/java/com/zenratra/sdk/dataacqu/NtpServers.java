package com.zenratra.sdk.dataacqu;

/**
 * NTP hosts TimeSyncClock asks in order; the first that answers sets the clock.
 */
public class NtpServers {
    public static final String[] HOSTS = {
            "time.android.com",
            "pool.ntp.org",
            "time.cloudflare.com",
    };
}
