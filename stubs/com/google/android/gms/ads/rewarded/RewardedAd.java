package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for Google Mobile Ads' (legacy, v18-19) RewardedAd (not served by any registry). Nothing
 * ever loads and no reward is ever granted: each loadAd() ends in onRewardedAdFailedToLoad(3, no
 * fill) on the main thread after a second, isLoaded() stays false, and show() answers
 * onRewardedAdFailedToShow(2, not ready).
 * Only a test's own call of setTestRewardsGranted(true) (never called by app code) makes the ads
 * loaded from then on load, and makes showing one open it, grant its reward and close it.
 */
public class RewardedAd {

    private static final int ERROR_CODE_NO_FILL = 3;
    private static final int ERROR_CODE_NOT_READY = 2;
    private static final long FAILURE_DELAY_MS = 1000;
    private static final RewardItem TEST_REWARD = new RewardItem() {
    };

    private static volatile boolean testRewardsGranted;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    /** Test hook, not in the real API and never called by app code (see the class comment). */
    public static void setTestRewardsGranted(boolean granted) {
        testRewardsGranted = granted;
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback loadCallback) {
        // The flag is read at the call, so a pending load keeps the outcome it started with.
        final boolean fill = testRewardsGranted;
        mainHandler.postDelayed(() -> {
            if (fill) {
                loaded = true;
                loadCallback.onRewardedAdLoaded();
            } else {
                loadCallback.onRewardedAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        }, FAILURE_DELAY_MS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(ERROR_CODE_NOT_READY);
            return;
        }
        loaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(TEST_REWARD);
        callback.onRewardedAdClosed();
    }
}
