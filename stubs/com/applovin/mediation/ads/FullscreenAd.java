package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * Shared part of the full-screen MAX ad stand-ins (app-open, interstitial, rewarded). There is no
 * ad server: a load always fills, with MAX's own network as the source, and a show displays the
 * loaded ad and closes it at once, after which a new load is needed. Every listener call arrives
 * on the main thread, as MAX makes it.
 */
abstract class FullscreenAd {

    static final String NETWORK_NAME = "AppLovin";

    private final String adUnitId;
    MaxAdListener listener;
    private MaxAd loadedAd;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                loadedAd = new MaxAd(adUnitId, NETWORK_NAME);
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    listener.onAdDisplayFailed(new MaxAd(adUnitId, null), new MaxError("ad not ready: " + adUnitId));
                    return;
                }
                listener.onAdDisplayed(ad);
                onShown(ad);
                listener.onAdHidden(ad);
            }
        });
    }

    /**
     * Runs between display and hide; the rewarded ad plays its video and grants the reward here.
     */
    void onShown(MaxAd ad) {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
