/*
 * Keeps two rewarded video ads preloaded so that one can be shown on demand, as a single shared
 * instance. Construction starts loading both slots. showRewardedAd plays whichever slot is loaded,
 * reports the outcome through a ConnectionCallback, and reloads any unloaded slot after the ad
 * closes or fails. loadRewardedAd builds each request and updates one static status that every
 * load shares, which getStatus reports.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.callback.ConnectionCallback;
import com.seltavik.ld.lang.turkish.R;
import com.google.ads.mediation.admob.AdMobAdapter;

public final class RewardedAdsManager
{
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAdPrimary = null;
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAdSecondary = null;
    /**
     * Shared by both slots, so it reflects whichever load started or finished last rather than
     * either ad on its own.
     */
    private static int rewardedAdStatus = 2; // 0 for fail, 1 for ready, 2 for empty
    private ProgressDialog progressDialog = null;
    private static RewardedAdsManager instance = null;

    /**
     * Only the context from the first call is used to build the instance. Contexts passed in later
     * calls are ignored.
     */
    public static synchronized RewardedAdsManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new RewardedAdsManager(context);
        }

        return instance;
    }

    private RewardedAdsManager()
    {
    }

    private RewardedAdsManager(Context context)
    {
        rewardedAdPrimary = loadRewardedAd(context);
        rewardedAdSecondary = loadRewardedAd(context);
    }

    /**
     * isLoaded is false both for failed loads and for loads still in progress, so a slot that is
     * still loading is also requested again.
     */
    public final void reloadFailedAds(Context context)
    {
        if (!rewardedAdPrimary.isLoaded())
        {
            rewardedAdPrimary = null;
            rewardedAdPrimary = loadRewardedAd(context);
            System.out.println("RewardedAdsManager ads rewardedAdPrimary fail");
        }
        if (!rewardedAdSecondary.isLoaded())
        {
            rewardedAdSecondary = null;
            rewardedAdSecondary = loadRewardedAd(context);
            System.out.println("RewardedAdsManager ads rewardedAdSecondary fail");
        }
    }

    /**
     * Raises the status to 1 when either slot holds a loaded ad but never lowers it. For example,
     * if one load failed (0) and the other succeeded, it returns 1.
     */
    public final int getStatus() {
        System.out.println("RewardedAdsManager rewardedAdsStatus :-" + rewardedAdStatus);
        if (rewardedAdPrimary.isLoaded() || rewardedAdSecondary.isLoaded()) {
            rewardedAdStatus = 1;
        }
        return rewardedAdStatus;
    }

    public final void showRewardedAd(final ConnectionCallback callback, final Context context)
    {
        // The dialog text comes from the string map key msgVideoLoading. The dialog is dismissed
        // when the ad opens or fails to show, or at once if neither slot is ready.
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage((CharSequence) ActionBarHomeActivity.loadStringMap().get("msgVideoLoading"));
        progressDialog.show();

        com.google.android.gms.ads.rewarded.RewardedAdCallback rewardedAdCallback = new com.google.android.gms.ads.rewarded.RewardedAdCallback() {

            @Override
            public final void onRewardedAdOpened() {
                // Ad opened.
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                System.out.println("RewardedAdsManager ads onRewardedAdOpened");
            }

            // Each slot that no longer reports loaded is replaced with a new load, while a slot
            // still holding an ad is kept. The callback always gets false here, even after a
            // reward.
            @Override
            public final void onRewardedAdClosed() {
                // Ad closed.
                if (!rewardedAdPrimary.isLoaded())
                {
                    rewardedAdPrimary = null;
                    rewardedAdPrimary = loadRewardedAd(context);
                    System.out.println("RewardedAdsManager ads rewardedAdPrimary close");
                }

                if (!rewardedAdSecondary.isLoaded())
                {
                    rewardedAdSecondary = null;
                    rewardedAdSecondary = loadRewardedAd(context);
                    System.out.println("RewardedAdsManager ads rewardedAdSecondary close");
                }
                callback.onResult(false);
                System.out.println("RewardedAdsManager ads onRewardedAdClosed");
            }

            // The only path that reports true to the callback.
            @Override
            public final void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem reward) {
                // User earned reward.
                callback.onResult(true);
                System.out.println("RewardedAdsManager ads onUserEarnedReward");
            }

            // Restocks the slots in the same way as on close, and shows the user the same retry
            // toast as when no ad is ready.
            @Override
            public final void onRewardedAdFailedToShow(int errorCode) {
                // Ad failed to display
                System.out.println("RewardedAdsManager ads onRewardedAdFailedToShow");
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                if (!rewardedAdPrimary.isLoaded())
                {
                    rewardedAdPrimary = null;
                    rewardedAdPrimary = loadRewardedAd(context);
                    System.out.println("RewardedAdsManager ads rewardedAdPrimary fail");
                }

                if (!rewardedAdSecondary.isLoaded())
                {
                    rewardedAdSecondary = null;
                    rewardedAdSecondary = loadRewardedAd(context);
                    System.out.println("RewardedAdsManager ads rewardedAdSecondary fail");
                }
                AppHelper.showTypefaceToastWithDuration(context, ActionBarHomeActivity.loadStringMap().get("lblMsgVedioNotLoadedTryAgainLater"), Toast.LENGTH_LONG);
                switch (errorCode)
                {
                    case 0:
                        // ERROR_CODE_INTERNAL_ERROR
                        System.out.println("RewardedAdsManager onRewardedAdFailedToShow ads somethinghappened in internally");
                        break;
                    case 1:
                        // ERROR_CODE_AD_REUSED
                        System.out.println("RewardedAdsManager onRewardedAdFailedToShow ERROR_CODE_AD_REUSED ");
                        break;
                    case 2:
                        // ERROR_CODE_NOT_READY
                        System.out.println("RewardedAdsManager onRewardedAdFailedToShow ERROR_CODE_NOT_READY");
                        break;
                    case 3:
                        // ERROR_CODE_APP_NOT_FOREGROUND
                        System.out.println("RewardedAdsManager onRewardedAdFailedToShow adsERROR_CODE_APP_NOT_FOREGROUND");
                }
            }
        };

        // The primary slot is preferred, and the secondary is shown only when the primary is not
        // loaded. Both paths cast the context to Activity, so the caller must pass one.
        if (rewardedAdPrimary.isLoaded())
        {
            rewardedAdPrimary.show((Activity) context, rewardedAdCallback);
            System.out.println("RewardedAdsManager ads rewardedAdPrimary Show");
        }
        else if (rewardedAdSecondary.isLoaded())
        {
            rewardedAdSecondary.show((Activity) context, rewardedAdCallback);
            System.out.println("RewardedAdsManager ads rewardedAdSecondary Show");
        }
        else
        {
            // With neither slot ready, both are reloaded regardless of state, which also replaces
            // any load still in progress.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            AppHelper.showTypefaceToastWithDuration(context, ActionBarHomeActivity.loadStringMap().get("lblMsgVedioNotLoadedTryAgainLater"), Toast.LENGTH_LONG);
            rewardedAdPrimary = null;
            rewardedAdPrimary = loadRewardedAd(context);
            System.out.println("RewardedAdsManager ads rewardedAdPrimary close");

            rewardedAdSecondary = null;
            rewardedAdSecondary = loadRewardedAd(context);
            System.out.println("RewardedAdsManager ads rewardedAdPrimary close");
        }
    }

    public final com.google.android.gms.ads.rewarded.RewardedAd loadRewardedAd(Context context)
    {
        // Reset to empty at the start of every load. The callbacks below later set it to 1 or 0
        // for this ad, overwriting whatever the other slot reported.
        rewardedAdStatus = 2;
        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
        boolean isAdNonPersonalized = prefs.getBoolean("is_ad_non_personalized", false);

        // Setting npa=1 in the AdMob network extras asks for non-personalized ads. The preference
        // defaults to false, which gives personalized requests.
        if (isAdNonPersonalized) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        // The ad unit id comes from the string resource adMobVideoId. The ad is returned at once
        // while it keeps loading, so callers check isLoaded before showing it.
        com.google.android.gms.ads.rewarded.RewardedAd rewardedAd = new com.google.android.gms.ads.rewarded.RewardedAd(context, context.getString(R.string.adMobVideoId));
        com.google.android.gms.ads.rewarded.RewardedAdLoadCallback loadCallback = new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
            @Override
            public final void onRewardedAdLoaded() {
                // Ad successfully loaded.
                rewardedAdStatus = 1;
                System.out.println("RewardedAdsManager ads onRewardedAdLoaded");
            }

            @Override
            public final void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
                rewardedAdStatus = 0;
                System.out.println("RewardedAdsManager ads onRewardedAdFailedToLoad");
            }
        };
        rewardedAd.loadAd(builder.build(), loadCallback);
        System.out.println("RewardedAdsManager ads loadAd requesting");
        return rewardedAd;
    }
}
