package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's Source (not served by any registry). The local store has no
 * server and no cache, so every source reads the same documents.
 */
public enum Source {
    /**
     * Only DEFAULT here; Firestore's Source also has SERVER and CACHE.
     */
    DEFAULT
}
