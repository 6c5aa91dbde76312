/*
 * Keeps one rewarded ad loaded and reports how it ends. Init gets the ad for the activity stored
 * in ADManager and loads it. The show method runs on the UI thread and shows only a ready ad, and
 * a new load starts after each hide or display failure. Failed loads retry with capped exponential
 * backoff. A click sends an ad_tap of type 1 plus an AdjustManager event; a granted reward sends
 * ad_end and then runs UtilManager.callRewardFunction.
 */
package org.cocos2dx.javascript.ad.max;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ad.ADManager;
import org.cocos2dx.javascript.event.AdjustManager;
import org.cocos2dx.javascript.util.UtilManager;

public class MaxRewardedAdManager implements MaxRewardedAdListener {

    private static MaxRewardedAdManager instance = null;
    private MaxRewardedAd rewardedAd;
    private static boolean isVideoRewarded = false;
    private static boolean isVideoClose = false;
    /**
     * Counts consecutive load failures. onAdLoaded resets it, and onAdLoadFailed uses it as the
     * backoff exponent.
     */
    private int retryAttempt;


    public static MaxRewardedAdManager getInstance() {
        if (null == instance) {
            instance = new MaxRewardedAdManager();
        }
        return instance;
    }


    /**
     * ADManager.hasVideo returns this value. It is false before init or if the check throws.
     */
    public static boolean isShowRewardedVideo() {
        try {
            if (getInstance() != null) {
                if (getInstance().rewardedAd == null) {
                    return  false;
                }
                return getInstance().rewardedAd.isReady() ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Requests a load only while no ad is ready, and returns early before init.
     */
    public static void loadRewardedVideo() {
        try {
            if (getInstance() != null) {
                if (getInstance().rewardedAd == null) {
                    return;
                }
            }
            if(!getInstance().rewardedAd.isReady()) {
                (getInstance().rewardedAd).loadAd();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void showRewardedVideo(ADManager admanager) {
        AppActivity activity = ((AppActivity) admanager.getMainActive());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance() != null) {
                        if (getInstance().rewardedAd == null) {
                            return;
                        }
                    }

                    if(getInstance().rewardedAd.isReady()) {
                        (getInstance().rewardedAd).showAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The ADManager context must be an AppActivity. If anything here throws, rewardedAd stays null
     * and every static helper returns early.
     */
    public void initRewardedAd(ADManager admanager) {
        try {
            AppActivity activity = ((AppActivity) admanager.getMainActive());
            rewardedAd = MaxRewardedAd.getInstance("ec1b1cdb9346fc17", activity);
            rewardedAd.setListener(this);
            // 预加载广告
            (rewardedAd).loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // 激励广告加载成功
        // 重置重试时长
        retryAttempt = 0;
    }


    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        Log.e("onAdLoadFailed error:", maxError.getAdLoadFailureInfo());
        // 激励广告加载失败。
        // 这里我们使用一个指数补偿的方式重加载一个广告。
        // 每一次重试都会重加载一个广告
        this.retryAttempt ++;
        // With retryAttempt at 3 the delay is 2^3 s = 8000 ms. From the sixth failure on it stays
        // at 64000 ms until onAdLoaded resets the count.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow(2,  Math.min(6, retryAttempt)));

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (getInstance().rewardedAd != null) {
                    if(!getInstance().rewardedAd.isReady()) {
                        (rewardedAd).loadAd();
                    }
                }
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
        //广告显示失败，重新加载一个
        (rewardedAd).loadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        // 激励广告已显示
    }

    /**
     * Reloads whether or not a reward was granted, so the next showVideo can find a ready ad.
     */
    @Override
    public void onAdHidden(MaxAd ad) {
        // 激励广告已经发生隐藏
        (rewardedAd).loadAd();
    }


    @Override
    public void onAdClicked(MaxAd ad) {
        // 激励广告被点击了。
        ADManager.clickWatchAd(1);
        AdjustManager.putAdEvent(ad,"2","reward");
    }
    // MAX ad reward listener
    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // This is the only place a rewarded ad_end is sent, always marked complete and sent before
        // the reward callback runs. A view closed without a reward sends no ad_end from this
        // class.
        ADManager.endWatchAd("Y",1);
        UtilManager.callRewardFunction();
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {

    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {

    }
}
