package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID's FirebaseInstanceId (com.google.firebase:firebase-iid, not
 * served by any registry): the token is made on this machine (a random UUID, kept for the life of
 * the process); no server is asked.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here, unlike Firebase's, which gives null before a token exists.
     */
    public String getToken() {
        return token;
    }
}
