package com.google.firebase.auth;

import android.net.Uri;

/**
 * Stand-in for Firebase Auth's FirebaseUser (not served by any registry): the local user that the
 * sign-in stand-in signs in, with the fields set in FirebaseAuth.
 */
public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;
    private final String phoneNumber;
    private final String photoUrl;

    FirebaseUser(String uid, String displayName, String email, String phoneNumber, String photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName.isEmpty() ? null : displayName;
    }

    public String getEmail() {
        return email.isEmpty() ? null : email;
    }

    public String getPhoneNumber() {
        return phoneNumber.isEmpty() ? null : phoneNumber;
    }

    public Uri getPhotoUrl() {
        return photoUrl.isEmpty() ? null : Uri.parse(photoUrl);
    }
}
