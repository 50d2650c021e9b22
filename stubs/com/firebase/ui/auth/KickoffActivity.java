package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Stand-in for FirebaseUI's sign-in activity (not served by any registry). Started by the intent
 * of AuthUI.SignInIntentBuilder.build(): it signs in the one local user, answers RESULT_OK with an
 * IdpResponse and finishes. The app's manifest declares it with an intent filter for
 * ACTION_SIGN_IN.
 */
public class KickoffActivity extends Activity {

    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAuth.getInstance().signInLocalUser();
        setResult(RESULT_OK, IdpResponse.toResultIntent());
        finish();
    }
}
