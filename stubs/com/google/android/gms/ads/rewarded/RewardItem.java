package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' RewardItem (not served by any registry): the reward handed to
 * RewardedAdCallback.onUserEarnedReward.
 */
public interface RewardItem {
}
