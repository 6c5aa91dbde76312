/*
 * Owns a single banner view. Init builds the view, pins it to the bottom of the activity's content
 * frame, starts a load and then hides it. The static show and hide methods toggle its visibility
 * and auto-refresh on the UI thread. Both toggles read the view from the singleton, so they return
 * early while it is null. Every listener callback is empty, so load failures and clicks cause no
 * events or retries here.
 */
package org.cocos2dx.javascript.ad.max;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ad.ADManager;

public class MaxBannerManager implements MaxAdViewAdListener {
    private static MaxBannerManager instance = null;

    private MaxAdView bannerAdView;

    public static MaxBannerManager getInstance() {
        if (null == instance) {
            instance = new MaxBannerManager();
        }
        return instance;
    }


    /**
     * Needs the ADManager context to be an AppActivity whose content view is a ViewGroup. A
     * failure is logged and may leave the view null or not attached. The view is set to GONE after
     * its first load request, so it stays invisible until showBanner runs.
     */
    public void initBannerAd(ADManager admanager) {

        try {
            AppActivity activity = ((AppActivity)admanager.getMainActive());
            bannerAdView = new MaxAdView("c5f3f3d01413efdd", activity);
            bannerAdView.setListener(this);

            // banner占满父布局宽度
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            // FrameLayout.LayoutParams takes pixels, so a fixed 120 gives a different physical
            // height on screens of different density.
            int height = (int)(120L); // 根据你的需求修改

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            // These margins are also in pixels and keep the banner off the screen edges.
            params.bottomMargin = 10; // 根据你的需求修改
            params.leftMargin = 5;
            params.rightMargin = 5;
            params.gravity = Gravity.BOTTOM;
            bannerAdView.setLayoutParams(params);

            // 加载第一个banner
            ((ViewGroup)activity.findViewById(android.R.id.content)).addView(bannerAdView);
            (bannerAdView).loadAd();
            (bannerAdView).setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("initBannerAd error", e.getMessage());
        }
    }

    /**
     * Sets the view visible and starts auto-refresh. hideBanner reverses both steps in the same
     * order.
     */
    public static void showBanner(ADManager admanager) {
        AppActivity activity = ((AppActivity) admanager.getMainActive());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance() != null) {
                        if (getInstance().bannerAdView == null) {
                            return;
                        }
                    }
                    (getInstance().bannerAdView).setVisibility(View.VISIBLE);
                    (getInstance().bannerAdView).startAutoRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    // 隐藏banner广告
    public static void hideBanner(ADManager admanager) {
        // Like showBanner, this needs ADManager's context to be an AppActivity, because the cast
        // happens outside the try block.
        AppActivity activity = ((AppActivity) admanager.getMainActive());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getInstance().bannerAdView == null) {
                        return;
                    }
                    (getInstance().bannerAdView).setVisibility(View.GONE);
                    (getInstance().bannerAdView).stopAutoRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * These callbacks are no-ops, so a failed banner load is neither logged nor retried.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {

    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }
}
