package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for Cloud Firestore's QueryDocumentSnapshot (not served by any registry): a document
 * found by a query of the local store.
 */
public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}
