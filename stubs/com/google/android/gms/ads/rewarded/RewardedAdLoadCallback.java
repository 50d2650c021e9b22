package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' (legacy) RewardedAdLoadCallback (not served by any registry):
 * how a RewardedAd's load ends.
 */
public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
