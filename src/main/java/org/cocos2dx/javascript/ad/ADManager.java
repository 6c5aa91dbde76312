/*
 * A lazily created singleton that keeps the Context, starts the AppLovin SDK and, once the SDK
 * reports it is initialized, sets up the rewarded, interstitial, banner and app-open managers.
 * Static show methods first store the page, scene and start time in shared static fields through
 * startWatchAd. Later, the managers' callbacks call clickWatchAd and endWatchAd, which read those
 * fields back to build Gson-encoded analytics events. Ad type 1 is rewarded, 2 is interstitial and
 * 3 is app-open; type 3 uses fixed reason and scene values.
 */
package org.cocos2dx.javascript.ad;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.ad.max.MaxAppOpenManager;
import org.cocos2dx.javascript.ad.max.MaxBannerManager;
import org.cocos2dx.javascript.ad.max.MaxInterstitialAdManager;
import org.cocos2dx.javascript.ad.max.MaxRewardedAdManager;
import org.cocos2dx.javascript.event.EasEventManager;
import org.cocos2dx.javascript.event.EasUserManager;

public class ADManager  {

    /**
     * startWatchAd sets these and clickWatchAd and endWatchAd read them. They hold only the most
     * recent start, so a new start overwrites them.
     */
    public static String START_AD_PAGE = "";
    public static String START_AD_SCENE = "";
    /**
     * Milliseconds from System.currentTimeMillis. The value is 0 until the first startWatchAd
     * call.
     */
    public static Long START_AD_TIME = 0L;

    /**
     * getInstance creates this object, and the show and hide methods pass it to the managers.
     * getInstance and initMax must run before any show call.
     */
    private static ADManager instance = null;
    private Context mainActive = null;

    /**
     * For type 3 the reason and scene are forced to login and main. Example: after
     * showVideo("continueLimit", s), a tap sends ad_type 1 and adds to both the revive and
     * incentive click counters. For type 2, only the interstitial counter is increased.
     */
    public static  void clickWatchAd(int ad_type) {
        String view_reason = START_AD_PAGE;
        String view_scence = START_AD_SCENE;
        if (ad_type == 3){
            view_reason = "login";
            view_scence = "main";
        }

        Map<String,Object> map = new HashMap<>(16);
        map.put("view_reason", view_reason);
        map.put("view_scence", view_scence);
        map.put("ad_type", ad_type);

        EasEventManager.trackAd("ad_tap", new Gson().toJson(map));
        if (ad_type == 2) {
            EasUserManager.trackUserAdd("total_video_interstitial_click#1");
        } else {
            // START_AD_PAGE holds whatever startWatchAd last received, which may be null, so it is
            // checked before equals is called.
            if (view_reason != null) {
                if (view_reason.equals("continueEndless") || view_reason.equals("continueLimit")) {
                    EasUserManager.trackUserAdd("total_revivevideo_click#1");
                }
            }
            EasUserManager.trackUserAdd("total_video_incentive_click#1");
        }
    }

    /**
     * result must be non-null; "Y" gives view_complete true and anything else gives false. The
     * duration is in whole seconds by integer division: a start at 10000 ms and an end at 14900 ms
     * gives 4.
     */
    public static  void endWatchAd(String result, int ad_type) {
        String view_reason = START_AD_PAGE;
        String view_scence = START_AD_SCENE;
        Long ad_duration = (System.currentTimeMillis() - START_AD_TIME) / 1000;
        boolean view_complete = result.equals("Y");
        if (ad_type == 3){
            view_reason = "login";
            view_scence = "main";
        }

        Map<String,Object> map = new HashMap<>(16);
        map.put("view_reason", view_reason);
        map.put("view_scence", view_scence);
        map.put("ad_type", ad_type);
        map.put("view_complete", view_complete);
        map.put("ad_duration", ad_duration);

        EasEventManager.trackAd("ad_end", new Gson().toJson(map));
    }

    public void setMainActive(Context activity) {
        this.mainActive = activity;
    }

    public Context getMainActive() {
        return this.mainActive;
    }

    public static ADManager getInstance() {
        if (null == instance) {
            instance = new ADManager();
        }
        return instance;
    }

    /**
     * The context is stored first because each manager's init reads it back through getMainActive
     * and casts it to AppActivity. The managers are set up only in the SDK callback, so
     * has/load/show calls made before that callback find a null ad and do nothing.
     */
    public void initMax(Context activity) {
        try {
            this.mainActive = activity;
            AppLovinSdk.getInstance(mainActive).setMediationProvider("max");
            AppLovinSdk.initializeSdk(mainActive, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    MaxRewardedAdManager.getInstance().initRewardedAd(instance);
                    MaxInterstitialAdManager.getInstance().initInterstitialAd(instance);
                    MaxBannerManager.getInstance().initBannerAd(instance);
                    MaxAppOpenManager.getInstance().initMaxAppOpenManager(instance);
                }
            });
        } catch (Exception e) {
            Log.e("initMaxManager error", e.getMessage());
        }
    }

    /**
     * The result depends only on the rewarded manager's readiness.
     */
    public static boolean hasVideo(String videoName) {
        return MaxRewardedAdManager.isShowRewardedVideo();
    }
    public static boolean hasInterstitial(String inttName) {
        return  MaxInterstitialAdManager.hasInterstitial();
    }

    public static void loadVideo() {

        MaxRewardedAdManager.loadRewardedVideo();
    }

    public static void loadInterstitial() {
        MaxInterstitialAdManager.loadInterstitial();
    }

    /**
     * The watch is counted and the page, scene and time are stored before the show request, even
     * when no ad is ready to appear.
     */
    public static void showVideo(String start_ad_page, String start_ad_scene) {
        startWatchAd(start_ad_page,start_ad_scene,1);
        MaxRewardedAdManager.showRewardedVideo(instance);
    }
    /**
     * Delegates to the app-open manager, which shows a loaded ad or otherwise starts a load.
     */
    public static void showAppOpen() {
        MaxAppOpenManager.getInstance().onStart();
    }
    public static void showInterstitial(String start_ad_page, String start_ad_scene) {
        startWatchAd(start_ad_page,start_ad_scene,2);
        MaxInterstitialAdManager.getInstance().showInterstitial(instance);
    }


    public static void hideBanner() {
        MaxBannerManager.getInstance().hideBanner(instance);
    }

    public static void showBanner() {
        MaxBannerManager.getInstance().showBanner(instance);
    }

    /**
     * The counter rules mirror clickWatchAd, with watch counters in place of click counters.
     */
    public static void startWatchAd(String view_reason, String view_scene, int ad_type) {

        START_AD_PAGE = view_reason;
        START_AD_SCENE = view_scene;
        START_AD_TIME = System.currentTimeMillis();

        if (ad_type == 2) {
            EasUserManager.trackUserAdd("total_video_interstitial_watch#1");
        } else {
            if (view_reason != null) {
                if (view_reason.equals("continueEndless") || view_reason.equals("continueLimit")) {
                    EasUserManager.trackUserAdd("total_revivevideo_watch#1");
                }
            }
            EasUserManager.trackUserAdd("total_video_incentive_watch#1");
        }
    }


}
