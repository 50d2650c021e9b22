package com.google.ads.consent;

import android.content.Context;

/**
 * Stand-in for the Google Consent SDK's ConsentInformation (com.google.android.ads.consent, not
 * served by any registry). No consent server was asked, so the request's location is unknown:
 * isRequestLocationInEeaOrUnknown() is true.
 */
public class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
