package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (not served by any registry). Ads never load here, so
 * the only callback ever made is onAdFailedToLoad.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
