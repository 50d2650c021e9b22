package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

/**
 * Stand-in for the AdMob mediation adapter (com.google.ads.mediation.admob.AdMobAdapter in
 * play-services-ads, not served by any registry): only named as the key of request extras
 * ("npa" = "1" for non-personalised ads).
 */
public final class AdMobAdapter implements MediationExtrasReceiver {
}
