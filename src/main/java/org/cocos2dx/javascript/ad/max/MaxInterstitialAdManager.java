/*
 * Keeps one interstitial ad loaded. Init creates it and starts a load, the listener reloads after
 * each hide or display failure, and failed loads retry with exponential backoff. ADManager uses
 * the static readiness and load checks and an instance show method that runs on the UI thread.
 * Display and click are forwarded as ad_end and ad_tap events of type 2, and a click is also
 * passed to AdjustManager.
 */
package org.cocos2dx.javascript.ad.max;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ad.ADManager;
import org.cocos2dx.javascript.event.AdjustManager;

public class MaxInterstitialAdManager implements MaxAdListener {

    private static MaxInterstitialAdManager instance = null;
    private MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive load failures. onAdLoaded resets it to 0, and the backoff uses it as the
     * exponent.
     */
    private int retryAttempt;


    public static MaxInterstitialAdManager getInstance() {
        if (null == instance) {
            instance = new MaxInterstitialAdManager();
        }
        return instance;
    }

    /**
     * Returns false when the ad was never created, is not ready, or the check throws.
     */
    public static boolean hasInterstitial() {
        try {
            if (getInstance() != null) {
                if (getInstance().interstitialAd == null) {
                    return  false;
                }
            }
            if((getInstance().interstitialAd).isReady()) {
               return  true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requests a load only while no ad is ready, and does nothing before init has created the ad.
     */
    public static void loadInterstitial() {
        try {
            if (getInstance() != null) {
                if (getInstance().interstitialAd == null) {
                    return;
                }
            }
            if(!getInstance().interstitialAd.isReady()) {
                (getInstance().interstitialAd).loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The shared context must be an AppActivity. On failure interstitialAd stays null, and the
     * null checks in the static helpers make them do nothing.
     */
    public void initInterstitialAd(ADManager admanager) {
        try {
            AppActivity activity = ((AppActivity) admanager.getMainActive());
            // 实例化 MaxInterstitialAd
            interstitialAd = new MaxInterstitialAd( "ef6a53e3936f6e97", activity);
            // 设置对广告事件产生交互的监听者
            interstitialAd.setListener(this);

            // 预加载广告
            (interstitialAd).loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If no ad is ready this returns without showing and without starting a load.
     */
    public void showInterstitial(ADManager admanager) {
        AppActivity activity = ((AppActivity) admanager.getMainActive());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if (getInstance() != null) {
                        if (getInstance().interstitialAd == null) {
                            return;
                        }
                    }

                    if( getInstance().interstitialAd.isReady()) {
                        (getInstance().interstitialAd).showAd();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // 插屏广告加载成功
        // 重置重试时长
        retryAttempt = 0;
    }


    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        Log.e("onAdLoadFailed error:", maxError.getAdLoadFailureInfo());
        // 插屏广告加载失败。
        // 这里我们使用一个指数补偿的方式重加载一个广告。
        // 每一次重试都会重加载一个广告
        this.retryAttempt ++;
        // The delay is 2 seconds raised to the attempt count, capped at the sixth power: 2 s, 4 s,
        // 8 s, 16 s, 32 s, and then 64 s for every failure from the sixth on.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow(2, Math.min( 6, retryAttempt)));

        // A Handler built with no arguments binds to the calling thread's Looper, so this callback
        // must run on a thread that has one.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Skips the reload if another load already succeeded during the delay.
                if (getInstance().interstitialAd != null) {
                    if( !getInstance().interstitialAd.isReady() ) {
                        (interstitialAd).loadAd();
                    }
                }
            }
        }, delayMillis );
    }


    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
        //广告显示失败，重新加载一个
        (interstitialAd).loadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        // 插屏广告已显示
        ADManager.endWatchAd("Y", 2);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // 插屏广告已经发生隐藏
        (interstitialAd).loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        // 插屏广告被点击了。
        ADManager.clickWatchAd(2);
        AdjustManager.putAdEvent(ad,"2","interstitial");
    }
}
