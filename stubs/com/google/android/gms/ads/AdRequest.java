package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

/**
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads, not served by
 * any registry). No ad server is asked: every request fails to load (see AdView, InterstitialAd,
 * RewardedAd).
 */
public final class AdRequest {

    /** The error code a request answers with: no ad to show. */
    static final int ERROR_CODE_NO_FILL = 3;

    /** A request fails after this time, as one sent to a server would; not at once, so an app that
     *  requests again on failure does not keep its main thread busy. */
    static final long FAILURE_DELAY_MS = 1000;

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * The extras are dropped, unlike the real builder.
         */
        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
