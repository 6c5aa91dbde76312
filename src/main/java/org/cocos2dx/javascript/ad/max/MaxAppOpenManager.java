/*
 * Manages one app-open ad. Init creates and loads it using the activity stored in ADManager.
 * onStart shows it on the UI thread when it is ready, or requests a load otherwise. Display and
 * click are reported to ADManager as ad type 3. A new load starts after the ad is hidden or fails
 * to display; a failed load is not retried here.
 */
package org.cocos2dx.javascript.ad.max;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ad.ADManager;

public class MaxAppOpenManager implements MaxAdListener {

    private static MaxAppOpenManager instance = null;
    private MaxAppOpenAd appOpenAd;

    public static MaxAppOpenManager getInstance() {
        if (null == instance) {
            instance = new MaxAppOpenManager();
        }
        return instance;
    }


    /**
     * The ADManager context must be an AppActivity. Any exception, including a failed cast, is
     * printed and can leave appOpenAd null, which makes later show attempts return early.
     */
    public void initMaxAppOpenManager(ADManager admanager) {

        try {
            System.out.println("appOpenAd initMaxAppOpenManager000:");
            AppActivity activity = ((AppActivity) admanager.getMainActive());
            appOpenAd = new MaxAppOpenAd("b92ecd79e7e8d51b", activity);
            appOpenAd.setListener(this);
            appOpenAd.loadAd();
            System.out.println("appOpenAd initMaxAppOpenManager444:"+appOpenAd.isReady());

        } catch (Exception e) {
            System.out.println("appOpenAd initMaxAppOpenManagere:"+e.getMessage());
            e.printStackTrace();
        }
    }



    public void onStart() {
        showAdIfReady();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        ADManager.endWatchAd("Y", 3);
    }

    /**
     * Loading right away lets the next onStart call find a ready ad.
     */
    @Override
    public void onAdHidden(MaxAd ad) {
        (appOpenAd).loadAd();
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {
        ADManager.clickWatchAd(3);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        (appOpenAd).loadAd();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {

    }
    /**
     * The cast and runOnUiThread run outside the try block, so the stored context must already be
     * an AppActivity.
     */
    private void showAdIfReady() {
        AppActivity activity = ((AppActivity) ADManager.getInstance().getMainActive());
        // Make sure the SDK is initialized before showing or loading the ad
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Returns without loading if init never created the ad or the SDK has not
                    // finished initializing.
                    if (appOpenAd == null || !AppLovinSdk.getInstance(ADManager.getInstance().getMainActive()).isInitialized()) {
                        System.out.println("appOpenAd is null " + appOpenAd);
                        return;
                    }

                    if (appOpenAd.isReady()) {
                        System.out.println("appOpenAd is  loadAd ");
                        appOpenAd.showAd();
                    } else {
                        System.out.println("appOpenAd is not loadAd ");
                        appOpenAd.loadAd();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }
}
