package com.google.android.gms.ads.mediation;

/**
 * Stand-in for Google Mobile Ads' MediationExtrasReceiver (not served by any registry): the type of
 * the adapters whose extras an AdRequest.Builder takes.
 */
public interface MediationExtrasReceiver {
}
