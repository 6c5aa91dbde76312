package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's privacy settings: the consent flag is kept in the app's preferences, as
 * the SDK keeps it across starts.
 */
public class AppLovinPrivacySettings {

    private static final String PREFS = "applovin_privacy";
    private static final String KEY_CONSENT = "has_user_consent";

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_CONSENT, hasUserConsent).apply();
    }

    public static boolean hasUserConsent(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_CONSENT, false);
    }
}
