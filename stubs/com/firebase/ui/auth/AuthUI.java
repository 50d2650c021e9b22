package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

/**
 * Stand-in for FirebaseUI's AuthUI (com.firebaseui:firebase-ui-auth, not served by any registry).
 * The sign-in intent it builds starts KickoffActivity, which signs in the one local user (see
 * com.google.firebase.auth.FirebaseAuth) and returns RESULT_OK. No sign-in screen is shown, so the
 * providers, logo and terms/privacy links are taken but not used.
 */
public final class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A sign-in provider. */
    public static final class IdpConfig {

        private IdpConfig() {
        }

        /** E-mail sign-in provider. */
        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public abstract static class AuthIntentBuilder<T extends AuthIntentBuilder> {

        /**
         * The arguments are ignored here, while FirebaseUI keeps them for its sign-in screen.
         */
        public T setAvailableProviders(List<IdpConfig> idpConfigs) {
            return (T) this;
        }

        public T setLogo(int logo) {
            return (T) this;
        }

        public T setTosUrl(String tosUrl) {
            return (T) this;
        }

        public T setPrivacyPolicyUrl(String privacyPolicyUrl) {
            return (T) this;
        }

        public T setIsSmartLockEnabled(boolean enabled) {
            return (T) this;
        }

        public Intent build() {
            return new Intent(KickoffActivity.ACTION_SIGN_IN);
        }
    }

    public static final class SignInIntentBuilder extends AuthIntentBuilder<SignInIntentBuilder> {
        private SignInIntentBuilder() {
        }
    }
}
