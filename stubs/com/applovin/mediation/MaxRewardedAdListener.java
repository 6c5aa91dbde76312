package com.applovin.mediation;

/**
 * Stand-in for MAX's rewarded ad listener (12.x API, with the video start and completion calls).
 */
public interface MaxRewardedAdListener extends MaxAdListener {

    void onUserRewarded(MaxAd ad, MaxReward reward);

    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);
}
