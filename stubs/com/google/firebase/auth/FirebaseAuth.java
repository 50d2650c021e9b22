package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth, not served by any
 * registry). There is no sign-in server here: the FirebaseUI sign-in stand-in
 * (com.firebase.ui.auth.KickoffActivity) signs in the one local user set below; signOut() clears it.
 * The signed-in user lives as long as the process.
 */
public class FirebaseAuth {

    // Setting: the local user that sign-in signs in (an empty value reads as "not set", i.e. null).
    static final String LOCAL_USER_UID = "local-user-1";
    static final String LOCAL_USER_DISPLAY_NAME = "Local User";
    static final String LOCAL_USER_EMAIL = "local.user@example.com";
    static final String LOCAL_USER_PHONE_NUMBER = "";
    static final String LOCAL_USER_PHOTO_URL = "";

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * Kept in memory only; Firebase Auth keeps the user across restarts.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Stand-in only (not in the real API): called by the sign-in stand-in when its flow succeeds. */
    public synchronized void signInLocalUser() {
        currentUser = new FirebaseUser(LOCAL_USER_UID, LOCAL_USER_DISPLAY_NAME, LOCAL_USER_EMAIL,
                LOCAL_USER_PHONE_NUMBER, LOCAL_USER_PHOTO_URL);
    }
}
