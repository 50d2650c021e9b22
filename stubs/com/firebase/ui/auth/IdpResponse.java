package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Stand-in for FirebaseUI's IdpResponse (not served by any registry): the answer of the sign-in
 * stand-in (KickoffActivity) carried in its result intent.
 */
public class IdpResponse {

    private static final String EXTRA_IDP_RESPONSE = "extra_idp_response";

    private IdpResponse() {
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.getBooleanExtra(EXTRA_IDP_RESPONSE, false)) {
            return null;
        }
        // Holds no data, unlike FirebaseUI's response.
        return new IdpResponse();
    }

    static Intent toResultIntent() {
        return new Intent().putExtra(EXTRA_IDP_RESPONSE, true);
    }
}
