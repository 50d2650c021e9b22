package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' (legacy) RewardedAdCallback (not served by any registry): what a
 * shown RewardedAd tells the app.
 */
public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
