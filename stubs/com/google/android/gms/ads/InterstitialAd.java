package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' (legacy) InterstitialAd (not served by any registry). Nothing
 * ever loads: isLoaded() is always false, show() shows nothing, and each loadAd() ends in
 * onAdFailedToLoad(3, no fill) on the main thread after AdRequest.FAILURE_DELAY_MS, heard by the
 * listener set at that time.
 */
public final class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unit id isn't checked here; the SDK throws.
     */
    public void loadAd(AdRequest adRequest) {
        mainHandler.postDelayed(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }, AdRequest.FAILURE_DELAY_MS);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
